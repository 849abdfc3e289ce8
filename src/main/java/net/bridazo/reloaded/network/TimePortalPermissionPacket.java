/*
 * Carries one enabled flag from server to client, where handle passes it to
 * TimePortalPermissionHud on the main thread; ModNetwork.sendTimePortalPermission is the
 * server-side sender.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.TimePortalPermissionHud;

/**
 * Server -> client: whether time portals are enabled, shown on the HUD.
 */
public final class TimePortalPermissionPacket {

    private final boolean enabled;

    public TimePortalPermissionPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(TimePortalPermissionPacket msg, PacketBuffer buf) {
        // The flag is the entire payload.
        buf.writeBoolean(msg.enabled);
    }

    public static TimePortalPermissionPacket decode(PacketBuffer buf) {
        return new TimePortalPermissionPacket(buf.readBoolean());
    }

    public static void handle(TimePortalPermissionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // DistExecutor keeps the HUD call off a dedicated server, and enqueueWork runs it on the
        // main thread rather than the network thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                TimePortalPermissionHud.setEnabled(msg.enabled)));
        ctx.setPacketHandled(true);
    }
}
