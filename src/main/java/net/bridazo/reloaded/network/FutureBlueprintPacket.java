/*
 * Syncs the future blueprint bounds to the client, where handle passes them to
 * TimelineOverlayRenderer; a packet with null bounds clears them.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.TimelineOverlayRenderer;

/**
 * Server -> client future blueprint sync.
 */
public final class FutureBlueprintPacket {

    private final boolean active;
    @Nullable private final BlockPos min;
    @Nullable private final BlockPos max;

    public FutureBlueprintPacket(@Nullable BlockPos min, @Nullable BlockPos max) {
        // The packet counts as active only when both corners are present. If either is null, only
        // the flag is written and the receiver gets two nulls.
        this.active = min != null && max != null;
        this.min = min;
        this.max = max;
    }

    public static void encode(FutureBlueprintPacket msg, PacketBuffer buf) {
        buf.writeBoolean(msg.active);
        if (msg.active) {
            buf.func_179255_a(msg.min);
            buf.func_179255_a(msg.max);
        }
    }

    public static FutureBlueprintPacket decode(PacketBuffer buf) {
        boolean active = buf.readBoolean();
        if (!active) {
            return new FutureBlueprintPacket(null, null);
        }
        // Java evaluates arguments left to right, so the first position read becomes min, matching
        // the order in which encode wrote them.
        return new FutureBlueprintPacket(buf.func_179259_c(), buf.func_179259_c());
    }

    public static void handle(FutureBlueprintPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Runs only on the physical client, after being queued onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                TimelineOverlayRenderer.setFutureBlueprint(msg.min, msg.max)));
        ctx.setPacketHandled(true);
    }
}
