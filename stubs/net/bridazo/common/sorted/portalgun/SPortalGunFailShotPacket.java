// Stand-in for the base mod's SPortalGunFailShotPacket: a shot that opened no portal, for clients to
// show where it hit; the client records it in PortalGunClient's effects.
package net.bridazo.common.sorted.portalgun;

import java.util.function.Supplier;
import net.bridazo.core.math.Vec3;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class SPortalGunFailShotPacket {
    private final Vec3 position;
    private final Vec3 face;
    private final Vec3 up;
    private final String colour;

    public SPortalGunFailShotPacket(Vec3 position, Vec3 face, Vec3 up, String colour) {
        this.position = position;
        this.face = face;
        this.up = up;
        this.colour = colour;
    }

    public static void encode(SPortalGunFailShotPacket message, PacketBuffer buffer) {
        for (Vec3 vector : new Vec3[] {message.position, message.face, message.up}) {
            buffer.writeDouble(vector.x);
            buffer.writeDouble(vector.y);
            buffer.writeDouble(vector.z);
        }
        buffer.func_211400_a(message.colour, 64);
    }

    public static SPortalGunFailShotPacket decode(PacketBuffer buffer) {
        Vec3[] vectors = new Vec3[3];
        for (int i = 0; i < vectors.length; i++) {
            vectors[i] = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }
        return new SPortalGunFailShotPacket(vectors[0], vectors[1], vectors[2], buffer.func_150789_c(64));
    }

    public static void handle(SPortalGunFailShotPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PortalGunClient.getInstance().effects.add("fail_shot " + message.colour + " at "
                + message.position + " face " + message.face + " up " + message.up));
        context.get().setPacketHandled(true);
    }
}
