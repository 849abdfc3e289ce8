// Stand-in for the base mod's portal spawn message: a new portal's spawn data, for clients, which
// make their own copy of the portal from it.
package net.bridazo.common.sorted.portal;

import java.util.function.Supplier;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class SPortalSpawnPacket {
    private final PortalEntity portal;

    public SPortalSpawnPacket(PortalEntity portal) {
        this.portal = portal;
    }

    public static void encode(SPortalSpawnPacket message, PacketBuffer buffer) {
        message.portal.writeSpawnData(buffer);
    }

    public static SPortalSpawnPacket decode(PacketBuffer buffer) {
        return new SPortalSpawnPacket(ClientPortalManager.readPortal(buffer));
    }

    public static void handle(SPortalSpawnPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientPortalManager.getInstance().put(message.portal));
        context.get().setPacketHandled(true);
    }
}
