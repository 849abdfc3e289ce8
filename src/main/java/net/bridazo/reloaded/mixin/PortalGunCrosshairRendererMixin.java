/*
 * Suppresses the portal gun crosshair renderer whenever the local player holds a time portal gun.
 * The top-level render call is cancelled and PortalOneCrosshairState is flagged. The part and dot
 * helpers carry the same check, so they also draw nothing for the time gun if invoked on their
 * own. All three hooks share one held-item test that reads the client player's main-hand stack.
 */
package net.bridazo.reloaded.mixin;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.item.DyeColor;
import net.minecraft.item.ItemStack;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portalgun.PortalGunCrosshairRenderer;
import net.bridazo.reloaded.client.PortalOneCrosshairState;
import net.bridazo.reloaded.item.TimePortalGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PortalGunCrosshairRenderer.class, remap = false)
public abstract class PortalGunCrosshairRendererMixin {

    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void portalmodreloaded$suppressForTimeGun(MatrixStack ms, CallbackInfo ci) {
        if (portalmodreloaded$isTripleGunHeld()) {
            // This hook only ever sets the flag to true and never clears it.
            PortalOneCrosshairState.portalOneCrosshairActive = true;
            ci.cancel();
        }
    }

    /**
     * The parameters are unused but must mirror the target method's signature for the injection to
     * apply.
     */
    @Inject(
            method = "renderCrosshairPart",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void portalmodreloaded$suppressNormalPortalPart(MatrixStack ms,
                                                                    PortalEnd end,
                                                                    DyeColor colour,
                                                                    boolean top,
                                                                    CallbackInfo ci) {
        if (portalmodreloaded$isTripleGunHeld()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "renderCrosshairDot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void portalmodreloaded$suppressNormalPortalDot(MatrixStack ms,
                                                                   PortalEnd end,
                                                                   DyeColor colour,
                                                                   CallbackInfo ci) {
        if (portalmodreloaded$isTripleGunHeld()) {
            ci.cancel();
        }
    }

    /**
     * Returns false when no client player exists, for example on the title screen, so the original
     * rendering proceeds.
     */
    private static boolean portalmodreloaded$isTripleGunHeld() {
        final Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null) {
            return false;
        }
        ItemStack held = minecraft.field_71439_g.func_184614_ca();
        return held.func_77973_b() instanceof TimePortalGunItem;
    }
}
