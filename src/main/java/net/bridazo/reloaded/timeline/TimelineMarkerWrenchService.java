/*
 * Turns wrench clicks on temporal anchor blocks into timeline regions. It records a player's
 * anchor picks for each period, saves each finished pair as a draft in the world's TimelineData,
 * and links a past box to a future box of the same size through TimelineLinkService. All
 * in-progress state lives under namespaced keys in the server player's persistent data, so a pick
 * survives between clicks. The cancel methods clear that state when the wrench is dropped, when an
 * anchor breaks or when a linked region is removed. A separate blueprint mode stores a fixed past
 * box and a movable future box; while all four of its keys are set, use ignores anchor clicks
 * until the blueprint is moved, placed or cancelled. Public methods that take a plain PlayerEntity
 * return early unless they get a server player and, where a world is passed, a server world.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.autodecay.AutoDecayService;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.registry.ModBlocks;

public final class TimelineMarkerWrenchService {
    /**
     * Hints shown while a blueprint is open. refreshFutureBlueprintPrompt resends whichever one
     * matches the reposition flag.
     */
    private static final String FUTURE_BLUEPRINT_PROMPT = "Future preview: Alt + Scroll to move. "
            + "Right-click air to place. Shift + Right-click cancels.";
    private static final String FUTURE_REPOSITION_PROMPT = "Future reposition: Alt + Scroll to move. "
            + "Right-click air to rebuild. Shift + Right-click cancels.";
    /**
     * Keys for the two anchor picks of each period, stored as packed block positions. A period's
     * pick counts as complete only when both of its keys are present.
     */
    private static final String PAST_FIRST = "portalmodreloaded:past_region_first";
    private static final String PAST_SECOND = "portalmodreloaded:past_region_second";
    private static final String FUTURE_FIRST = "portalmodreloaded:future_region_first";
    private static final String FUTURE_SECOND = "portalmodreloaded:future_region_second";
    /**
     * Holds the name of the period whose complete pick was clicked first when two raw picks are
     * being linked.
     */
    private static final String PENDING_LINK = "portalmodreloaded:region_link_first_period";
    /**
     * Holds the first anchor of a draft chosen as one side of a draft-to-draft link. The draft is
     * looked up again at the second click, so a draft deleted in the meantime is detected.
     */
    private static final String PENDING_FIELD = "portalmodreloaded:pending_temporal_field";
    /**
     * Blueprint corners. hasFutureBlueprint needs all four, so a partly written set counts as no
     * blueprint at all.
     */
    private static final String BLUEPRINT_PAST_MIN = "portalmodreloaded:blueprint_past_min";
    private static final String BLUEPRINT_PAST_MAX = "portalmodreloaded:blueprint_past_max";
    private static final String BLUEPRINT_FUTURE_MIN = "portalmodreloaded:blueprint_future_min";
    private static final String BLUEPRINT_FUTURE_MAX = "portalmodreloaded:blueprint_future_max";
    /**
     * Set only for a reposition blueprint. The old future min lets placeFutureBlueprint find the
     * link being moved even after the movable corners have shifted, and selectionTouchesLink
     * checks it as well.
     */
    private static final String BLUEPRINT_REPOSITION = "portalmodreloaded:blueprint_reposition";
    private static final String BLUEPRINT_OLD_FUTURE_MIN = "portalmodreloaded:blueprint_old_future_min";

    /**
     * Overload that reads the sneaking flag from the player itself.
     */
    public static void use(PlayerEntity player, World world, BlockPos pos, TimelinePeriod period) {
        use(player, world, pos, period, player.func_225608_bj_());
    }

    /**
     * Routes one wrench click on an anchor, and the order of checks matters. An open blueprint
     * swallows the click first. Next come clicks on an existing draft of this period, then corner
     * clicks on linked future boxes, then the refusal of anchors owned elsewhere. Only after all
     * of these does the raw two-anchor pick and its link step run. Worked case: on a fresh pick
     * the clicked anchor is stored as position 2, the next distinct anchor completes the box, and
     * once both periods are complete, two more clicks from opposite periods link them.
     */
    public static void use(
            PlayerEntity player,
            World world,
            BlockPos pos,
            TimelinePeriod period,
            boolean sneaking
    ) {
        // Selection state and world data exist only on the server, so a client-side call does
        // nothing.
        if (!(player instanceof ServerPlayerEntity) || !(world instanceof ServerWorld)) {
            return;
        }

        ServerPlayerEntity serverPlayer = (ServerPlayerEntity)player;
        CompoundNBT data = serverPlayer.getPersistentData();
        // Each period has its own key pair, so past and future picks are kept side by side.
        String firstKey = period == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String secondKey = period == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;
        TimelineData timelineData = TimelineData.get((ServerWorld)world);
        // Null when pos is not an anchor of any saved draft.
        TimelineData.TimelineDraft clickedDraft = timelineData.findDraftAtAnchor(pos);

        // While a blueprint is open, anchor clicks are ignored. The blueprint is placed or
        // cancelled through the other entry points.
        if (hasFutureBlueprint(data)) {
            return;
        }

        // Clicking an anchor of a draft in the wrench's own period acts on that draft instead of
        // starting a new pick.
        if (clickedDraft != null && clickedDraft.period == period) {
            if (sneaking) {
                // Sneak-clicking a past draft opens a future blueprint sized from that draft.
                if (period == TimelinePeriod.PAST) {
                    beginFutureBlueprint(serverPlayer, (ServerWorld)world, data, clickedDraft);
                    return;
                }

                // Reached only for a future draft, so the draft flips to the past period. This
                // happens only while both anchor blocks still stand; otherwise nothing changes and
                // no message is sent.
                if (world.func_180495_p(clickedDraft.first).func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
                        && world.func_180495_p(clickedDraft.second).func_177230_c()
                                == ModBlocks.TEMPORAL_ANCHOR.get()) {
                    TimelinePeriod target = other(period);
                    // The period property of the block state is changed on both anchors, so the
                    // blocks and the saved draft agree on the new period.
                    world.func_180501_a(
                            clickedDraft.first,
                            world.func_180495_p(clickedDraft.first).func_206870_a(
                                    TemporalAnchorBlock.PERIOD,
                                    target
                            ),
                            3
                    );
                    world.func_180501_a(
                            clickedDraft.second,
                            world.func_180495_p(clickedDraft.second).func_206870_a(
                                    TemporalAnchorBlock.PERIOD,
                                    target
                            ),
                            3
                    );
                    // The draft and any stored pick that matches it move to the target period
                    // together. The pending link is dropped because it named the old period.
                    timelineData.switchDraft(clickedDraft, target);
                    moveSelection(
                            data,
                            period,
                            target,
                            clickedDraft.first,
                            clickedDraft.second
                    );
                    data.func_82580_o(PENDING_LINK);
                    status(serverPlayer, "Both anchors are now a " + target.getDisplayName()
                            + " timeline bounding box.");
                    // Clients are told of the change so the region overlay redraws.
                    ModNetwork.broadcastTimelineOverlay((ServerWorld)world);
                    WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
                }
                return;
            }

            // A plain click on a past draft that no saved link contains also opens a blueprint,
            // instead of starting a draft-to-draft link.
            if (period == TimelinePeriod.PAST
                    && timelineData.findLinkContaining(pos, 0) == null) {
                beginFutureBlueprint(serverPlayer, (ServerWorld)world, data, clickedDraft);
                return;
            }

            // What remains is a future draft, or a past draft already inside a link; both go
            // through two-click draft linking.
            linkCompletedField(serverPlayer, (ServerWorld)world, data, clickedDraft, pos);
            return;
        }

        // Clicks that hit no draft of this period are checked against the saved links next.
        TimelineData.TimelineLocation existing =
                timelineData.findLinkContaining(pos, 0);
        // Sneak-clicking a corner of a link's future box reopens that box as a movable blueprint.
        // isCorner accepts any of the eight corners, not just min and max.
        if (sneaking && period == TimelinePeriod.FUTURE && existing != null
                && isCorner(pos, existing.link.futureMin, existing.link.futureMax)) {
            beginFutureRepositionBlueprint(serverPlayer, (ServerWorld)world, data, existing.link);
            return;
        }

        // A plain click on one of those corners selects the link for Auto Decay.
        if (period == TimelinePeriod.FUTURE && existing != null
                && isCorner(pos, existing.link.futureMin, existing.link.futureMax)) {
            AutoDecayService.rememberTarget(serverPlayer, existing.link);
            status(serverPlayer, "Future timeline selected for Auto Decay.");
            WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
            return;
        }

        // An anchor already used by a draft, or sitting on a corner of a link, cannot start a new
        // pick.
        if (isAssignedTimelineAnchor(timelineData, pos)) {
            rejectAssignedAnchor(serverPlayer, world, pos);
            return;
        }

        // No pick yet for this period, so the click becomes position 2. A setFirst call or a later
        // click then supplies position 1.
        if (!data.func_74764_b(firstKey) && !data.func_74764_b(secondKey)) {
            data.func_74772_a(secondKey, pos.func_218275_a());
            data.func_82580_o(PENDING_LINK);
            status(serverPlayer, "Timeline Position 2 Set: " + coordinates(pos)
                    + ". Select the other anchor for Position 1.");
            WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
            return;
        }

        // Only position 2 is stored, so this click becomes position 1. A repeat click on the same
        // anchor is ignored without a message.
        if (!data.func_74764_b(firstKey)) {
            BlockPos second = BlockPos.func_218283_e(data.func_74763_f(secondKey));
            if (second.equals(pos)) return;

            completeSelection(serverPlayer, (ServerWorld)world, data, period, pos, second);
            return;
        }

        // Only position 1 is stored, as setFirst leaves it, so this click becomes position 2.
        if (!data.func_74764_b(secondKey)) {
            BlockPos first = BlockPos.func_218283_e(data.func_74763_f(firstKey));
            if (first.equals(pos)) return;

            completeSelection(serverPlayer, (ServerWorld)world, data, period, first, pos);
            return;
        }

        // This period's pick is complete, so linking waits until the other period's pick is
        // complete too.
        if (!hasCompleteSelection(data, other(period))) {
            status(serverPlayer, "Set the two " + other(period).getDisplayName()
                    + " anchors next.");
            return;
        }

        // The first link click records this period; the next link click must come from the other
        // period.
        if (!data.func_74764_b(PENDING_LINK)) {
            data.func_74778_a(PENDING_LINK, period.func_176610_l());
            status(serverPlayer, period.getDisplayName()
                    + " timeline selected. Right-click the other timeline to link it.");
            WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
            return;
        }

        // Clicking the same period twice leaves the pending link in place and does nothing.
        TimelinePeriod firstPeriod = TimelinePeriod.fromString(data.func_74779_i(PENDING_LINK));
        if (firstPeriod == period) return;

        BlockPos pastFirst = position(data, PAST_FIRST);
        BlockPos pastSecond = position(data, PAST_SECOND);
        BlockPos futureFirst = position(data, FUTURE_FIRST);
        BlockPos futureSecond = position(data, FUTURE_SECOND);
        // Both periods' keys were confirmed above, so all four reads find stored positions.
        TimelineData.TimelineLink proposed = TimelineData.TimelineLink.fromCorners(
                pastFirst, pastSecond, futureFirst, futureSecond);

        // A size mismatch drops the pending link but keeps both picks, so the player can re-pick
        // one side and try again.
        if (!proposed.hasMatchingDimensions()) {
            data.func_82580_o(PENDING_LINK);
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(pos));
            return;
        }

        // Overlap with any existing region is refused. The null excludes no link, unlike the
        // reposition path in placeFutureBlueprint.
        if (TimelineData.get((ServerWorld)world).intersectsAnotherRegion(proposed, null)) {
            data.func_82580_o(PENDING_LINK);
            TimelineLinkService.warnContinuumFracture(serverPlayer);
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(pos));
            return;
        }

        TimelineLinkService.linkRegions(
                (ServerWorld)world,
                pastFirst,
                pastSecond,
                futureFirst,
                futureSecond
        );
        // Only the pending markers are cleared here; the four pick keys stay stored.
        data.func_82580_o(PENDING_LINK);
        data.func_82580_o(PENDING_FIELD);
        status(serverPlayer, "Present and Future timelines linked.");
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
    }

    /**
     * Sets position 1 explicitly. If only position 2 is stored, a different anchor completes the
     * box. If only position 1 is stored, this anchor is taken as position 2. Otherwise this
     * period's picks and both pending markers are reset, and this anchor becomes the only stored
     * position 1.
     */
    public static void setFirst(
            PlayerEntity player,
            World world,
            BlockPos pos,
            TimelinePeriod period
    ) {
        if (!(player instanceof ServerPlayerEntity) || !(world instanceof ServerWorld)) {
            return;
        }

        ServerPlayerEntity serverPlayer = (ServerPlayerEntity)player;
        CompoundNBT data = serverPlayer.getPersistentData();
        String firstKey = period == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String secondKey = period == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;

        // Owned anchors are refused before any stored pick is touched.
        if (isAssignedTimelineAnchor(TimelineData.get((ServerWorld)world), pos)) {
            rejectAssignedAnchor(serverPlayer, world, pos);
            return;
        }

        if (!data.func_74764_b(firstKey) && data.func_74764_b(secondKey)) {
            BlockPos second = BlockPos.func_218283_e(data.func_74763_f(secondKey));
            if (!second.equals(pos)) {
                completeSelection(serverPlayer, (ServerWorld)world, data, period, pos, second);
            }
            return;
        }

        if (data.func_74764_b(firstKey) && !data.func_74764_b(secondKey)) {
            BlockPos first = BlockPos.func_218283_e(data.func_74763_f(firstKey));
            if (!first.equals(pos)) {
                completeSelection(serverPlayer, (ServerWorld)world, data, period, first, pos);
            }
            return;
        }

        data.func_82580_o(firstKey);
        data.func_82580_o(secondKey);
        data.func_82580_o(PENDING_LINK);
        data.func_82580_o(PENDING_FIELD);
        data.func_74772_a(firstKey, pos.func_218275_a());
        status(serverPlayer, "Timeline Position 1 Set: " + coordinates(pos));
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(pos));
    }

    /**
     * Stores both corners under the period's keys, saves them as a draft through upsertDraft, and
     * redraws the overlays. Both anchors are checked again because a stored pick may have become
     * part of a draft or link since it was taken. The refusal sound plays at the second position
     * whichever anchor caused it.
     */
    private static void completeSelection(
            ServerPlayerEntity player,
            ServerWorld world,
            CompoundNBT data,
            TimelinePeriod period,
            BlockPos first,
            BlockPos second
    ) {
        TimelineData timelineData = TimelineData.get(world);
        if (isAssignedTimelineAnchor(timelineData, first) || isAssignedTimelineAnchor(timelineData, second)) {
            rejectAssignedAnchor(player, world, second);
            return;
        }

        String firstKey = period == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String secondKey = period == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;
        data.func_74772_a(firstKey, first.func_218275_a());
        data.func_74772_a(secondKey, second.func_218275_a());
        // A new box makes any pending link built on the earlier one invalid.
        data.func_82580_o(PENDING_LINK);
        timelineData.upsertDraft(first, second, period);
        status(player, period.getDisplayName() + " timeline bounding box set.");
        ModNetwork.broadcastTimelineOverlay(world);
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(second));
    }

    /**
     * True when position is either anchor of a draft, or any corner of the past or future box of a
     * saved link.
     */
    private static boolean isAssignedTimelineAnchor(
            TimelineData timelineData,
            BlockPos position
    ) {
        if (timelineData.findDraftAtAnchor(position) != null) {
            return true;
        }
        // Linear scan over every link, so the cost grows with the number of links.
        for (TimelineData.TimelineLink link : timelineData.getLinks()) {
            if (isCorner(position, link.pastMin, link.pastMax)
                    || isCorner(position, link.futureMin, link.futureMax)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each axis must equal that axis of min or of max, so only the eight corners match. Example:
     * with min (0,0,0) and max (4,2,4), (4,0,4) is a corner, but (4,1,4) is not because its y
     * matches neither 0 nor 2.
     */
    private static boolean isCorner(BlockPos position, BlockPos min, BlockPos max) {
        return (position.func_177958_n() == min.func_177958_n() || position.func_177958_n() == max.func_177958_n())
                && (position.func_177956_o() == min.func_177956_o() || position.func_177956_o() == max.func_177956_o())
                && (position.func_177952_p() == min.func_177952_p() || position.func_177952_p() == max.func_177952_p());
    }

    /**
     * Shared refusal: a status message plus the fail sound at the given position.
     */
    private static void rejectAssignedAnchor(
            ServerPlayerEntity player,
            World world,
            BlockPos position
    ) {
        status(player, "That Temporal Anchor already belongs to a timeline.");
        WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(position));
    }

    /**
     * Clears every pick, pending marker and blueprint key for the player, and tells the client to
     * drop its blueprint preview. When no selection exists it does nothing, not even a message.
     */
    public static void cancelSelection(PlayerEntity player, World world) {
        if (!(player instanceof ServerPlayerEntity) || !(world instanceof ServerWorld)) {
            return;
        }

        CompoundNBT data = ((ServerPlayerEntity)player).getPersistentData();
        if (!hasSelection(data)) return;

        data.func_82580_o(PAST_FIRST);
        data.func_82580_o(PAST_SECOND);
        data.func_82580_o(FUTURE_FIRST);
        data.func_82580_o(FUTURE_SECOND);
        data.func_82580_o(PENDING_LINK);
        data.func_82580_o(PENDING_FIELD);
        // A null message here because the cancel text is sent on the next step.
        clearFutureBlueprint((ServerPlayerEntity)player, data, null);
        status((ServerPlayerEntity)player, "Temporal field selection cancelled.");
    }

    /**
     * Cancels any selection once the held item checked here is no longer a WrenchItem.
     */
    public static void cancelIfWrenchIsNoLongerHeld(ServerPlayerEntity player) {
        CompoundNBT data = player.getPersistentData();
        if (hasSelection(data) && !(player.func_184614_ca().func_77973_b() instanceof WrenchItem)) {
            cancelSelection(player, player.field_70170_p);
        }
    }

    /**
     * Cancels the whole selection if the broken anchor was one of the four picks, an anchor of the
     * pending draft, or a corner of an open blueprint's past or future box. The checks run in that
     * order and stop at the first match.
     */
    public static void cancelSelectionReferencingAnchor(
            ServerPlayerEntity player,
            ServerWorld world,
            BlockPos brokenAnchor
    ) {
        CompoundNBT data = player.getPersistentData();
        if (!hasSelection(data)) return;

        if (isSelectedPosition(data, PAST_FIRST, brokenAnchor)
                || isSelectedPosition(data, PAST_SECOND, brokenAnchor)
                || isSelectedPosition(data, FUTURE_FIRST, brokenAnchor)
                || isSelectedPosition(data, FUTURE_SECOND, brokenAnchor)) {
            cancelSelection(player, world);
            return;
        }

        // The pending draft is found again from its stored first anchor. If it is already gone,
        // this step cancels nothing.
        if (data.func_74764_b(PENDING_FIELD)) {
            TimelineData.TimelineDraft draft = TimelineData.get(world).findDraftAtAnchor(
                    BlockPos.func_218283_e(data.func_74763_f(PENDING_FIELD))
            );
            if (draft != null
                    && (draft.first.equals(brokenAnchor) || draft.second.equals(brokenAnchor))) {
                cancelSelection(player, world);
                return;
            }
        }

        // Blueprint boxes are matched by corner, since their individual anchors are not stored.
        if (hasFutureBlueprint(data)) {
            BlockPos pastMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MIN));
            BlockPos pastMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MAX));
            BlockPos futureMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MIN));
            BlockPos futureMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MAX));
            if (isCorner(brokenAnchor, pastMin, pastMax)
                    || isCorner(brokenAnchor, futureMin, futureMax)) {
                cancelSelection(player, world);
            }
        }
    }

    /**
     * For every player in this world, cancels any selection that has a stored position inside the
     * given link's past or future box.
     */
    public static void cancelSelectionsReferencingRegion(
            ServerWorld world,
            TimelineData.TimelineLink link
    ) {
        for (ServerPlayerEntity player : world.func_217369_A()) {
            CompoundNBT data = player.getPersistentData();
            if (hasSelection(data) && selectionTouchesLink(data, link)) {
                cancelSelection(player, world);
            }
        }
    }

    /**
     * Any stored position key counts, including the blueprint corners and the old future min. Keys
     * absent from the data are skipped.
     */
    private static boolean selectionTouchesLink(
            CompoundNBT data,
            TimelineData.TimelineLink link
    ) {
        String[] keys = new String[] {
                PAST_FIRST,
                PAST_SECOND,
                FUTURE_FIRST,
                FUTURE_SECOND,
                PENDING_FIELD,
                BLUEPRINT_PAST_MIN,
                BLUEPRINT_PAST_MAX,
                BLUEPRINT_FUTURE_MIN,
                BLUEPRINT_FUTURE_MAX,
                BLUEPRINT_OLD_FUTURE_MIN
        };
        for (String key : keys) {
            if (data.func_74764_b(key)) {
                BlockPos position = BlockPos.func_218283_e(data.func_74763_f(key));
                if (link.containsPast(position) || link.containsFuture(position)) return true;
            }
        }
        return false;
    }

    /**
     * Any single pick, pending marker or full blueprint counts as a selection; a blueprint with
     * some keys missing does not.
     */
    private static boolean hasSelection(CompoundNBT data) {
        return data.func_74764_b(PAST_FIRST) || data.func_74764_b(PAST_SECOND)
                || data.func_74764_b(FUTURE_FIRST) || data.func_74764_b(FUTURE_SECOND)
                || data.func_74764_b(PENDING_LINK) || data.func_74764_b(PENDING_FIELD)
                || hasFutureBlueprint(data);
    }

    /**
     * False when the key is absent, so an unset pick never matches.
     */
    private static boolean isSelectedPosition(
            CompoundNBT data,
            String key,
            BlockPos position
    ) {
        return data.func_74764_b(key) && BlockPos.func_218283_e(data.func_74763_f(key)).equals(position);
    }

    /**
     * Moves both future corners by the same direction and amount, stores them and resends the
     * preview. The past box stays put, so the two sizes keep matching.
     */
    public static void moveFutureBlueprint(
            ServerPlayerEntity player,
            Direction direction,
            int amount
    ) {
        CompoundNBT data = player.getPersistentData();
        if (!hasFutureBlueprint(data)) return;

        BlockPos pastMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MIN));
        BlockPos pastMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MAX));
        BlockPos futureMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MIN))
                .func_177967_a(direction, amount);
        BlockPos futureMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MAX))
                .func_177967_a(direction, amount);
        data.func_74772_a(BLUEPRINT_FUTURE_MIN, futureMin.func_218275_a());
        data.func_74772_a(BLUEPRINT_FUTURE_MAX, futureMax.func_218275_a());
        ModNetwork.sendFutureBlueprint(player, futureMin, futureMax);
    }

    /**
     * Opens a new blueprint whose future box has the past draft's extent and the same base y, with
     * an 8-block offset from the past box on the side the player faces. Sizes are max minus min,
     * so a box five blocks wide has size 4. Example facing EAST with past x 0..4: the future min x
     * is 4 + 8 = 12 and the max x is 16.
     */
    private static void beginFutureBlueprint(
            ServerPlayerEntity player,
            ServerWorld world,
            CompoundNBT data,
            TimelineData.TimelineDraft past
    ) {
        int sizeX = past.max.func_177958_n() - past.min.func_177958_n();
        int sizeY = past.max.func_177956_o() - past.min.func_177956_o();
        int sizeZ = past.max.func_177952_p() - past.min.func_177952_p();
        // Start the preview 8 blocks beyond the past field, in the direction the player faces
        BlockPos initialMin;
        switch (player.func_174811_aO()) {
            case EAST:
                initialMin = new BlockPos(
                        past.max.func_177958_n() + 8,
                        past.min.func_177956_o(),
                        past.min.func_177952_p()
                );
                break;
            // Facing WEST, the box is shifted by its own size as well, so its max x lands at past
            // min x minus 8.
            case WEST:
                initialMin = new BlockPos(
                        past.min.func_177958_n() - sizeX - 8,
                        past.min.func_177956_o(),
                        past.min.func_177952_p()
                );
                break;
            case SOUTH:
                initialMin = new BlockPos(
                        past.min.func_177958_n(),
                        past.min.func_177956_o(),
                        past.max.func_177952_p() + 8
                );
                break;
            // Any facing not listed, north included, places the box on the negative-z side, with
            // its max z at past min z minus 8.
            default:
                initialMin = new BlockPos(
                        past.min.func_177958_n(),
                        past.min.func_177956_o(),
                        past.min.func_177952_p() - sizeZ - 8
                );
                break;
        }
        // Adding the size back gives a box with exactly the past draft's extent.
        BlockPos initialMax = initialMin.func_177982_a(sizeX, sizeY, sizeZ);

        // The draft's min and max are stored rather than its two anchors, so the blueprint always
        // works with min/max corners.
        data.func_74772_a(BLUEPRINT_PAST_MIN, past.min.func_218275_a());
        data.func_74772_a(BLUEPRINT_PAST_MAX, past.max.func_218275_a());
        data.func_74772_a(BLUEPRINT_FUTURE_MIN, initialMin.func_218275_a());
        data.func_74772_a(BLUEPRINT_FUTURE_MAX, initialMax.func_218275_a());
        ModNetwork.sendFutureBlueprint(player, initialMin, initialMax);
        status(player, FUTURE_BLUEPRINT_PROMPT);
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(past.first));
    }

    /**
     * Opens a blueprint that starts at a link's current future box. The old future min is stored
     * apart from the movable min so the original link can still be found at place time.
     */
    private static void beginFutureRepositionBlueprint(
            ServerPlayerEntity player,
            ServerWorld world,
            CompoundNBT data,
            TimelineData.TimelineLink link
    ) {
        data.func_74772_a(BLUEPRINT_PAST_MIN, link.pastMin.func_218275_a());
        data.func_74772_a(BLUEPRINT_PAST_MAX, link.pastMax.func_218275_a());
        data.func_74772_a(BLUEPRINT_FUTURE_MIN, link.futureMin.func_218275_a());
        data.func_74772_a(BLUEPRINT_FUTURE_MAX, link.futureMax.func_218275_a());
        data.func_74772_a(BLUEPRINT_OLD_FUTURE_MIN, link.futureMin.func_218275_a());
        data.func_74757_a(BLUEPRINT_REPOSITION, true);
        ModNetwork.sendFutureBlueprint(player, link.futureMin, link.futureMax);
        status(player, FUTURE_REPOSITION_PROMPT);
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(link.futureMin));
    }

    /**
     * Commits the open blueprint. For a reposition it finds the old link from the stored old
     * future min; if that link is gone, the blueprint is placed as a new link instead. On overlap
     * the blueprint stays open, so the player can move it and try again.
     */
    public static void placeFutureBlueprint(ServerPlayerEntity player, ServerWorld world) {
        CompoundNBT data = player.getPersistentData();
        if (!hasFutureBlueprint(data)) return;

        BlockPos pastMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MIN));
        BlockPos pastMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_PAST_MAX));
        BlockPos futureMin = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MIN));
        BlockPos futureMax = BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_FUTURE_MAX));
        TimelineData.TimelineLink proposed = TimelineData.TimelineLink.fromCorners(
                pastMin,
                pastMax,
                futureMin,
                futureMax
        );
        TimelineData.TimelineLink oldLink = null;
        // Without the reposition flag, oldLink stays null and a new link is created.
        if (data.func_74767_n(BLUEPRINT_REPOSITION)) {
            TimelineData.TimelineLocation oldLocation = TimelineData.get(world).findLinkContaining(
                    BlockPos.func_218283_e(data.func_74763_f(BLUEPRINT_OLD_FUTURE_MIN)),
                    0
            );
            if (oldLocation != null) oldLink = oldLocation.link;
        }

        // The old link is excluded so that a future box moved by a few blocks is not refused for
        // overlapping its own earlier spot.
        if (TimelineData.get(world).intersectsAnotherRegion(proposed, oldLink)) {
            TimelineLinkService.warnContinuumFracture(player);
            WrenchItem.playFailSound(
                    player,
                    world,
                    Vector3d.func_237489_a_(player.func_233580_cy_())
            );
            return;
        }

        if (oldLink != null) {
            TimelineLinkService.repositionFutureRegionAndCopy(
                    world,
                    oldLink,
                    futureMin,
                    futureMax
            );
        } else {
            TimelineLinkService.linkRegionsAndCopy(
                    world,
                    pastMin,
                    pastMax,
                    futureMin,
                    futureMax
            );
        }
        // Blueprint state is cleared only after a successful placement.
        clearFutureBlueprint(player, data, null);
        data.func_82580_o(PENDING_FIELD);
        data.func_82580_o(PENDING_LINK);
        status(
                player,
                oldLink != null
                        ? "Future timeline rebuilt and linked."
                        : "Future timeline created and linked."
        );
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(futureMin));
    }
    /**
     * False for any non-server player, since the data is read from the server-side player.
     */
    public static boolean hasFutureBlueprint(PlayerEntity player) {
    return player instanceof ServerPlayerEntity && hasFutureBlueprint(player.getPersistentData());
    }

   public static boolean hasActiveSelection(PlayerEntity player) {
    return player instanceof ServerPlayerEntity && hasSelection(player.getPersistentData());
}
   /**
    * Resends the matching hint only when the counter read here is a multiple of 20, which
    * throttles the message while still keeping it showing.
    */
   public static void refreshFutureBlueprintPrompt(ServerPlayerEntity player) {
    if (hasFutureBlueprint(player) && player.field_70173_aa % 20 == 0) {
        status( 
                player,
                player.getPersistentData().func_74767_n(BLUEPRINT_REPOSITION)
                        ? FUTURE_REPOSITION_PROMPT
                        : FUTURE_BLUEPRINT_PROMPT
        );
    }
  }

    /**
     * All four corner keys must be present; the reposition keys are not required.
     */
    private static boolean hasFutureBlueprint(CompoundNBT data) {
        return data.func_74764_b(BLUEPRINT_PAST_MIN) && data.func_74764_b(BLUEPRINT_PAST_MAX)
                && data.func_74764_b(BLUEPRINT_FUTURE_MIN) && data.func_74764_b(BLUEPRINT_FUTURE_MAX);
    }

    /**
     * Removes all six blueprint keys and tells the client to drop the preview. A null message
     * skips the status text.
     */
    private static void clearFutureBlueprint(
            ServerPlayerEntity player,
            CompoundNBT data,
            String message
    ) {
        data.func_82580_o(BLUEPRINT_PAST_MIN);
        data.func_82580_o(BLUEPRINT_PAST_MAX);
        data.func_82580_o(BLUEPRINT_FUTURE_MIN);
        data.func_82580_o(BLUEPRINT_FUTURE_MAX);
        data.func_82580_o(BLUEPRINT_REPOSITION);
        data.func_82580_o(BLUEPRINT_OLD_FUTURE_MIN);
        ModNetwork.clearFutureBlueprint(player);
        if (message != null) status(player, message);
    }

    /**
     * Two-click linking of saved drafts. The first click stores the clicked draft's first anchor.
     * The second click looks that draft up again, then cancels on the same draft, refuses on the
     * same period, a size mismatch or an overlap, or else links the past and future drafts. A
     * same-period refusal keeps the stored draft so a further click can complete it; the other
     * failures clear it.
     */
    private static void linkCompletedField(
            ServerPlayerEntity player,
            ServerWorld world,
            CompoundNBT data,
            TimelineData.TimelineDraft clicked,
            BlockPos clickedPos
    ) {
        TimelineData timeline = TimelineData.get(world);
        if (!data.func_74764_b(PENDING_FIELD)) {
            data.func_74772_a(PENDING_FIELD, clicked.first.func_218275_a());
            status(player, "Temporal field selected. Right-click the opposite field to link.");
            WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(clickedPos));
            return;
        }

        TimelineData.TimelineDraft first = timeline.findDraftAtAnchor(
                BlockPos.func_218283_e(data.func_74763_f(PENDING_FIELD))
        );
        if (first == null) {
            data.func_82580_o(PENDING_FIELD);
            status(player, "The selected temporal field no longer exists.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(clickedPos));
            return;
        }
        // Clicking the already selected draft again turns the selection off without a sound.
        if (first == clicked) {
            data.func_82580_o(PENDING_FIELD);
            status(player, "Temporal field link selection cancelled.");
            return;
        }
        if (first.period == clicked.period) {
            status(player, "Choose the opposite Present/Future field to link.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(clickedPos));
            return;
        }

        // The periods differ here, so one draft is past and the other future, whichever was
        // clicked first.
        TimelineData.TimelineDraft past =
                first.period == TimelinePeriod.PAST ? first : clicked;
        TimelineData.TimelineDraft future =
                first.period == TimelinePeriod.FUTURE ? first : clicked;
        TimelineData.TimelineLink proposed = TimelineData.TimelineLink.fromCorners(
                past.first,
                past.second,
                future.first,
                future.second
        );
        if (!proposed.hasMatchingDimensions()) {
            data.func_82580_o(PENDING_FIELD);
            status(player, "Temporal fields must have matching sizes before they can link.");
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(clickedPos));
            return;
        }
        if (timeline.intersectsAnotherRegion(proposed, null)) {
            data.func_82580_o(PENDING_FIELD);
            TimelineLinkService.warnContinuumFracture(player);
            WrenchItem.playFailSound(player, world, Vector3d.func_237489_a_(clickedPos));
            return;
        }

        TimelineLinkService.linkRegions(
                world,
                past.first,
                past.second,
                future.first,
                future.second
        );
        // Both markers are cleared, so a half-finished raw-pick link is dropped as well.
        data.func_82580_o(PENDING_FIELD);
        data.func_82580_o(PENDING_LINK);
        status(player, "Present and Future temporal fields linked.");
        WrenchItem.playUseSound(player, world, Vector3d.func_237489_a_(clickedPos));
    }

    /**
     * True only when both anchors of that period's pick are stored.
     */
    private static boolean hasCompleteSelection(
            CompoundNBT data,
            TimelinePeriod period
    ) {
        return data.func_74764_b(period == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST)
                && data.func_74764_b(period == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND);
    }

    /**
     * Maps PAST to FUTURE and every other value to PAST.
     */
    private static TimelinePeriod other(TimelinePeriod period) {
        return period == TimelinePeriod.PAST ? TimelinePeriod.FUTURE : TimelinePeriod.PAST;
    }

    /**
     * Used only after hasCompleteSelection has confirmed both periods' keys.
     */
    private static BlockPos position(CompoundNBT data, String key) {
        return BlockPos.func_218283_e(data.func_74763_f(key));
    }

    /**
     * Moves a stored pick to the other period's keys only when it matches the switched draft's
     * anchors exactly and in the same order; otherwise the picks are left alone. If the target
     * keys are already set, they are overwritten.
     */
    private static void moveSelection(
            CompoundNBT data,
            TimelinePeriod from,
            TimelinePeriod to,
            BlockPos first,
            BlockPos second
    ) {
        String fromFirst = from == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String fromSecond = from == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;
        String toFirst = to == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String toSecond = to == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;
        if (data.func_74764_b(fromFirst) && data.func_74764_b(fromSecond)
                && BlockPos.func_218283_e(data.func_74763_f(fromFirst)).equals(first)
                && BlockPos.func_218283_e(data.func_74763_f(fromSecond)).equals(second)) {
            data.func_82580_o(fromFirst);
            data.func_82580_o(fromSecond);
            data.func_74772_a(toFirst, first.func_218275_a());
            data.func_74772_a(toSecond, second.func_218275_a());
        }
    }

    /**
     * Writes both corners for a period with no checks or side effects.
     */
    private static void setSelection(
            CompoundNBT data,
            TimelinePeriod period,
            BlockPos first,
            BlockPos second
    ) {
        String firstKey = period == TimelinePeriod.PAST ? PAST_FIRST : FUTURE_FIRST;
        String secondKey = period == TimelinePeriod.PAST ? PAST_SECOND : FUTURE_SECOND;
        data.func_74772_a(firstKey, first.func_218275_a());
        data.func_74772_a(secondKey, second.func_218275_a());
    }

    /**
     * Formats a position as x, y, z for status messages.
     */
    private static String coordinates(BlockPos pos) {
        return pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p();
    }

    /**
     * Every message to the player goes through here with the same display flag.
     */
    private static void status(ServerPlayerEntity player, String text) {
        player.func_146105_b(new StringTextComponent(text), true);
    }

    /**
     * Holds only static methods and cannot be instantiated.
     */
    private TimelineMarkerWrenchService() {}
}
