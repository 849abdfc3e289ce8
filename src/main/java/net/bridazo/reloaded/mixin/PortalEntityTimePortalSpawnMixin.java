/*
 * Adds a time-portal flag to portal entities and carries it in their spawn data, exposing it
 * through TimePortalVisualAccess. The server computes the flag from TimelineData while writing
 * spawn data, and the client reads it back. Both hooks sit at TAIL, so the extra boolean follows
 * the original fields on both sides in the same order.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.network.PacketBuffer;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.reloaded.api.TimePortalVisualAccess;
import net.bridazo.reloaded.timeline.TimelineData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PortalEntity.class, remap = false)
public abstract class PortalEntityTimePortalSpawnMixin implements TimePortalVisualAccess {

    /**
     * Defaults to false until spawn data is written on the server or read on the client.
     */
    @Unique
    private boolean portalmodreloaded$timePortal;

    @Inject(
            method = "writeSpawnData",
            at = @At("TAIL"),
            remap = false)
    private void portalmodreloaded$writeTimePortalVisual(PacketBuffer buffer, CallbackInfo ci) {

        final PortalEntity portal = (PortalEntity) (Object) this;
        // Outside a server world the flag is false and the timeline is never queried.
        final boolean timePortal = portal.field_70170_p instanceof ServerWorld
                && TimelineData.get((ServerWorld) portal.field_70170_p)
                        .isTimePortalPair(portal.getGunUUID());

        portalmodreloaded$timePortal = timePortal;
        // The server keeps its own copy of the flag as well as sending it, so isTimePortal answers
        // on both sides.
        buffer.writeBoolean(timePortal);
    }

    @Inject(
            method = "readSpawnData",
            at = @At("TAIL"),
            remap = false)
    private void portalmodreloaded$readTimePortalVisual(PacketBuffer buffer, CallbackInfo ci) {
        // Must read exactly the one boolean the write hook appended after the original fields, or
        // any later read of the buffer would be misaligned.
        portalmodreloaded$timePortal = buffer.readBoolean();
    }

    @Override
    public boolean portalmodreloaded$isTimePortal() {
        return portalmodreloaded$timePortal;
    }
}
