// Stand-in for the base mod's gun shot message: a client fired a portal gun's primary or secondary end.
package net.bridazo.common.sorted.portalgun;

import java.util.function.Supplier;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class CPortalGunShotPacket {
    private final PortalEnd end;

    public CPortalGunShotPacket(PortalEnd end) {
        this.end = end;
    }

    public static void encode(CPortalGunShotPacket message, PacketBuffer buffer) {
        buffer.writeByte(message.end.ordinal());
    }

    public static CPortalGunShotPacket decode(PacketBuffer buffer) {
        return new CPortalGunShotPacket(PortalEnd.values()[buffer.readByte()]);
    }

    public static void handle(CPortalGunShotPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            if (context.get().getSender() != null) PortalGun.fire(context.get().getSender(), message.end);
        });
        context.get().setPacketHandled(true);
    }
}
