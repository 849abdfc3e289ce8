/*
 * Creates, copies, resizes, moves and removes links between a past region and a future region of a
 * server world, keeping the blocks that mark each region's corners in step with the links and
 * drafts stored in TimelineData. Most public operations follow one sequence: they first check or
 * change TimelineData, then place, move or remove corner anchors and markers, then call
 * TimelineSynchronizer.forget for a replaced link and seed for a new one, and finally broadcast
 * the overlay to clients. Copying walks the past box one position at a time. It writes a derived
 * state at the mapped future position, and leaves tile data, antlines, multiblocks and power for
 * later passes that run once the whole box is placed. A rejected request either throws before the
 * world is touched or returns false.
 */
package net.bridazo.reloaded.timeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.blocks.MultiBlock;
import net.bridazo.common.sorted.antline.AntlineBlock;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.registry.ModBlocks;

/**
 * A holder of static methods only; the private constructor at the end means no instances are made.
 */
public final class TimelineLinkService {
    /**
     * One message serves two paths: linkRegions throws it as an exception message, and the resize
     * paths send it to the player as red text.
     */
    private static final String CONTINUUM_FRACTURE_WARNING = "Timeline denied: that overlap would fracture the space-time continuum!";

    /**
     * Links single anchors rather than boxes: the block at the position called present is retagged
     * PAST and the one at future is retagged FUTURE. Both positions must already hold blocks whose
     * state has TemporalAnchorBlock.PERIOD, because the property is set on their current state.
     */
    public static void link(ServerWorld world, BlockPos present, BlockPos future) {
        BlockState presentState = world.func_180495_p(present);
        BlockState futureState = world.func_180495_p(future);
        world.func_180501_a(present, presentState.func_206870_a(TemporalAnchorBlock.PERIOD, TimelinePeriod.PAST), 3);
        world.func_180501_a(future, futureState.func_206870_a(TemporalAnchorBlock.PERIOD, TimelinePeriod.FUTURE), 3);
        // The link is stored before seeding because seed takes the link object returned here.
        TimelineData.TimelineLink link = TimelineData.get(world).linkAnchors(present, future);
        TimelineSynchronizer.seed(world, link);
        ModNetwork.broadcastTimelineOverlay(world);
    }

    /**
     * Both checks run on an unsaved link built by fromCorners, so a rejected request throws
     * IllegalArgumentException before TimelineData or any block is changed.
     */
    public static TimelineData.TimelineLink linkRegions(ServerWorld world, BlockPos pastFirst, BlockPos pastSecond, BlockPos futureFirst, BlockPos futureSecond) {
        TimelineData.TimelineLink requested = TimelineData.TimelineLink.fromCorners(pastFirst, pastSecond, futureFirst, futureSecond);
        if (!requested.hasMatchingDimensions()) {
            throw new IllegalArgumentException("Past and Future selections do not have matching dimensions");
        }

        TimelineData data = TimelineData.get(world);
        // Null is passed where the resize paths pass the link being replaced, so here no existing
        // link is set aside from the overlap test.
        if (data.intersectsAnotherRegion(requested, null)) {
            throw new IllegalArgumentException(CONTINUUM_FRACTURE_WARNING);
        }
        TimelineData.TimelineLink link = data.linkRegions(pastFirst, pastSecond, futureFirst, futureSecond);
        // Anchors are placed from the stored link's min and max corners rather than the raw first
        // and second positions the caller passed.
        placeTemporalAnchorCorners(world, link.pastMin, link.pastMax, TimelinePeriod.PAST);
        placeTemporalAnchorCorners(world, link.futureMin, link.futureMax, TimelinePeriod.FUTURE);
        TimelineSynchronizer.seed(world, link);
        ModNetwork.broadcastTimelineOverlay(world);
        return link;
    }

