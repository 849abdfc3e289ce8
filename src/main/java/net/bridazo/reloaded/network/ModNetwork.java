/*
 * Owns the mod's single network channel. register gives every packet type an id and its codec, and
 * the send helpers wrap each outgoing message and address it to one player or to a whole
 * dimension. Client-bound helpers build the packet on the server, while the handle method in each
 * packet class runs on the receiver. register has to run before any helper sends, since a packet
 * class without a registered id cannot be encoded on the channel.
 */
package net.bridazo.reloaded.network;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.reloaded.timeline.TimelineData;
import net.bridazo.reloaded.timeline.TimelinePeriod;

public final class ModNetwork {
    /**
     * Both sides offer "1" and accept only an exact match, so a peer announcing any other version
     * is refused the channel.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("portalmodreloaded", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private ModNetwork() {}

    public static void register() {
        // Ids come from registration order: the first nine calls take 0 to 8. Inserting a call in
        // the middle renumbers every later packet, and both sides must register the same list in
        // the same order.
        int id = 0;
        // Registered without a direction, so this type and the other undirected ones are accepted
        // in either direction.
        CHANNEL.registerMessage(id++, TimePortalShotPacket.class,
                TimePortalShotPacket::encode, TimePortalShotPacket::decode, TimePortalShotPacket::handle);
        CHANNEL.registerMessage(id++, TimelineOverlayPacket.class,
                TimelineOverlayPacket::encode, TimelineOverlayPacket::decode, TimelineOverlayPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TimelineResizePacket.class,
                TimelineResizePacket::encode, TimelineResizePacket::decode, TimelineResizePacket::handle);
        CHANNEL.registerMessage(id++, CubeTimelineLabelRequestPacket.class,
                CubeTimelineLabelRequestPacket::encode, CubeTimelineLabelRequestPacket::decode,
                CubeTimelineLabelRequestPacket::handle);
        CHANNEL.registerMessage(id++, CubeTimelineLabelPacket.class,
                CubeTimelineLabelPacket::encode, CubeTimelineLabelPacket::decode,
                CubeTimelineLabelPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, FutureBlueprintPacket.class,
                FutureBlueprintPacket::encode, FutureBlueprintPacket::decode,
                FutureBlueprintPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, FutureBlueprintMovePacket.class,
                FutureBlueprintMovePacket::encode, FutureBlueprintMovePacket::decode,
                FutureBlueprintMovePacket::handle);
        CHANNEL.registerMessage(id++, TimePortalPermissionPacket.class,
                TimePortalPermissionPacket::encode, TimePortalPermissionPacket::decode,
                TimePortalPermissionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, LastFiredPortalPacket.class,
                LastFiredPortalPacket::encode, LastFiredPortalPacket::decode,
                LastFiredPortalPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // From here the ids are fixed at 15, 16 and 17 instead of following the counter, which
        // stopped at 9, so 9 to 14 stay unassigned.
        CHANNEL.registerMessage(15, TimePortalVisualPacket.class,
                TimePortalVisualPacket::encode, TimePortalVisualPacket::decode,
                TimePortalVisualPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(16, PlayerLockPacket.class,
                PlayerLockPacket::encode, PlayerLockPacket::decode,
                PlayerLockPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(17, OpenCatAlbumPacket.class,
                OpenCatAlbumPacket::encode, OpenCatAlbumPacket::decode,
                OpenCatAlbumPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendTimelineOverlay(ServerPlayerEntity player) {
        // The overlay data comes from the player's own server world.
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new TimelineOverlayPacket(TimelineData.get(player.func_71121_q()))
        );
    }

    public static void broadcastTimelineOverlay(ServerWorld world) {
        // Each listed player gets data from their own world through sendTimelineOverlay, not from
        // the world passed here.
        for (ServerPlayerEntity player : world.func_73046_m().func_184103_al().func_181057_v()) {
            sendTimelineOverlay(player);
        }
    }

    public static void sendFutureBlueprint(ServerPlayerEntity player, BlockPos min,
            BlockPos max) {
        // Callers pass non-null corners; a null corner makes the packet inactive and clears the
        // client's blueprint, as clearFutureBlueprint does.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FutureBlueprintPacket(min, max));
    }

    /**
     * Two nulls make an inactive packet, which writes only the false flag.
     */
    public static void clearFutureBlueprint(ServerPlayerEntity player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FutureBlueprintPacket(null, null));
    }

    public static void sendTimePortalPermission(ServerPlayerEntity player, boolean enabled) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TimePortalPermissionPacket(enabled));
    }

    public static void openCatAlbum(ServerPlayerEntity player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenCatAlbumPacket());
    }

    public static void sendLastFiredPortal(ServerPlayerEntity player,
            TimelinePeriod period, @Nullable PortalEnd end) {
        // Uses the two-argument constructor, so the client records the shot without changing its
        // current period.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new LastFiredPortalPacket(period, end));
    }

    public static void sendLastFiredPortalCurrent(ServerPlayerEntity player,
            TimelinePeriod period, @Nullable PortalEnd end) {
        // Same as sendLastFiredPortal but with the flag set, so the client also adopts this period
        // as its current one.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new LastFiredPortalPacket(period, end, true));
    }

    public static void sendTimePortalVisual(ServerPlayerEntity player, UUID pairUuid, String colour, boolean active) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TimePortalVisualPacket(pairUuid, colour, active));
    }

    public static void broadcastTimePortalVisual(ServerWorld world, UUID pairUuid, String colour, boolean active) {
        // Reaches every player in this world's dimension, unlike sendTimePortalVisual, which
        // reaches a single player.
        CHANNEL.send(PacketDistributor.DIMENSION.with(world::func_234923_W_),
                new TimePortalVisualPacket(pairUuid, colour, active));
    }
}
