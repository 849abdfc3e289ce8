/*
 * Locks the client player for a given number of ticks, optionally leaving head movement free, by
 * passing both values to PlayerLockState on the client main thread.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.PlayerLockState;

/**
 * Server -> client: locks the player for a number of ticks, optionally
 * still allowing head movement.
 */
public final class PlayerLockPacket {

    private final int  durationTicks;
    private final boolean allowHeadMovement;

    public PlayerLockPacket(int durationTicks, boolean allowHeadMovement) {
        // Negative durations clamp to 0, so -5 becomes 0. decode also goes through this
        // constructor, so the received value is clamped too.
        this.durationTicks = Math.max(0, durationTicks);
        this.allowHeadMovement = allowHeadMovement;
    }

    public static void encode(PlayerLockPacket msg, PacketBuffer buf) {
        buf.func_150787_b(msg.durationTicks);
        buf.writeBoolean(msg.allowHeadMovement);
    }

    public static PlayerLockPacket decode(PacketBuffer buf) {
        return new PlayerLockPacket(
                buf.func_150792_a(),
                buf.readBoolean());
    }

    public static void handle(PlayerLockPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Runs only on the physical client, after enqueueWork moves it onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                PlayerLockState.lockFor(msg.durationTicks, msg.allowHeadMovement)));
        ctx.setPacketHandled(true);
    }
}
