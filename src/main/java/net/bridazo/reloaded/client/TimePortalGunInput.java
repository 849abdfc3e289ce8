package net.bridazo.reloaded.client;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.sorted.portalgun.PortalGunClient;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.network.TimePortalShotPacket;
import net.bridazo.reloaded.registry.ModItems;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side input handler for the Time Portal Gun.
 *
 * Shots are triggered both by the middle mouse press event and by polling the
 * held middle button each client tick. The shared reservation in
 * {@code tryReservePortalShot} decides whether a packet is actually sent.
 */
@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class TimePortalGunInput {

    private TimePortalGunInput() {}

    /**
     * Fires when the middle mouse button is pressed while holding a Time Portal Gun
     * with no screen open.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseInput(InputEvent.MouseInputEvent event) {
        // Only the press action fires here. A held button is handled by the tick poll, so repeats
        // and releases are ignored.
        if(event.getButton() != GLFW.GLFW_MOUSE_BUTTON_3 || event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player there is nothing to fire. With a screen open, the click belongs to the
        // GUI.
        if(mc.field_71439_g == null || mc.field_71462_r != null) return;
        ItemStack stack = mc.field_71439_g.func_184614_ca();
        if(stack.func_77973_b() != ModItems.TIME_PORTAL_GUN.get()) return;
        fireIfReady();
    }

    /**
     * Keep trying to fire while the middle mouse button stays held with a Time Portal
     * Gun in hand.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so a held button tries to fire at most once per tick.
        if(event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if(mc.field_71439_g == null || mc.field_71462_r != null) return;
        if(mc.field_71439_g.func_184614_ca().func_77973_b() != ModItems.TIME_PORTAL_GUN.get()) return;
        long window = mc.func_228018_at_().func_198092_i();
        // Reads the raw GLFW button state, so this needs no fresh press event. Both this path and
        // the press event go through the same reservation.
        if(GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_3) == GLFW.GLFW_PRESS) {
            fireIfReady();
        }
    }

    /**
     * Entry point shared by both input paths: sends a shot packet only if the
     * client-side cooldown reservation succeeds.
     */
    private static void fireIfReady() {
        PortalGunCooldownAccess access = (PortalGunCooldownAccess) PortalGunClient.getInstance();
        // The reservation is taken before sending. If it fails, no packet goes out.
        if(!access.portalmodreloaded$tryReservePortalShot()) return;
        ModNetwork.CHANNEL.sendToServer(new TimePortalShotPacket());
    }

    /**
     * Cancel the pick-block action while holding the Time Portal Gun, since the
     * middle mouse button is used for firing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockPickBlock(InputEvent.ClickInputEvent event) {
        // Only pick-block clicks are cancelled. Every other click passes through untouched.
        if(!event.isPickBlock()) return;
        Minecraft mc = Minecraft.func_71410_x();
        if(mc.field_71439_g == null || mc.field_71462_r != null) return;
        if(mc.field_71439_g.func_184614_ca().func_77973_b() != ModItems.TIME_PORTAL_GUN.get()) return;
        event.setCanceled(true);
    }
}
