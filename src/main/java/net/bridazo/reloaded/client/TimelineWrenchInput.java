/*
 * Client-side input hook that turns Alt plus mouse wheel, while a wrench is in either hand, into
 * one resize or move request sent to the server. A looked-at future blueprint face takes
 * precedence and gets a plain +1 or -1 move. Otherwise the looked-at linked field face gets a
 * resize whose sign depends on whether the player stands inside that field. The scroll event is
 * cancelled once Alt and a wrench are confirmed, so the wheel does not also reach other handlers.
 */
package net.bridazo.reloaded.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.network.FutureBlueprintMovePacket;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.network.TimelineResizePacket;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = "portalmodreloaded",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TimelineWrenchInput {

    /**
     * Runs first and also receives events that were already cancelled, so the Alt-scroll gesture
     * is still seen if another listener cancelled it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onMouseScroll(InputEvent.MouseScrollEvent event) {
        Minecraft mc = Minecraft.func_71410_x();

        if (mc.field_71439_g == null || !isAltDown(mc) || event.getScrollDelta() == 0.0D) {
            return;
        }

        if (!isHoldingWrench(mc)) {
            return;
        }

        // Cancelled before any face lookup, so Alt-scroll with a wrench is consumed even when
        // nothing is targeted and no packet is sent.
        event.setCanceled(true);

        if (TimelineOverlayRenderer.hasFutureBlueprint()) {
            TimelineOverlayRenderer.TimelineFaceHit blueprint =
                    TimelineOverlayRenderer.getLookedAtFutureBlueprintFace(mc);
            if (blueprint != null) {
                ModNetwork.CHANNEL.sendToServer(new FutureBlueprintMovePacket(
                        blueprint.face,
                        event.getScrollDelta() > 0.0D ? 1 : -1));
                return;
            }
        }

        TimelineOverlayRenderer.TimelineFaceHit hit =
                TimelineOverlayRenderer.getLookedAtLinkedFace(mc);

        if (hit == null) {
            return;
        }

        int direction = event.getScrollDelta() > 0.0D ? 1 : -1;
        // Scrolling up (direction 1) gives +1 from inside the field and -1 from outside.
        int delta = hit.insideField ? direction : -direction;

        if (hit.oneBlockTall && hit.face == Direction.UP && direction > 0) {
            // Scrolling up on the top face of a one-block-tall field always grows it
            delta = 1;
        }

        ModNetwork.CHANNEL.sendToServer(new TimelineResizePacket(hit.pos, hit.face, delta));
    }

    private static boolean isHoldingWrench(Minecraft mc) {
        return mc.field_71439_g.func_184614_ca().func_77973_b() instanceof WrenchItem
                || mc.field_71439_g.func_184592_cb().func_77973_b() instanceof WrenchItem;
    }

    private static boolean isAltDown(Minecraft mc) {
        // Reads the live GLFW key state of the game window, and either Alt key counts.
        long window = mc.func_228018_at_().func_198092_i();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
    }

    private TimelineWrenchInput() {}
}
