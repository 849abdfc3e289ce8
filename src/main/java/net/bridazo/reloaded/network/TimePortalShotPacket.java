package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.item.TimePortalGunItem;

/**
 * Client -> server: the player fired the time portal gun. The shot itself is worked out on the
 * server from the player's own view, so the packet carries nothing.
 */
public final class TimePortalShotPacket {

    public TimePortalShotPacket() {
    }

    public static void encode(TimePortalShotPacket msg, PacketBuffer buf) {
    }

    public static TimePortalShotPacket decode(PacketBuffer buf) {
        return new TimePortalShotPacket();
    }

    public static void handle(TimePortalShotPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Registered without a direction, so a copy arriving on the client has no sender and is
        // ignored.
        ctx.enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.getSender();
            if (sender != null) {
                TimePortalGunItem.fireTimePortal(sender);
            }
        });
        ctx.setPacketHandled(true);
    }
}
