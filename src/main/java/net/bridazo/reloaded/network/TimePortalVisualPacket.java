/*
 * Tells the client either to mark a time portal pair as active with a colour or to drop that mark,
 * keyed by the pair's UUID. handle applies the change to TimePortalVisualState on the main thread.
 */
package net.bridazo.reloaded.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.TimePortalVisualState;

/**
 * Server -> client: marks a time portal pair UUID as active with its colour,
 * or removes the mark.
 */
public final class TimePortalVisualPacket {

    private final UUID pairUuid;
    private final String colour;
    private final boolean active;

    public TimePortalVisualPacket(UUID pairUuid, String colour, boolean active) {
        this.pairUuid = pairUuid;
        this.colour = colour;
        this.active = active;
    }

    public static void encode(TimePortalVisualPacket msg, PacketBuffer buf) {
        buf.func_179252_a(msg.pairUuid);
        // colour is written even when active is false, so callers supply one in both cases; encode
        // and decode share the limit of 32.
        buf.func_211400_a(msg.colour, 32);
        buf.writeBoolean(msg.active);
    }

    public static TimePortalVisualPacket decode(PacketBuffer buf) {
        return new TimePortalVisualPacket(
                buf.func_179253_g(),
                buf.func_150789_c(32),
                buf.readBoolean());
    }

    public static void handle(TimePortalVisualPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // An active packet records the colour under the UUID; an inactive one removes the UUID
            // and ignores the colour it carried.
            if (msg.active) {
                TimePortalVisualState.mark(msg.pairUuid, msg.colour);
            } else {
                TimePortalVisualState.remove(msg.pairUuid);
            }
        }));
        ctx.setPacketHandled(true);
    }
}
