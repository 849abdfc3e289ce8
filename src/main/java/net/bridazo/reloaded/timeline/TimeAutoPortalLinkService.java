/*
 * Pairs two Time AutoPortal controllers with two wrench clicks. Between the clicks, the first
 * position is kept in the player's persistent NBT. The first click stores the position. The second
 * click checks the selection and cancels it if both clicks hit the same controller, if the first
 * controller is unloaded or gone, or if the two do not sit in different periods of one timeline
 * link. When the checks pass, it clears any earlier pairing of both controllers and links them
 * under a new UUID, past as `PRIMARY` and future as `SECONDARY`. It then registers the pair with
 * `TimelineData` and refreshes the power state of each controller. Every path after the first
 * click removes the pending key.
 */
package net.bridazo.reloaded.timeline;

import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.common.sorted.autoportal.AutoPortalTileEntity;
import net.bridazo.common.sorted.portal.PortalColors;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.reloaded.registry.ModBlocks;

public final class TimeAutoPortalLinkService {
    /**
     * The key's presence means a selection is pending, and its value is the first controller's
     * `BlockPos` packed into a long.
     */
    private static final String PENDING_PORTAL = "portalmodreloaded:pending_time_autoportal";

    private TimeAutoPortalLinkService() {
    }

    public static void use(PlayerEntity player, World world, BlockPos mainPosition, AutoPortalTileEntity tile) {
        // Client-side calls do nothing and leave any pending selection as it is.
        if (!(player instanceof ServerPlayerEntity) || !(world instanceof ServerWorld)) {
            return;
        }
        ServerPlayerEntity serverPlayer = (ServerPlayerEntity)player;
        CompoundNBT data = serverPlayer.getPersistentData();
        if (!data.func_74764_b(PENDING_PORTAL)) {
            data.func_74772_a(PENDING_PORTAL, mainPosition.func_218275_a());
            TimeAutoPortalLinkService.status(serverPlayer, "Time portal selected. Click another Time AutoPortal to link.", TextFormatting.WHITE);
            WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(mainPosition));
            return;
        }
        BlockPos firstPosition = BlockPos.func_218283_e(data.func_74763_f(PENDING_PORTAL));
        // A second click on the same controller cancels the selection.
        if (firstPosition.equals(mainPosition)) {
            data.func_82580_o(PENDING_PORTAL);
            TimeAutoPortalLinkService.status(serverPlayer, "Time AutoPortal link selection cancelled.");
            return;
        }
        // Loading is checked before the block and tile entity at that position are read.
        if (!world.func_175667_e(firstPosition)) {
            data.func_82580_o(PENDING_PORTAL);
            TimeAutoPortalLinkService.status(serverPlayer, "The first Time AutoPortal is not loaded.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(mainPosition));
            return;
        }
        // Fails when the first controller was broken or replaced between clicks.
        if (world.func_180495_p(firstPosition).func_177230_c() != ModBlocks.TIME_AUTOPORTAL.get() || !(world.func_175625_s(firstPosition) instanceof AutoPortalTileEntity)) {
            data.func_82580_o(PENDING_PORTAL);
            TimeAutoPortalLinkService.status(serverPlayer, "The first Time AutoPortal no longer exists.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(mainPosition));
            return;
        }

        AutoPortalTileEntity firstTile = (AutoPortalTileEntity)world.func_175625_s(firstPosition);
        TimelineData timeline = TimelineData.get((ServerWorld)world);
        TimelineData.TimelineLocation firstLocation = timeline.findLinkContaining(firstPosition, 8);
        TimelineData.TimelineLocation secondLocation = timeline.findLinkContaining(mainPosition, 8);
        // Passes only when both positions resolve to locations on the same link, matched by
        // `stableKey`, and in different periods. For example, a past controller and a future
        // controller of one link pass, while two past controllers fail.
        if (firstLocation == null || secondLocation == null || firstLocation.period == secondLocation.period
                || !firstLocation.link.stableKey().equals(secondLocation.link.stableKey())) {
            data.func_82580_o(PENDING_PORTAL);
            TimeAutoPortalLinkService.status(serverPlayer, "Link one Time AutoPortal in Past and its partner in the matching Future timeline.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(mainPosition));
            return;
        }

        // Both tiles drop any earlier pair first, so each one belongs to only the new pair.
        unlinkExisting(timeline, firstTile);
        unlinkExisting(timeline, tile);

        UUID pairUuid = UUID.randomUUID();
        int green = PortalColors.getIndex("lime");
        // For example, if the first click was in `PAST`, `firstTile` becomes the past end and the
        // current `tile` becomes the future end.
        AutoPortalTileEntity pastTile = firstLocation.period == TimelinePeriod.PAST ? firstTile : tile;
        AutoPortalTileEntity futureTile = firstLocation.period == TimelinePeriod.FUTURE ? firstTile : tile;
        // Both ends share `pairUuid`, and the lime colour index is passed for both colour
        // arguments.
        pastTile.link(pairUuid, PortalEnd.PRIMARY, green, green);
        futureTile.link(pairUuid, PortalEnd.SECONDARY, green, green);
        // Panel cross-references are stored only when both ends are time tiles.
        if (pastTile instanceof TimeAutoPortalTileEntity && futureTile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)pastTile).setLinkedPanel(futureTile.func_174877_v());
            ((TimeAutoPortalTileEntity)futureTile).setLinkedPanel(pastTile.func_174877_v());
        }
        pastTile.func_70296_d();
        futureTile.func_70296_d();
        // Registering with `firstLocation.link` is enough, since the check above required the same
        // link key on both sides.
        timeline.registerTimePortal(pairUuid, firstLocation.link);
        if (pastTile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)pastTile).refreshPowerState();
        }
        if (futureTile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)futureTile).refreshPowerState();
        }
        data.func_82580_o(PENDING_PORTAL);
        TimeAutoPortalLinkService.status(serverPlayer, "Temporal tunnel linked successfully!", TextFormatting.GREEN);
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(mainPosition));
    }

    /**
     * Clears the tile's panel reference and, when `gunUUID` is set, removes that pair from
     * `TimePortalService` and `TimelineData` and closes the tile's portal. A `null` `gunUUID`
     * means there is nothing else to remove.
     */
    private static void unlinkExisting(TimelineData timeline, AutoPortalTileEntity tile) {
        if (tile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)tile).clearLinkedPanel();
        }
        if (tile.gunUUID == null) {
            return;
        }
        TimePortalService.removeTimePortalPair(tile.gunUUID);
        timeline.removeTimePortal(tile.gunUUID);
        tile.closePortal();
    }

    private static void status(ServerPlayerEntity player, String text) {
        // Shows the message on the action bar with the default colour.
        player.func_146105_b(new StringTextComponent(text), true);
    }

    private static void status(ServerPlayerEntity player, String text, TextFormatting colour) {
        player.func_146105_b(new StringTextComponent(text).func_240699_a_(colour), true);
    }
}
