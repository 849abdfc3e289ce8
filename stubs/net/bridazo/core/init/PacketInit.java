// Stand-in for the base mod's PacketInit: the base mod's network channel "bridazo:main" and its messages.
package net.bridazo.core.init;

import java.util.Optional;
import net.bridazo.common.sorted.portal.SPortalPairPacket;
import net.bridazo.common.sorted.portal.SPortalRemovePacket;
import net.bridazo.common.sorted.portal.SPortalSpawnPacket;
import net.bridazo.common.sorted.portalgun.CPortalGunShotPacket;
import net.bridazo.common.sorted.portalgun.SPortalGunAnimationPacket;
import net.bridazo.common.sorted.portalgun.SPortalGunFailShotPacket;
import net.bridazo.core.BridaZo;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class PacketInit {
    private static final String VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(new ResourceLocation(BridaZo.MOD_ID, "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    static {
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        INSTANCE.registerMessage(0, SPortalSpawnPacket.class, SPortalSpawnPacket::encode, SPortalSpawnPacket::decode,
                SPortalSpawnPacket::handle, toClient);
        INSTANCE.registerMessage(1, SPortalRemovePacket.class, SPortalRemovePacket::encode, SPortalRemovePacket::decode,
                SPortalRemovePacket::handle, toClient);
        INSTANCE.registerMessage(2, SPortalPairPacket.class, SPortalPairPacket::encode, SPortalPairPacket::decode,
                SPortalPairPacket::handle, toClient);
        INSTANCE.registerMessage(3, SPortalGunFailShotPacket.class, SPortalGunFailShotPacket::encode,
                SPortalGunFailShotPacket::decode, SPortalGunFailShotPacket::handle, toClient);
        INSTANCE.registerMessage(4, SPortalGunAnimationPacket.class, SPortalGunAnimationPacket::encode,
                SPortalGunAnimationPacket::decode, SPortalGunAnimationPacket::handle, toClient);
        INSTANCE.registerMessage(5, CPortalGunShotPacket.class, CPortalGunShotPacket::encode, CPortalGunShotPacket::decode,
                CPortalGunShotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    private PacketInit() {
    }
}
