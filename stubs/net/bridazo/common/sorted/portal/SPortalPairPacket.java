// Stand-in for the base mod's SPortalPairPacket: the current ends of one gun's pair, for clients.
package net.bridazo.common.sorted.portal;

import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class SPortalPairPacket {
    private final UUID gun;
    private final PartialPortalPair pair;

    public SPortalPairPacket(UUID gun, PartialPortalPair pair) {
        this.gun = gun;
        this.pair = pair;
    }

    public static void encode(SPortalPairPacket message, PacketBuffer buffer) {
        buffer.func_179252_a(message.gun);
        message.pair.encode(buffer);
    }

    public static SPortalPairPacket decode(PacketBuffer buffer) {
        return new SPortalPairPacket(buffer.func_179253_g(), PartialPortalPair.decode(buffer));
    }

    public static void handle(SPortalPairPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientPortalManager.getInstance().setPair(message.gun, message.pair));
        context.get().setPacketHandled(true);
    }
}
