/*
 * Client-side guard that swallows a left or right mouse press when the main-hand item is a portal
 * gun and the crosshair rests on a TpoLunecastBlock, so the gun's normal shot does not go off at
 * that block. Every other press, item or target passes through untouched.
 */
package net.bridazo.reloaded.client;

import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.reloaded.timeline.TpoLunecastBlock;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class TpoPortalShotGuard {
    private TpoPortalShotGuard() {
    }

    /**
     * Highest priority, so the cancel lands before lower-priority listeners of the raw mouse
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockNormalPortalShot(InputEvent.RawMouseEvent event) {
        // Only presses count, so releases and other buttons return at once.
        if (event.getAction() != GLFW.GLFW_PRESS
                || (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT
                && event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null
                || !(mc.field_71439_g.func_184614_ca().func_77973_b() instanceof PortalGun)
                || mc.field_71476_x == null
                || mc.field_71476_x.func_216346_c() != RayTraceResult.Type.BLOCK) {
            return;
        }
        BlockRayTraceResult hit = (BlockRayTraceResult) mc.field_71476_x;
        // The client world can be null, in which case state stays null and nothing is cancelled.
        BlockState state = mc.field_71441_e == null ? null
                : mc.field_71441_e.func_180495_p(hit.func_216350_a());
        if (state != null && state.func_177230_c() instanceof TpoLunecastBlock
                && event.isCancelable()) {
            event.setCanceled(true);
        }
    }
}
