/*
 * Hooks three points of the native cube dropper tile entity and reports each one to
 * ManualCubeDropperLinkService: the start of opening, the start of closing, and the end of adding
 * its entity. Each hook casts the mixin instance back to the dropper and returns early outside a
 * server world, so client worlds never reach the service. The open and dispense callbacks pass the
 * server world along with the dropper, while the closing callback passes only the dropper.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.sorted.cubedropper.CubeDropperBlock;
import net.bridazo.common.sorted.cubedropper.CubeDropperTileEntity;
import net.bridazo.reloaded.timeline.ManualCubeDropperLinkService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards server-side open, close and dispense events of native cube droppers
 * to the manual dropper link service.
 *
 * @see net.bridazo.reloaded.timeline.ManualCubeDropperLinkService
 */
@Mixin(value = CubeDropperTileEntity.class, remap = false)
public abstract class FutureCubeDropperMixin {

    /**
     * Runs at HEAD, so the service is told of the activation before the dropper's own opening
     * logic executes.
     */
    @Inject(method = "openDropper", at = @At("HEAD"), remap = false)
    private void portalmodreloaded$rememberManualDropperActivation(CubeDropperBlock block,
            CallbackInfo callback) {

        // The double cast through Object is needed because the mixin class is not a subtype of the
        // target at compile time.
        CubeDropperTileEntity dropper = (CubeDropperTileEntity) (Object) this;

        if (!(dropper.func_145831_w() instanceof ServerWorld)) {
            return;
        }

        ManualCubeDropperLinkService.onDropperOpened(
                (ServerWorld) dropper.func_145831_w(),
                dropper);
    }

    /**
     * Runs at HEAD, so the service sees the dropper before the original closing logic changes
     * anything.
     */
    @Inject(method = "closeDropper", at = @At("HEAD"), remap = false)
    private void portalmodreloaded$captureNativeOutput(CubeDropperBlock block,
            CallbackInfo callback) {

        CubeDropperTileEntity dropper = (CubeDropperTileEntity) (Object) this;

        if (!(dropper.func_145831_w() instanceof ServerWorld)) {
            return;
        }

        ManualCubeDropperLinkService.onDropperClosing(dropper);
    }

    /**
     * Runs at RETURN, after the original addEntity body has completed.
     */
    @Inject(method = "addEntity", at = @At("RETURN"), remap = false)
    private void portalmodreloaded$assignNativeCubeToManualLink(CallbackInfo callback) {

        CubeDropperTileEntity dropper = (CubeDropperTileEntity) (Object) this;

        if (!(dropper.func_145831_w() instanceof ServerWorld)) {
            return;
        }

        ManualCubeDropperLinkService.onNativeCubeDispensed(
                (ServerWorld) dropper.func_145831_w(),
                dropper);
    }
}
