/*
 * Brackets each portal border render with TimePortalVisualState calls. beginRendering receives the
 * portal at HEAD and endRendering runs at RETURN, pairing the two calls around the original body.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.util.math.vector.Matrix4f;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalRenderer;
import net.bridazo.reloaded.client.TimePortalVisualState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PortalRenderer.class, remap = false)
public abstract class PortalRendererMixin {

    /**
     * The matrix parameters are unused but must mirror the target method's signature for the
     * injection to apply.
     */
    @Inject(
            method = "renderBorder",
            at = @At("HEAD"),
            remap = false)
    private void portalmodreloaded$beginTimePortalBorder(PortalEntity portal,
            Matrix4f view, Matrix4f perspective, Matrix4f matrixStack,
            CallbackInfo ci) {

        TimePortalVisualState.beginRendering(portal);
    }

    /**
     * A RETURN injection fires only on a normal return, so if renderBorder throws, endRendering is
     * not called.
     */
    @Inject(
            method = "renderBorder",
            at = @At("RETURN"),
            remap = false)
    private void portalmodreloaded$endTimePortalBorder(PortalEntity portal,
            Matrix4f view, Matrix4f perspective, Matrix4f matrixStack,
            CallbackInfo ci) {

        TimePortalVisualState.endRendering();
    }
}
