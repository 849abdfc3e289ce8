/*
 * Asks the server for a cube's timeline label by entity id. The server resolves the id in the
 * sender's world, checks the distance, and answers with a CubeTimelineLabelPacket to that player
 * alone. Nothing is sent back when any check fails, so the client sees no reply rather than an
 * error.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;
import net.bridazo.reloaded.timeline.TemporalCubeSynchronizer;

/**
 * Client -> server request for the timeline label of a temporal-cube entity
 * the player is looking at.
 */
public final class CubeTimelineLabelRequestPacket {

    private final int entityId;

    public CubeTimelineLabelRequestPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(CubeTimelineLabelRequestPacket msg, PacketBuffer buf) {
        buf.func_150787_b(msg.entityId);
    }

    public static CubeTimelineLabelRequestPacket decode(PacketBuffer buf) {
        return new CubeTimelineLabelRequestPacket(buf.func_150792_a());
    }

    public static void handle(CubeTimelineLabelRequestPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayerEntity player = ctx.getSender();
            // Bails out when there is no sending player or the player is not in a server world,
            // since the lookup below needs both.
            if (player == null || !(player.field_70170_p instanceof ServerWorld)) return;
            // The id is resolved only in the player's current world. With the squared limit of 64,
            // an entity 8 blocks away still passes, while one at 8.1 blocks is refused.
            Entity entity = player.field_70170_p.func_73045_a(msg.entityId);
            // 64 is the squared distance limit
            if (entity == null || player.func_70068_e(entity) > 64D) return;
            // A null label means no reply at all.
            String label = TemporalCubeSynchronizer.getTimelineCubeLabel(entity);
            if (label != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new CubeTimelineLabelPacket(label));
            }
        });
        ctx.setPacketHandled(true);
    }

    private CubeTimelineLabelRequestPacket() { this.entityId = -1; }
}
