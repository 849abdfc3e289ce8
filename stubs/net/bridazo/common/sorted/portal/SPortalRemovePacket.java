// Stand-in for the base mod's portal removal message: tells clients that a portal is gone.
package net.bridazo.common.sorted.portal;

import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class SPortalRemovePacket {
    private final UUID gun;
    private final PortalEnd end;
    private final UUID portal;

    public SPortalRemovePacket(UUID gun, PortalEnd end, UUID portal) {
        this.gun = gun;
        this.end = end;
        this.portal = portal;
    }

    public static void encode(SPortalRemovePacket message, PacketBuffer buffer) {
        buffer.func_179252_a(message.gun);
        buffer.writeByte(message.end.ordinal());
        buffer.func_179252_a(message.portal);
    }

    public static SPortalRemovePacket decode(PacketBuffer buffer) {
        return new SPortalRemovePacket(buffer.func_179253_g(), PortalEnd.values()[buffer.readByte()], buffer.func_179253_g());
    }

    public static void handle(SPortalRemovePacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientPortalManager.getInstance().remove(message.gun, message.end, message.portal));
        context.get().setPacketHandled(true);
    }
}
