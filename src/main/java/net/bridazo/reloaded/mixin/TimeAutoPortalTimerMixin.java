/*
 * Re-runs the temporal portal refresh after the native antline timer's activation handler and
 * after its count step, passing the timer's own world and position both times. Both hooks inject
 * at method return, so the refresh sees whatever the timer code has just changed.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.bridazo.common.sorted.antline.indicator.AntlineTimerBlock;
import net.bridazo.reloaded.timeline.TimeAutoPortalTileEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into the native antline timer's activation and its per-tick count,
 * refreshing temporal portal pairs after each.
 */
@Mixin(value = AntlineTimerBlock.class, remap = false)
public abstract class TimeAutoPortalTimerMixin {

    /**
     * Fires once the activation handler has finished, whichever way the activated flag went.
     */
    @Inject(method = "onAntlineActivation", at = @At("RETURN"), remap = false)
    private void portalmodreloaded$refreshTimeAutoPortalOnActivation(boolean activated, BlockState state, World level, BlockPos pos, CallbackInfo ci) {
        TimeAutoPortalTileEntity.onNativeIndicatorChanged(level, pos);
    }

    /**
     * Runs after every count call, so the refresh repeats as often as the timer counts.
     */
    @Inject(method = "count", at = @At("RETURN"), remap = false)
    private void portalmodreloaded$refreshTimeAutoPortalOnTick(World level, BlockPos pos, BlockState state, CallbackInfo ci) {
        TimeAutoPortalTileEntity.onNativeIndicatorChanged(level, pos);
    }
}
