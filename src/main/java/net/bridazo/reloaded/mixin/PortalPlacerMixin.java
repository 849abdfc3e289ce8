/*
 * Intercepts two points of portal placement. Before the full placePortal overload runs,
 * TimePortalService may veto the position and facing, and the method then returns null instead of
 * a portal. Inside a lambda of placePortal, the call that schedules an existing portal for removal
 * is replaced, so portals the service marks as protected stay in place.
 */
package net.bridazo.reloaded.mixin;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.world.World;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPlacer;
import net.bridazo.core.math.Vec3;
import net.bridazo.reloaded.timeline.TimePortalService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PortalPlacer.class, remap = false)
public abstract class PortalPlacerMixin {

    /**
     * The full descriptor pins the eleven-argument overload, so only that overload is hooked here.
     */
    @Inject(
            method = "placePortal(Lnet/minecraft/world/World;Lnet/bridazo/common/sorted/portal/PortalEnd;"
                    + "Ljava/lang/String;Ljava/util/UUID;Lnet/bridazo/core/math/Vec3;"
                    + "Lnet/minecraft/util/Direction;Lnet/minecraft/util/Direction;ZZ"
                    + "[Lnet/minecraft/util/Direction;Lnet/minecraft/entity/player/ServerPlayerEntity;)"
                    + "Lnet/bridazo/common/sorted/portal/PortalEntity;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void portalmodreloaded$blockTimePortalReplacement(World world,
            PortalEnd end, String portalColour, UUID gunUuid, Vec3 pos,
            Direction portalDirection, Direction multiblockDirection, boolean removeLater,
            boolean sendMessage, Direction[] excludeDirection,
            ServerPlayerEntity player, CallbackInfoReturnable<PortalEntity> cir) {

        // Setting a return value at HEAD skips the whole original body, so this overload neither
        // touches existing portals nor creates one, and callers receive null.
        if (TimePortalService.blocksNormalPortalPlacement(world, pos, portalDirection)) {
            cir.setReturnValue(null);
        }
    }

    /**
     * Skips the scheduled removal of portals that are protected from being replaced.
     */
    @Redirect(
            method = "lambda$placePortal$8",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/bridazo/common/sorted/portal/PortalManager;"
                            + "scheduleRemoval(Lnet/bridazo/common/sorted/portal/PortalEntity;)V",
                    remap = false),
            remap = false)
    private static void portalmodreloaded$preserveTimePortal(PortalManager manager,
            PortalEntity portal) {

        // Unprotected portals get the original scheduleRemoval call on the same manager, so normal
        // replacement is unchanged for them.
        if (!TimePortalService.isProtectedFromPortalReplacement(portal)) {
            manager.scheduleRemoval(portal);
        }
    }
}
