package net.bridazo.reloaded.mixin;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.bridazo.common.sorted.antline.indicator.AntlineIndicatorBlock;
import net.bridazo.reloaded.timeline.TimeAutoPortalTileEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into BridaZo's own antline indicator activation so temporal
 * portal pairs refresh when the indicator changes.
 */
@Mixin(value = AntlineIndicatorBlock.class, remap = false)
public abstract class TimeAutoPortalIndicatorMixin {

    /**
     * Injected at RETURN so the refresh sees the indicator state after BridaZo's own handler has
     * applied it.
     */
    @Inject(method = "onAntlineActivation", at = @At("RETURN"), remap = false)
    private void portalmodreloaded$refreshTimeAutoPortal(boolean activated, BlockState state, World level, BlockPos pos, CallbackInfo ci) {
        // Every activation change triggers a refresh, whether the indicator turned on or off.
        TimeAutoPortalTileEntity.onNativeIndicatorChanged(level, pos);
    }
}
