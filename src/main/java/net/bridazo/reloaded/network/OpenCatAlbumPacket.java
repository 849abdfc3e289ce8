package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.KikiAlbumScreen;

/**
 * Server -> client: open the cat album screen. The packet carries nothing.
 */
public final class OpenCatAlbumPacket {

    public OpenCatAlbumPacket() {
    }

    public static void encode(OpenCatAlbumPacket msg, PacketBuffer buf) {
    }

    public static OpenCatAlbumPacket decode(PacketBuffer buf) {
        return new OpenCatAlbumPacket();
    }

    public static void handle(OpenCatAlbumPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The screen class is only touched on the client, and on the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                Minecraft.func_71410_x().func_147108_a(new KikiAlbumScreen())));
        ctx.setPacketHandled(true);
    }
}