    /**
     * If linkRegions throws, nothing is copied. Otherwise the past contents are copied into the
     * new future box, and then temporal cubes are synced at once.
     */
    public static TimelineData.TimelineLink linkRegionsAndCopy(ServerWorld world, BlockPos pastFirst, BlockPos pastSecond, BlockPos futureFirst, BlockPos futureSecond) {
        TimelineData.TimelineLink link = linkRegions(world, pastFirst, pastSecond, futureFirst, futureSecond);
        copyInitialPastState(world, link);
        TemporalCubeSynchronizer.syncLinkedFieldNow(world, link);
        return link;
    }

    /**
     * Rebuilds an existing link. Every position in the inclusive future box is cleared except
     * anchors, which stay in place. For example, futureMin (0,60,0) and futureMax (2,61,1) visit 3
     * by 2 by 2, or 12, positions. The clear uses update flag 2, unlike the 3 used elsewhere in
     * this class.
     */
    public static void rebuildFutureCopy(ServerWorld world, TimelineData.TimelineLink link) {
        for(int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); ++x) {
            for(int y = link.futureMin.func_177956_o(); y <= link.futureMax.func_177956_o(); ++y) {
                for(int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); ++z) {
                    BlockPos future = new BlockPos(x, y, z);
                    if (world.func_180495_p(future).func_177230_c() != ModBlocks.TEMPORAL_ANCHOR.get()) {
                        world.func_180501_a(future, Blocks.field_150350_a.func_176223_P(), 2);
                    }
                }
            }
        }
        // The copy runs only after the whole future box has been cleared, so no old future block
        // survives where the past is empty.
        copyInitialPastState(world, link);
        TemporalCubeSynchronizer.syncLinkedFieldNow(world, link);
        // Forget runs before seed, so the synchronizer drops its record of the old link before
        // recording the rebuilt one.
        TimelineSynchronizer.forget(link);
        TimelineSynchronizer.seed(world, link);
    }

    /**
     * Looks up the old link by its future min corner and removes it, throwing
     * IllegalStateException if it is already gone. It wipes the old future box, puts the old past
     * box back as a draft, then links that past box to the new future box and copies it. If the
     * final link step throws, the old link, its portal pairs and the old future blocks are already
     * gone, and only the past draft remains.
     */
    public static TimelineData.TimelineLink repositionFutureRegionAndCopy(ServerWorld world,
                                                                          TimelineData.TimelineLink oldLink,
                                                                          BlockPos newFutureFirst,
                                                                          BlockPos newFutureSecond) {
        TimelineData data = TimelineData.get(world);
        TimelineData.TimelineRemoval removal = data.removeRegionAtCorner(oldLink.futureMin, TimelinePeriod.FUTURE);
        if (removal == null) {
            throw new IllegalStateException("The Future timeline no longer exists.");
        }
        TimelineSynchronizer.forget(removal.link);
        for (UUID portalPair : removal.timePortalPairs) {
            TimePortalService.removeTimePortalPair(portalPair);
        }

        // Unlike rebuildFutureCopy, this wipe covers every position, anchors included, with flag
        // 3.
        for (int x = oldLink.futureMin.func_177958_n(); x <= oldLink.futureMax.func_177958_n(); ++x) {
            for (int y = oldLink.futureMin.func_177956_o(); y <= oldLink.futureMax.func_177956_o(); ++y) {
                for (int z = oldLink.futureMin.func_177952_p(); z <= oldLink.futureMax.func_177952_p(); ++z) {
                    world.func_180501_a(new BlockPos(x, y, z), Blocks.field_150350_a.func_176223_P(), 3);
                }
            }
        }
        removeTemporalAnchors(world, oldLink.futureMin, oldLink.futureMax, TimelinePeriod.FUTURE);
        // The old past box is registered again as a PAST draft before the new link is made.
        data.upsertDraft(oldLink.pastMin, oldLink.pastMax, TimelinePeriod.PAST);

        // Explicitly recopy Past after clearing the old Future.
        return linkRegionsAndCopy(world, oldLink.pastMin, oldLink.pastMax, newFutureFirst, newFutureSecond);
    }

    /**
     * Copies the past box into the future box in two phases. The first loop writes each derived
     * future state and records deferred work. The later loops apply tile data, rebuild antlines,
     * mirror multiblocks and recalculate power, each over the fully placed box rather than a
     * partly copied one.
     */
    private static void copyInitialPastState(ServerWorld world, TimelineData.TimelineLink link) {
        List<TileCopy> tiles = new ArrayList<>();
        List<BlockPos> pastAntlines = new ArrayList<>();
        // This is a set, so when several parts of one multiblock report the same main position,
        // that main is mirrored only once.
        Set<BlockPos> multiBlockMains = new HashSet<>();
        Set<BlockPos> futureBlocksToRefresh = new HashSet<>();
        for (int x = link.pastMin.func_177958_n(); x <= link.pastMax.func_177958_n(); ++x) {
            for (int y = link.pastMin.func_177956_o(); y <= link.pastMax.func_177956_o(); ++y) {
                for (int z = link.pastMin.func_177952_p(); z <= link.pastMax.func_177952_p(); ++z) {
                    BlockPos past = new BlockPos(x, y, z);
                    BlockPos future = link.mapPastToFuture(past);
                    BlockState state = world.func_180495_p(past);
                    BlockState existingFuture = world.func_180495_p(future);
                    // Because && binds tighter than ||, a position is skipped if either side is an
                    // anchor, or if both past and future states pass func_196958_f.
                    if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                            || existingFuture.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                            || state.func_196958_f() && existingFuture.func_196958_f()) {
                        continue;
                    }
                    // Called before the multiblock branch, so multiblock parts are remembered too,
                    // even though they are not placed here.
                    TimelineSynchronizer.rememberInitialPresentBlock(link, past, state.func_177230_c());
                    // Multiblock parts are not copied one by one. Only their main position is
                    // collected, and mirrorPastPlacement handles them later.
                    if (state.func_177230_c() instanceof MultiBlock) {
                        multiBlockMains.add(((MultiBlock) state.func_177230_c()).getMainPosition(state, past));
                        continue;
                    }
                    // The future state comes from futureBlockDefaultState(state), not a verbatim
                    // copy of the past state.
                    world.func_180501_a(future,
                            TimelineSynchronizer.futureBlockDefaultState(state), 3);
                    if (state.func_177230_c() instanceof AntlineBlock) {
                        pastAntlines.add(past);
                    }
                    // Only positions whose past state fails func_196958_f are queued for the power
                    // pass.
                    if (!state.func_196958_f()) {
                        futureBlocksToRefresh.add(future);
                    }
                    // Tile data is read from the past tile now but is applied only after
                    // placement, because the target tile entity at the future position exists only
                    // once its block is set.
                    TileEntity tile = world.func_175625_s(past);
                    if (tile != null
                            && TimelineSynchronizer.shouldCopyTileData(state)) {
                        tiles.add(new TileCopy(future,
                                TimelineSynchronizer.tileDataForFuture(tile, future)));
                    }
                }
            }
        }
        // If the placed future block has no tile entity, its prepared data is dropped. Otherwise
        // the data is loaded with the current state, the tile is flagged, and a block update is
        // sent with that state as both old and new.
        for (TileCopy copy : tiles) {
            TileEntity target = world.func_175625_s(copy.pos);
            if (target == null) {
                continue;
            }
            BlockState state = world.func_180495_p(copy.pos);
            target.func_230337_a_(state, copy.data);
            target.func_70296_d();
            world.func_184138_a(copy.pos, state, state, 3);
        }
        for (BlockPos pastAntline : pastAntlines) {
            TimelineSynchronizer.rebuildFutureAntline(world, pastAntline,
                    link.mapPastToFuture(pastAntline));
        }
        for (BlockPos pastMain : multiBlockMains) {
            TimelineSynchronizer.mirrorPastPlacement(world, pastMain);
        }
        // The current block is read again here, and positions holding an anchor by this point get
        // no power recalculation.
        for (BlockPos future : futureBlocksToRefresh) {
            if (world.func_180495_p(future).func_177230_c()
                    != ModBlocks.TEMPORAL_ANCHOR.get()) {
                TimelineSynchronizer.recalculateFuturePower(world, future);
            }
        }
    }

    /**
     * Pairs a future position with the tile NBT prepared for it. Both fields are final and are set
     * only by the constructor.
     */
    private static final class TileCopy {
        private final BlockPos pos;
        private final CompoundNBT data;

        private TileCopy(BlockPos pos, CompoundNBT data) {
            this.pos = pos;
            this.data = data;
        }
    }

    /**
     * Checks only the block type. An anchor of either period counts.
     */
    public static boolean isAnchor(ServerWorld world, BlockPos pos) {
        return world.func_180495_p(pos).func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get();
    }

    /**
     * Answers from the stored region corners in TimelineData, not from the block at pos.
     */
    public static boolean isLinkedRegionMarker(ServerWorld world, BlockPos pos, TimelinePeriod period) {
        return TimelineData.get(world).isRegionCorner(pos, period);
    }

    /**
     * TimelineData decides which links are orphaned. Each removed link is forgotten by the
     * synchronizer and has the wrench selections that reference it cancelled, and any listed
     * portal pairs are removed. The overlay is broadcast and the count returned from removedLinks,
     * which is a separate field from the list.
     */
    public static int removeOrphanedTimelines(ServerWorld world) {
        TimelineData.TimelineCleanup cleanup = TimelineData.get(world).removeOrphanedTimelines(world);
        for (TimelineData.TimelineLink removedLink : cleanup.removedTimelineLinks) {
            TimelineSynchronizer.forget(removedLink);
            TimelineMarkerWrenchService.cancelSelectionsReferencingRegion(world, removedLink);
        }
        for (UUID portalPair : cleanup.portalPairs) {
            TimePortalService.removeTimePortalPair(portalPair);
        }
        if (cleanup.removedLinks > 0) {
            ModNetwork.broadcastTimelineOverlay(world);
        }
        return cleanup.removedLinks;
    }

    /**
     * Drops drafts that overlap linked regions, then restores corner anchors for every stored
     * link. A broadcast is sent only when drafts were dropped; restoring anchors alone does not
     * send one.
     */
    public static void synchronizeExistingCornerAnchors(ServerWorld world) {
        TimelineData data = TimelineData.get(world);
        boolean removedGhostDrafts = data.removeDraftsIntersectingLinkedRegions();
        for (TimelineData.TimelineLink link : data.getLinks()) {
            synchronizeExistingCornerAnchors(world, link);
        }
        if (removedGhostDrafts) {
            ModNetwork.broadcastTimelineOverlay(world);
        }
    }

    /**
     * Restores anchors only for the link that findLinkContaining returns for this position, and
     * does nothing when there is none.
     */
    public static void synchronizeExistingCornerAnchorsAt(ServerWorld world, BlockPos position) {
        TimelineData.TimelineLocation location = TimelineData.get(world).findLinkContaining(position, 0);
        if (location != null) {
            synchronizeExistingCornerAnchors(world, location.link);
        }
    }

    /**
     * Each period is handled on its own: past anchors can be restored while the future side is
     * skipped because one of its corners is not loaded.
     */
    private static void synchronizeExistingCornerAnchors(ServerWorld world, TimelineData.TimelineLink link) {
        if (cornersLoaded(world, link.pastMin, link.pastMax)) {
            placeTemporalAnchorCorners(world, link.pastMin, link.pastMax, TimelinePeriod.PAST);
        }
        if (cornersLoaded(world, link.futureMin, link.futureMax)) {
            placeTemporalAnchorCorners(world, link.futureMin, link.futureMax, TimelinePeriod.FUTURE);
        }
    }

    /**
     * Resizes the region whose face lies at wallPos facing direction. It returns false, leaving
     * the world unchanged, when there is no face, no valid resize, or an overlap. In the overlap
     * case the player gets the warning, so player must be non-null whenever a resize can collide.
     */
    public static boolean resizeRegionBoundary(ServerWorld world,
                                               BlockPos wallPos,
                                               Direction direction,
                                               int amount,
                                               ServerPlayerEntity player) {
        TimelineData data = TimelineData.get(world);
        TimelineData.TimelineRegionFace face = data.findRegionFace(wallPos, direction);
        if (face == null) {
            return false;
        }

        TimelineData.TimelineResize resize = data.resizeRegionFace(face, amount);
        if (resize == null) {
            return false;
        }

        if (data.intersectsAnotherRegion(resize.newLink, resize.oldLink)) {
            warnContinuumFracture(player);
            return false;
        }
        // moveTemporalAnchorCorners returns true in every case, so both calls always run and the
        // commit below follows.
        if (moveTemporalAnchorCorners(world, resize.oldLink.pastMin, resize.oldLink.pastMax,
                resize.newLink.pastMin, resize.newLink.pastMax, TimelinePeriod.PAST)
                && moveTemporalAnchorCorners(world, resize.oldLink.futureMin, resize.oldLink.futureMax,
                resize.newLink.futureMin, resize.newLink.futureMax, TimelinePeriod.FUTURE)) {
            // Cube migration runs while TimelineData still holds the old link. applyResize
            // follows, and seed then records the new link.
            TemporalCubeSynchronizer.migrateResizedTimeline(world, resize.oldLink, resize.newLink);
            TimelineSynchronizer.forget(resize.oldLink);
            data.applyResize(resize);
            TimelineSynchronizer.seed(world, resize.newLink);
            ModNetwork.broadcastTimelineOverlay(world);
            return true;
        }
        return false;
    }

    /**
     * Sends the shared fracture message styled red. It is used by both resize paths, and the
     * marker path does not call it when there is no player.
     */
    public static void warnContinuumFracture(ServerPlayerEntity player) {
        player.func_146105_b(new StringTextComponent(CONTINUUM_FRACTURE_WARNING)
                .func_240699_a_(TextFormatting.RED), true);
    }

    /**
     * Removes only anchors of the given period at the old corners, leaving other blocks and
     * anchors of the other period alone, then places anchors at the new corners. A corner that is
     * shared by the old and new boxes is cleared and then set again.
     */
    private static boolean moveTemporalAnchorCorners(ServerWorld world,
                                                     BlockPos oldMin,
                                                     BlockPos oldMax,
                                                     BlockPos newMin,
                                                     BlockPos newMax,
                                                     TimelinePeriod period) {
        Set<BlockPos> oldCorners = cornerPositions(oldMin, oldMax);
        for (BlockPos oldPos : oldCorners) {
            BlockState state = world.func_180495_p(oldPos);
            if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                    && state.func_177229_b(TemporalAnchorBlock.PERIOD) == period) {
                world.func_180501_a(oldPos, Blocks.field_150350_a.func_176223_P(), 3);
            }
        }
        placeTemporalAnchorCorners(world, newMin, newMax, period);
        return true;
    }

    /**
     * A corner whose state already equals the anchor state is left untouched. Any other block
     * there, including an anchor of the other period, is overwritten, because equals compares the
     * full state with PERIOD.
     */
    private static void placeTemporalAnchorCorners(ServerWorld world, BlockPos min, BlockPos max, TimelinePeriod period) {
        BlockState anchor = ModBlocks.TEMPORAL_ANCHOR.get().func_176223_P().func_206870_a(TemporalAnchorBlock.PERIOD, period);
        for (BlockPos corner : cornerPositions(min, max)) {
            if (!world.func_180495_p(corner).equals(anchor)) {
                world.func_180501_a(corner, anchor, 3);
            }
        }
    }

    /**
     * Stops at the first corner that fails func_175667_e.
     */
    private static boolean cornersLoaded(ServerWorld world, BlockPos min, BlockPos max) {
        for (BlockPos corner : cornerPositions(min, max)) {
            if (!world.func_175667_e(corner)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Corners are built from every min/max pick per axis and collected in a set, so flat boxes
     * give fewer corners. For example, min (0,0,0) and max (0,0,5) give 2, a single block gives 1,
     * and a full box gives 8.
     */
    private static Set<BlockPos> cornerPositions(BlockPos min, BlockPos max) {
        Set<BlockPos> corners = new HashSet<>();
        for (int x : new int[]{min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[]{min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[]{min.func_177952_p(), max.func_177952_p()}) {
                    corners.add(new BlockPos(x, y, z));
                }
            }
        }
        return corners;
    }

    /**
     * Same as the six-argument form with no player, so an overlap rejection sends no message.
     */
    public static boolean resizeRegionMarker(ServerWorld world, BlockPos clicked, TimelinePeriod period, Direction direction, int amount) {
        return resizeRegionMarker(world, clicked, period, direction, amount, null);
    }

    /**
     * Moves a marker corner of a linked region together with the matching corner of the paired
     * region. The clicked block must be the marker for period, the resize must not overlap another
     * region, both target spots must be free, and the paired corner must hold the opposite marker.
     * Any failed check returns false before a block is changed.
     */
    public static boolean resizeRegionMarker(ServerWorld world, BlockPos clicked, TimelinePeriod period, Direction direction, int amount, ServerPlayerEntity player) {
        BlockState clickedState = world.func_180495_p(clicked);
        if (clickedState.func_177230_c() != (period == TimelinePeriod.PAST ? ModBlocks.PAST_REGION_MARKER.get() : ModBlocks.FUTURE_REGION_MARKER.get())) {
            return false;
        }

        TimelineData data = TimelineData.get(world);
        TimelineData.TimelineResize resize = data.resizeRegionCorner(clicked, period, direction, amount);
        if (resize == null) {
            return false;
        }

        if (data.intersectsAnotherRegion(resize.newLink, resize.oldLink)) {
            if (player != null) {
                warnContinuumFracture(player);
            }
            return false;
        }

        // correspondingCorner maps the clicked corner onto the paired box. For example, clicked
        // (2,64,5) on a past box from (2,60,1) to (6,64,5), with a future box from (10,60,1) to
        // (14,64,5), gives x 10 (min), y 64 (max) and z 5 (max), so the paired corner is
        // (10,64,5).
        BlockPos otherOld = period == TimelinePeriod.PAST
                ? correspondingCorner(clicked, resize.oldLink.pastMin, resize.oldLink.pastMax, resize.oldLink.futureMin, resize.oldLink.futureMax)
                : correspondingCorner(clicked, resize.oldLink.futureMin, resize.oldLink.futureMax, resize.oldLink.pastMin, resize.oldLink.pastMax);
        BlockPos clickedNew = period == TimelinePeriod.PAST
                ? correspondingCorner(clicked, resize.oldLink.pastMin, resize.oldLink.pastMax, resize.newLink.pastMin, resize.newLink.pastMax)
                : correspondingCorner(clicked, resize.oldLink.futureMin, resize.oldLink.futureMax, resize.newLink.futureMin, resize.newLink.futureMax);
        BlockPos otherNew = period == TimelinePeriod.PAST
                ? correspondingCorner(otherOld, resize.oldLink.futureMin, resize.oldLink.futureMax, resize.newLink.futureMin, resize.newLink.futureMax)
                : correspondingCorner(otherOld, resize.oldLink.pastMin, resize.oldLink.pastMax, resize.newLink.pastMin, resize.newLink.pastMax);

        // Target spots are checked before the paired marker's type; either failure returns false
        // without touching the world.
        if (!canMoveMarker(world, clicked, clickedNew) || !canMoveMarker(world, otherOld, otherNew)) {
            return false;
        }

        BlockState otherState = world.func_180495_p(otherOld);
        if (otherState.func_177230_c() != (period == TimelinePeriod.PAST ? ModBlocks.FUTURE_REGION_MARKER.get() : ModBlocks.PAST_REGION_MARKER.get())) {
            return false;
        }

        // Both old spots are cleared before either new spot is set. That way, a marker whose new
        // spot equals its old one is cleared and then set again instead of being wiped after
        // placement.
        world.func_180501_a(clicked, Blocks.field_150350_a.func_176223_P(), 3);
        world.func_180501_a(otherOld, Blocks.field_150350_a.func_176223_P(), 3);
        world.func_180501_a(clickedNew, clickedState, 3);
        world.func_180501_a(otherNew, otherState, 3);
        // This commits in the same order as resizeRegionBoundary, but the corner markers were
        // moved above, and anchors are not moved here.
        TemporalCubeSynchronizer.migrateResizedTimeline(world, resize.oldLink, resize.newLink);
        TimelineSynchronizer.forget(resize.oldLink);
        data.applyResize(resize);
        TimelineSynchronizer.seed(world, resize.newLink);
        ModNetwork.broadcastTimelineOverlay(world);
        return true;
    }

    /**
     * Removes the whole link found from a corner. When both legacy anchor positions are recorded,
     * only those two anchors are removed. Otherwise every corner of both boxes loses its marker
     * and its anchor of the matching period. Portal pairs are dropped and the overlay is broadcast
     * in both cases.
     */
    public static boolean removeRegionMarker(ServerWorld world, BlockPos clicked, TimelinePeriod period) {
        TimelineData data = TimelineData.get(world);
        TimelineData.TimelineRemoval removal = data.removeRegionAtCorner(clicked, period);
        if (removal == null) {
            return false;
        }

        TimelineSynchronizer.forget(removal.link);
        TimelineMarkerWrenchService.cancelSelectionsReferencingRegion(world, removal.link);
        if (removal.legacyPastAnchor != null && removal.legacyFutureAnchor != null) {
            removeTemporalAnchor(world, removal.legacyPastAnchor, TimelinePeriod.PAST);
            removeTemporalAnchor(world, removal.legacyFutureAnchor, TimelinePeriod.FUTURE);
        } else {
            removeCornerMarkers(world, removal.link.pastMin, removal.link.pastMax, ModBlocks.PAST_REGION_MARKER.get());
            removeCornerMarkers(world, removal.link.futureMin, removal.link.futureMax, ModBlocks.FUTURE_REGION_MARKER.get());
            removeTemporalAnchors(world, removal.link.pastMin, removal.link.pastMax, TimelinePeriod.PAST);
            removeTemporalAnchors(world, removal.link.futureMin, removal.link.futureMax, TimelinePeriod.FUTURE);
        }
        for (UUID pairUuid : removal.timePortalPairs) {
            TimePortalService.removeTimePortalPair(pairUuid);
        }
        ModNetwork.broadcastTimelineOverlay(world);
        return true;
    }

    /**
     * Removes a draft found from one of its anchors and clears its other anchor if that anchor has
     * the same period. The clicked position itself is not cleared here.
     */
    public static boolean removeUnlinkedDraftAtAnchor(ServerWorld world, BlockPos clicked, TimelinePeriod period) {
        TimelineData.TimelineDraft draft = TimelineData.get(world).removeDraftAtAnchor(clicked, period);
        if (draft == null) {
            return false;
        }

        // Picks second when clicked equals first, and first otherwise.
        BlockPos other = draft.first.equals(clicked) ? draft.second : draft.first;
        BlockState state = world.func_180495_p(other);
        if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                && state.func_177229_b(TemporalAnchorBlock.PERIOD) == period) {
            world.func_180501_a(other, Blocks.field_150350_a.func_176223_P(), 3);
        }
        ModNetwork.broadcastTimelineOverlay(world);
        return true;
    }

    /**
     * Removes one half of the link containing position and keeps the other half as a draft. It
     * returns false when there is no removal or no removed period.
     */
    public static boolean removeCurrentRegion(ServerWorld world, BlockPos position) {
        TimelineData data = TimelineData.get(world);
        TimelineData.TimelineRemoval removal = data.removeRegionContaining(position);
        if (removal == null || removal.removedPeriod == null) {
            return false;
        }

        TimelineSynchronizer.forget(removal.link);
        TimelineMarkerWrenchService.cancelSelectionsReferencingRegion(world, removal.link);
        TimelinePeriod removed = removal.removedPeriod;
        // For example, a removed FUTURE gives retained PAST, so the future box corners are cleared
        // and the past box corners become the draft.
        TimelinePeriod retained = removed == TimelinePeriod.PAST ? TimelinePeriod.FUTURE : TimelinePeriod.PAST;
        BlockPos removedMin = removed == TimelinePeriod.PAST ? removal.link.pastMin : removal.link.futureMin;
        BlockPos removedMax = removed == TimelinePeriod.PAST ? removal.link.pastMax : removal.link.futureMax;
        BlockPos retainedMin = retained == TimelinePeriod.PAST ? removal.link.pastMin : removal.link.futureMin;
        BlockPos retainedMax = retained == TimelinePeriod.PAST ? removal.link.pastMax : removal.link.futureMax;

        removeCornerMarkers(world, removedMin, removedMax,
                removed == TimelinePeriod.PAST ? ModBlocks.PAST_REGION_MARKER.get() : ModBlocks.FUTURE_REGION_MARKER.get());
        removeTemporalAnchors(world, removedMin, removedMax, removed);
        data.upsertDraft(retainedMin, retainedMax, retained);
        for (UUID pairUuid : removal.timePortalPairs) {
            TimePortalService.removeTimePortalPair(pairUuid);
        }
        ModNetwork.broadcastTimelineOverlay(world);
        return true;
    }

    /**
     * Uses the same corner enumeration as cornerPositions, written inline. A corner is cleared
     * only when its block is exactly expected.
     */
    private static void removeCornerMarkers(ServerWorld world, BlockPos min, BlockPos max, Block expected) {
        Set<BlockPos> corners = new HashSet<>();
        for (int x : new int[]{min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[]{min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[]{min.func_177952_p(), max.func_177952_p()}) {
                    corners.add(new BlockPos(x, y, z));
                }
            }
        }
        for (BlockPos corner : corners) {
            if (world.func_180495_p(corner).func_177230_c() == expected) {
                world.func_180501_a(corner, Blocks.field_150350_a.func_176223_P(), 3);
            }
        }
    }

    /**
     * A degenerate box visits some corners more than once. The second visit finds the anchor
     * already gone and skips it.
     */
    private static void removeTemporalAnchors(ServerWorld world, BlockPos min, BlockPos max, TimelinePeriod period) {
        for (int x : new int[]{min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[]{min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[]{min.func_177952_p(), max.func_177952_p()}) {
                    BlockPos corner = new BlockPos(x, y, z);
                    BlockState state = world.func_180495_p(corner);
                    if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                            && state.func_177229_b(TemporalAnchorBlock.PERIOD) == period) {
                        world.func_180501_a(corner, Blocks.field_150350_a.func_176223_P(), 3);
                    }
                }
            }
        }
    }

    /**
     * The single-position form, used for the two legacy anchors of a link.
     */
    private static void removeTemporalAnchor(ServerWorld world, BlockPos position, TimelinePeriod period) {
        BlockState state = world.func_180495_p(position);
        if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                && state.func_177229_b(TemporalAnchorBlock.PERIOD) == period) {
            world.func_180501_a(position, Blocks.field_150350_a.func_176223_P(), 3);
        }
    }

    /**
     * Staying in place is always allowed, even though the old spot is occupied by the marker
     * itself. Any other target must pass func_196958_f.
     */
    private static boolean canMoveMarker(ServerWorld world, BlockPos oldPos, BlockPos newPos) {
        return oldPos.equals(newPos) || world.func_180495_p(newPos).func_196958_f();
    }

    /**
     * On each axis, a coordinate equal to the old min maps to the new min, and any other value
     * maps to the new max. A non-corner coordinate therefore lands on the max side.
     */
    private static BlockPos correspondingCorner(BlockPos original, BlockPos oldMin, BlockPos oldMax, BlockPos newMin, BlockPos newMax) {
        return new BlockPos(
                original.func_177958_n() == oldMin.func_177958_n() ? newMin.func_177958_n() : newMax.func_177958_n(),
                original.func_177956_o() == oldMin.func_177956_o() ? newMin.func_177956_o() : newMax.func_177956_o(),
                original.func_177952_p() == oldMin.func_177952_p() ? newMin.func_177952_p() : newMax.func_177952_p()
        );
    }

    private TimelineLinkService() {
    }
}
