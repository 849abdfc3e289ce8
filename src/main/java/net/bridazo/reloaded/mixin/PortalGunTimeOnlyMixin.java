/*
 * Gates portal gun placement at its start, branching on whether the used stack is a time portal
 * gun. Time guns are checked against lock flags stored on the stack, while other guns are checked
 * against the block that was hit and against TimePortalService. A shot that passes its branch is
 * then tested along the segment from the player's eye to the hit point. Each cancellation skips
 * the original placement entirely.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.reloaded.item.TimePortalGunItem;
import net.bridazo.reloaded.timeline.TimeGateFieldBlock;
import net.bridazo.reloaded.timeline.TimePortalService;
import net.bridazo.reloaded.timeline.TpoLunecastBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels standard portal placement for locked ends of a time portal gun, for
 * other guns on lunecast blocks or time portal surfaces, and for any shot that
 * passes through a time gate field.
 *
 * @see net.bridazo.reloaded.timeline.TimeGateFieldBlock#blocksPortalShot(World, Vector3d, Vector3d)
 */
@Mixin(value = PortalGun.class, remap = false)
public abstract class PortalGunTimeOnlyMixin {

    @Inject(
            method = "placePortal",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void portalmodreloaded$blockStandardPortals(PlayerEntity player,
            World level, PortalEnd portal, ItemStack stack, BlockRayTraceResult ray,
            CallbackInfo ci) {

        if (stack.func_77973_b() instanceof TimePortalGunItem) {
            final boolean primaryLocked =
                    TimePortalGunItem.isPrimaryPortalLocked(stack);
            final boolean secondaryLocked =
                    TimePortalGunItem.isSecondaryPortalLocked(stack);
            // A time-only gun refuses both ends; otherwise only the end whose flag is set is
            // refused, so a locked primary still allows the secondary.
            if (TimePortalGunItem.isTimeOnly(stack)
                    || (portal == PortalEnd.PRIMARY && primaryLocked)
                    || (portal == PortalEnd.SECONDARY && secondaryLocked)) {
                ci.cancel();
                return;
            }
        } else {
            // Tests the hit block's own position, not the position in front of the hit face.
            if (level.func_180495_p(ray.func_216350_a()).func_177230_c()
                    instanceof TpoLunecastBlock) {
                ci.cancel();
                return;
            }
            // The surface lookup needs a server world, so on the client only the lunecast test
            // applies in this branch.
            if (level instanceof ServerWorld
                    && TimePortalService.hasTimePortalOnSurface(
                            (ServerWorld) level, ray.func_216350_a())) {
                ci.cancel();
                return;
            }
        }

        // The eye position at partial tick 1.0 is the shot origin, and the ray's hit vector is the
        // end of the segment tested against gate fields.
        final Vector3d shotOrigin = player.func_174824_e(1.0F);
        final Vector3d hit = ray.func_216347_e();
        // Applies to every gun, time or not, once the earlier checks have let the shot through.
        if (TimeGateFieldBlock.blocksPortalShot(level, shotOrigin, hit)) {
            ci.cancel();
        }
    }
}
