/*
 * Carries a hover label from server to client. decode rebuilds the packet, and handle passes the
 * text to the client's hover display on the main thread.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.CubeTimelineHover;

/**
 * Server -> client timeline label shown when hovering a cube.
 */
public final class CubeTimelineLabelPacket {

    private final String label;

    public CubeTimelineLabelPacket(String label) {
        this.label = label;
    }

    public static void encode(CubeTimelineLabelPacket msg, PacketBuffer buf) {
        // encode and decode both pass 64, and the two limits have to stay equal for the string to
        // round-trip.
        buf.func_211400_a(msg.label, 64);
    }

    public static CubeTimelineLabelPacket decode(PacketBuffer buf) {
        return new CubeTimelineLabelPacket(buf.func_150789_c(64));
    }

    public static void handle(CubeTimelineLabelPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the work onto the main thread, and DistExecutor limits it to the
        // physical client, so a dedicated server never touches CubeTimelineHover.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                CubeTimelineHover.showLabel(msg.label)));
        ctx.setPacketHandled(true);
    }
}
