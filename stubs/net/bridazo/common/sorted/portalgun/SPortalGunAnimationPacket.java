// Stand-in for the base mod's SPortalGunAnimationPacket: asks a client to play a gun animation; the
// client records it in PortalGunClient's effects.
package net.bridazo.common.sorted.portalgun;

import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class SPortalGunAnimationPacket {
    private final UUID gun;
    private final PortalGunAnimation animation;

    public SPortalGunAnimationPacket(UUID gun, PortalGunAnimation animation) {
        this.gun = gun;
        this.animation = animation;
    }

    public static void encode(SPortalGunAnimationPacket message, PacketBuffer buffer) {
        buffer.func_179252_a(message.gun);
        buffer.writeByte(message.animation.ordinal());
    }

    public static SPortalGunAnimationPacket decode(PacketBuffer buffer) {
        return new SPortalGunAnimationPacket(buffer.func_179253_g(), PortalGunAnimation.values()[buffer.readByte()]);
    }

    public static void handle(SPortalGunAnimationPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PortalGunClient.getInstance().effects.add("animation " + message.animation + " " + message.gun));
        context.get().setPacketHandled(true);
    }
}
