/*
 * Stores, in one saved-data object, timeline links between a past box and a future box, unfinished
 * single-period region drafts, time-portal pairs, cube-dropper pairs and two older maps of anchor
 * and surface positions. Each mutating method changes these in-memory collections and then calls
 * func_76185_a; func_76184_a rebuilds everything from NBT and func_189551_b writes it back under
 * the same keys. Portals are matched to links by their four bounds and dropper pairs by the string
 * from stableKey, so resizing or removing a region also rewrites or drops those entries. Older
 * anchor pairs have no stored box; a 17-block cube is rebuilt around them by getLinks and the
 * removal paths.
 */
package net.bridazo.reloaded.timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.bridazo.reloaded.registry.ModBlocks;

public final class TimelineData extends WorldSavedData {
    /**
     * Used both as the name given to super and as the storage key in get, so the two must stay the
     * same string.
     */
    private static final String ID = "portalmodreloaded_timeline";
    /**
     * Written to timePortalFormatVersion whenever a portal is registered or old portals are
     * discarded; stored data with a lower number has its portals dropped by
     * discardPreOrientationFixPortals.
     */
    private static final int TIME_PORTAL_FORMAT_ORIENTATION_FIXED = 2;

    /**
     * Maps a past anchor position to its future anchor position, both in the packed long form.
     * Only the past side is a key, so looking up a future anchor has to scan the values.
     */
    private final Map<Long, Long> legacyAnchorLinks = new HashMap<>();
    /**
     * Linked regions in insertion order; linkRegions removes any link with equal bounds first, so
     * two entries never share the same four bounds through that path.
     */
    private final List<TimelineLink> regionLinks = new ArrayList<>();
    /**
     * Drafts are single boxes tagged with one period that are not yet part of a link.
     */
    private final List<TimelineDraft> regionDrafts = new ArrayList<>();
    /**
     * Portal pair id to the link it was created for. These links are separate objects after a
     * reload, so they are always compared with sameBounds, never by reference.
     */
    private final Map<UUID, TimelineLink> timePortalLinks = new HashMap<>();
    /**
     * Each entry names its timeline by stableKey, not by holding the link, which is why resizes
     * rewrite the key.
     */
    private final List<CubeDropperLink> cubeDropperLinks = new ArrayList<>();
    /**
     * Filled by linkSurfaces in both directions, so each surface position appears once as a key
     * pointing at its partner.
     */
    private final Map<Long, Long> legacySurfaceDestinations = new HashMap<>();
    /**
     * Read from and written to the "time_portal_format" key; compared against
     * TIME_PORTAL_FORMAT_ORIENTATION_FIXED.
     */
    private int timePortalFormatVersion;

    public TimelineData() {
        super(ID);
    }

    /**
     * Whatever level is passed, the lookup runs on the level the code calls overworld, taken from
     * the server with World.field_234918_g_, so callers in every dimension share one instance.
     * TimelineData::new supplies an empty one when nothing is stored under ID.
     */
    public static TimelineData get(ServerWorld level) {
        ServerWorld overworld = level.func_73046_m().func_71218_a(World.field_234918_g_);
        return overworld.func_217481_x().func_215752_a(TimelineData::new, ID);
    }

    /**
     * Drops every existing pair that mentions either anchor, as key or value, before adding the
     * new one, so a position is never left in two legacy pairs. The returned link is built the
     * same way as in getLinks: anchors at (0,64,0) and (100,64,0) give a past box
     * (-8,56,-8)..(8,72,8) and a future box (92,56,-8)..(108,72,8).
     */
    public TimelineLink linkAnchors(BlockPos pastAnchor, BlockPos futureAnchor) {
        removeAnchorReferences(pastAnchor);
        removeAnchorReferences(futureAnchor);
        legacyAnchorLinks.put(pastAnchor.func_218275_a(), futureAnchor.func_218275_a());
        func_76185_a();
        return TimelineLink.aroundLegacyAnchor(pastAnchor, futureAnchor, 8);
    }

    /**
     * Corners may arrive in any order because TimelineLink sorts them into min and max. The
     * dimension check throws before any state changes, so a rejected call leaves everything as it
     * was. Past (0,0,0)..(3,2,1) and future (10,0,0)..(13,2,1) are both 4x3x2 and pass. A link
     * with identical bounds is replaced, and the drafts with exactly these boxes are removed
     * because they are now linked.
     */
    public TimelineLink linkRegions(BlockPos pastA, BlockPos pastB, BlockPos futureA, BlockPos futureB) {
        TimelineLink link = TimelineLink.fromCorners(pastA, pastB, futureA, futureB);
        if (!link.hasMatchingDimensions()) {
            throw new IllegalArgumentException("Past and Future regions must have matching dimensions");
        }
        regionLinks.removeIf(existing -> existing.sameBounds(link));
        regionLinks.add(link);
        removeDraft(pastA, pastB, TimelinePeriod.PAST);
        removeDraft(futureA, futureB, TimelinePeriod.FUTURE);
        func_76185_a();
        return link;
    }

    /**
     * Removing first means that a draft with the same period and the same box, even with its
     * corners given in swapped order, is replaced rather than duplicated; the new draft goes to
     * the end of the list.
     */
    public void upsertDraft(BlockPos first, BlockPos second, TimelinePeriod period) {
        removeDraft(first, second, period);
        regionDrafts.add(new TimelineDraft(first, second, period));
        func_76185_a();
    }

    @Nullable
    public TimelineDraft findDraftAtAnchor(BlockPos pos) {
        for (TimelineDraft draft : regionDrafts) {
            if (draft.containsAnchor(pos)) {
                return draft;
            }
        }
        return null;
    }

    /**
     * The list removal relies on equals, which TimelineDraft does not override, so only the very
     * instance stored in regionDrafts is removed. The replacement keeps both clicked corners,
     * takes the new period and is appended at the end.
     */
    public TimelineDraft switchDraft(TimelineDraft draft, TimelinePeriod targetPeriod) {
        regionDrafts.remove(draft);
        TimelineDraft switched = new TimelineDraft(draft.first, draft.second, targetPeriod);
        regionDrafts.add(switched);
        func_76185_a();
        return switched;
    }

    /**
     * Returns a copy, so callers may add or remove drafts while iterating the result.
     */
    public Iterable<TimelineDraft> getDrafts() {
        return new ArrayList<>(regionDrafts);
    }

    /**
     * A draft is dropped when its box overlaps the past or the future box of any region link;
     * boxes that only touch on a shared block still count as overlapping. Links rebuilt from
     * legacy anchors are not checked. func_76185_a is called only when at least one draft went.
     */
    public boolean removeDraftsIntersectingLinkedRegions() {
        boolean removed = regionDrafts.removeIf(draft -> {
            for (TimelineLink link : regionLinks) {
                if (boxesIntersect(draft.min, draft.max, link.pastMin, link.pastMax)
                        || boxesIntersect(draft.min, draft.max, link.futureMin, link.futureMax)) {
                    return true;
                }
            }
            return false;
        });
        if (removed) {
            func_76185_a();
        }
        return removed;
    }

    @Nullable
    public TimelineDraft removeDraftAtAnchor(BlockPos pos, TimelinePeriod period) {
        Iterator<TimelineDraft> iterator = regionDrafts.iterator();
        while (iterator.hasNext()) {
            TimelineDraft draft = iterator.next();
            if (draft.period == period && draft.containsAnchor(pos)) {
                iterator.remove();
                func_76185_a();
                return draft;
            }
        }
        return null;
    }

    /**
     * Replaces any link already stored for this id. Raising the format version here means portals
     * registered now survive later calls to discardPreOrientationFixPortals.
     */
    public void registerTimePortal(UUID pairUuid, TimelineLink link) {
        timePortalLinks.put(pairUuid, link);
        timePortalFormatVersion = TIME_PORTAL_FORMAT_ORIENTATION_FIXED;
        func_76185_a();
    }

    /**
     * func_76185_a is skipped when the id was not present.
     */
    public void removeTimePortal(UUID pairUuid) {
        if (timePortalLinks.remove(pairUuid) != null) {
            func_76185_a();
        }
    }

    /**
     * Matches by bounds, so the result is the same whether link is the stored object or an equal
     * copy; the returned list is new and empty when nothing matches.
     */
    public List<UUID> getTimePortalPairsForLink(TimelineLink link) {
        List<UUID> pairs = new ArrayList<>();
        for (Map.Entry<UUID, TimelineLink> entry : timePortalLinks.entrySet()) {
            if (entry.getValue().sameBounds(link)) {
                pairs.add(entry.getKey());
            }
        }
        return pairs;
    }

    /**
     * A copy of the keys, so the caller may remove portals while iterating.
     */
    public List<UUID> getTimePortalPairIds() {
        return new ArrayList<>(timePortalLinks.keySet());
    }

    @Nullable
    public TimelineLink getTimePortalLink(UUID pairUuid) {
        return timePortalLinks.get(pairUuid);
    }

    public boolean isTimePortalPair(UUID pairUuid) {
        return timePortalLinks.containsKey(pairUuid);
    }

    /**
     * Runs at most once per stored format: from format 1 with three portals it returns those three
     * ids, empties the map and sets version 2, and a second call returns an empty list. The caller
     * receives the ids so it can deal with the portals themselves; this method only forgets them.
     */
    public List<UUID> discardPreOrientationFixPortals() {
        if (timePortalFormatVersion >= TIME_PORTAL_FORMAT_ORIENTATION_FIXED) {
            return new ArrayList<>();
        }
        List<UUID> invalidPairs = new ArrayList<>(timePortalLinks.keySet());
        timePortalLinks.clear();
        timePortalFormatVersion = TIME_PORTAL_FORMAT_ORIENTATION_FIXED;
        func_76185_a();
        return invalidPairs;
    }

    /**
     * Because linkSurfaces stores both directions, both ends of every pair are visited. A position
     * is replaced only when it passes func_175667_e and still holds TIME_PORTAL_SURFACE, so other
     * blocks there are left alone. The map is cleared even for positions that were skipped, so
     * those panels are never revisited.
     */
    public void clearLegacySurfacePanels(ServerWorld level) {
        for (Long packed : legacySurfaceDestinations.keySet()) {
            BlockPos pos = BlockPos.func_218283_e(packed);
            if (level.func_175667_e(pos) && level.func_180495_p(pos).func_177230_c() == ModBlocks.TIME_PORTAL_SURFACE.get()) {
                level.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
            }
        }
        legacySurfaceDestinations.clear();
        func_76185_a();
    }

    @Nullable
    public BlockPos getLinkedAnchor(BlockPos pos) {
        Long direct = legacyAnchorLinks.get(pos.func_218275_a());
        if (direct != null) {
            return BlockPos.func_218283_e(direct);
        }

        for (Map.Entry<Long, Long> entry : legacyAnchorLinks.entrySet()) {
            // The Long value unboxes here, so == compares numbers rather than references.
            if (entry.getValue() == pos.func_218275_a()) {
                return BlockPos.func_218283_e(entry.getKey());
            }
        }

        return null;
    }

    @Nullable
    public TimelinePeriod getAnchorPeriod(BlockPos pos) {
        if (legacyAnchorLinks.containsKey(pos.func_218275_a())) {
            return TimelinePeriod.PAST;
        }

        for (Long future : legacyAnchorLinks.values()) {
            if (future == pos.func_218275_a()) {
                return TimelinePeriod.FUTURE;
            }
        }

        return null;
    }

    /**
     * Stored in both directions so either surface finds its partner. Earlier pairs of either
     * surface are not removed, only overwritten for these two keys.
     */
    public void linkSurfaces(BlockPos pastSurface, BlockPos futureSurface) {
        legacySurfaceDestinations.put(pastSurface.func_218275_a(), futureSurface.func_218275_a());
        legacySurfaceDestinations.put(futureSurface.func_218275_a(), pastSurface.func_218275_a());
        func_76185_a();
    }

    @Nullable
    public TimelineLink findPastLinkContaining(BlockPos pos, int legacyRadius) {
        for (TimelineLink link : getLinks()) {
            if (link.containsPast(pos)) {
                return link;
            }
        }

        return null;
    }

    @Nullable
    public TimelineLocation findLinkContaining(BlockPos pos, int legacyRadius) {
        for (TimelineLink link : getLinks()) {
            if (link.containsPast(pos)) {
                return new TimelineLocation(link, TimelinePeriod.PAST);
            }

            if (link.containsFuture(pos)) {
                return new TimelineLocation(link, TimelinePeriod.FUTURE);
            }
        }

        return null;
    }

    /**
     * With no legacy pairs the live regionLinks list itself is returned, not a copy. Otherwise a
     * new list is built, with one 17-block cube per legacy pair first, then all region links.
     */
    public Iterable<TimelineLink> getLinks() {
        if (legacyAnchorLinks.isEmpty()) {
            return regionLinks;
        }

        List<TimelineLink> links = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : legacyAnchorLinks.entrySet()) {
            links.add(TimelineLink.aroundLegacyAnchor(BlockPos.func_218283_e(entry.getKey()), BlockPos.func_218283_e(entry.getValue()), 8));
        }
        links.addAll(regionLinks);
        return links;
    }

    @Nullable
    public CubeDropperLink getCubeDropperLinkForPast(BlockPos pos) {
        for (CubeDropperLink link : cubeDropperLinks) {
            if (link.pastDropper.equals(pos)) {
                return link;
            }
        }

        return null;
    }

    @Nullable
    public CubeDropperLink getCubeDropperLinkForFuture(BlockPos pos) {
        for (CubeDropperLink link : cubeDropperLinks) {
            if (link.futureDropper.equals(pos)) {
                return link;
            }
        }

        return null;
    }

    /**
     * Existing pairs that use either dropper but belong to another timeline are removed first.
     * After that: the same past and future gives ALREADY_LINKED, a past dropper paired elsewhere
     * gives PAST_ALREADY_LINKED, a future dropper already used gives FUTURE_ALREADY_LINKED, and
     * only otherwise is a pair created. With P paired to F1 under key K, linking P to F2 under K
     * returns PAST_ALREADY_LINKED; under a new key K2 the old pair is removed and CREATED is
     * returned.
     */
    public CubeDropperLinkResult linkCubeDroppers(BlockPos pastDropper, BlockPos futureDropper, TimelineLink timelineLink) {
        CubeDropperLink existingPast = getCubeDropperLinkForPast(pastDropper);
        CubeDropperLink existingFuture = getCubeDropperLinkForFuture(futureDropper);
        String timelineKey = timelineLink.stableKey();
        boolean removedMismatched = false;
        if (existingPast != null && !timelineKey.equals(existingPast.timelineKey)) {
            cubeDropperLinks.remove(existingPast);
            existingPast = null;
            removedMismatched = true;
        }
        if (existingFuture != null && !timelineKey.equals(existingFuture.timelineKey)) {
            cubeDropperLinks.remove(existingFuture);
            existingFuture = null;
            removedMismatched = true;
        }
        if (removedMismatched) {
            func_76185_a();
        }

        if (existingPast != null && existingPast.futureDropper.equals(futureDropper)) {
            return CubeDropperLinkResult.ALREADY_LINKED;
        }

        if (existingPast != null) {
            return CubeDropperLinkResult.PAST_ALREADY_LINKED;
        }

        if (existingFuture != null) {
            return CubeDropperLinkResult.FUTURE_ALREADY_LINKED;
        }

        cubeDropperLinks.add(new CubeDropperLink(pastDropper, futureDropper, timelineKey));
        func_76185_a();
        return CubeDropperLinkResult.CREATED;
    }

    /**
     * Storing a new past cube clears futureCubeUuid, while the reserve id is kept. The link object
     * is changed in place, so it must be one held in cubeDropperLinks for the change to be written
     * by func_189551_b.
     */
    public void rememberDropperPastCube(CubeDropperLink link, UUID identity, UUID cubeUuid) {
        link.pastCubeIdentity = identity;
        link.pastCubeUuid = cubeUuid;
        link.futureCubeUuid = null;
        func_76185_a();
    }

    /**
     * null is accepted and clears the stored future cube.
     */
    public void rememberDropperFutureCube(CubeDropperLink link, @Nullable UUID cubeUuid) {
        link.futureCubeUuid = cubeUuid;
        func_76185_a();
    }

    /**
     * null is accepted and clears the stored reserve.
     */
    public void rememberDropperReserve(CubeDropperLink link, @Nullable UUID cubeUuid) {
        link.futureReserveUuid = cubeUuid;
        func_76185_a();
    }

    /**
     * Runs three passes: region links, legacy pairs, then drafts. Entries whose positions fail
     * func_175667_e are kept, so they are checked again on a later call. Removed region and legacy
     * links also take their portal pairs, which are collected into the result, and their dropper
     * pairs with them. The returned count includes removed drafts as well as links.
     */
    public TimelineCleanup removeOrphanedTimelines(ServerWorld level) {
        List<UUID> removedPairs = new ArrayList<>();
        List<TimelineLink> removedLinks = new ArrayList<>();
        int removed = 0;

        Iterator<TimelineLink> regionIterator = regionLinks.iterator();
        while (regionIterator.hasNext()) {
            TimelineLink link = regionIterator.next();
            // A region is removed only when all corners of both boxes pass func_175667_e and one
            // box has fewer anchors of its period at its corners than it has distinct corners. A
            // box (0,0,0)..(2,0,2) is flat, so it has 4 distinct corners; with 3 anchors it is
            // removed.
            if (allAnchorCornersLoaded(level, link)
                    && (countAnchors(level, link.pastMin, link.pastMax, TimelinePeriod.PAST) < requiredAnchorCount(link.pastMin, link.pastMax)
                    || countAnchors(level, link.futureMin, link.futureMax, TimelinePeriod.FUTURE) < requiredAnchorCount(link.futureMin, link.futureMax))) {
                regionIterator.remove();
                collectPortalPairsFor(link, removedPairs);
                removeCubeDropperLinksFor(link);
                removedLinks.add(link);
                removed++;
            }
        }

        Iterator<Map.Entry<Long, Long>> legacyIterator = legacyAnchorLinks.entrySet().iterator();
        while (legacyIterator.hasNext()) {
            Map.Entry<Long, Long> entry = legacyIterator.next();
            BlockPos past = BlockPos.func_218283_e(entry.getKey());
            BlockPos future = BlockPos.func_218283_e(entry.getValue());
            if (!level.func_175667_e(past) || !level.func_175667_e(future)) {
                continue;
            }

            // Either side no longer holding an anchor of its own period is enough to remove the
            // pair; the rebuilt cube is used to find its portals and droppers.
            if (!isAnchor(level, past, TimelinePeriod.PAST) || !isAnchor(level, future, TimelinePeriod.FUTURE)) {
                TimelineLink link = TimelineLink.aroundLegacyAnchor(past, future, 8);
                legacyIterator.remove();
                collectPortalPairsFor(link, removedPairs);
                removeCubeDropperLinksFor(link);
                removedLinks.add(link);
                removed++;
            }
        }

        Iterator<TimelineDraft> draftIterator = regionDrafts.iterator();
        while (draftIterator.hasNext()) {
            TimelineDraft draft = draftIterator.next();
            if (!level.func_175667_e(draft.first) || !level.func_175667_e(draft.second)) {
                continue;
            }

            // Both clicked corners must still be anchors of the draft's own period; drafts own no
            // portals or droppers, so only the count grows.
            if (!isAnchor(level, draft.first, draft.period) || !isAnchor(level, draft.second, draft.period)) {
                draftIterator.remove();
                removed++;
            }
        }

        if (removed > 0) {
            func_76185_a();
        }

        return new TimelineCleanup(removed, removedPairs, removedLinks);
    }

    /**
     * Both gathers and removes: each matching portal id is appended to result and deleted from
     * timePortalLinks in the same pass.
     */
    private void collectPortalPairsFor(TimelineLink link, List<UUID> result) {
        Iterator<Map.Entry<UUID, TimelineLink>> iterator = timePortalLinks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TimelineLink> entry = iterator.next();
            if (entry.getValue().sameBounds(link)) {
                result.add(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Drops every dropper pair whose key equals the link's stableKey.
     */
    private void removeCubeDropperLinksFor(TimelineLink link) {
        cubeDropperLinks.removeIf(dropperLink -> dropperLink.timelineKey.equals(link.stableKey()));
    }

    private static boolean allAnchorCornersLoaded(ServerWorld level, TimelineLink link) {
        return anchorCornersLoaded(level, link.pastMin, link.pastMax)
                && anchorCornersLoaded(level, link.futureMin, link.futureMax);
    }

    /**
     * Taking min or max on each of three axes gives eight positions, some of them equal when the
     * box is one block thick on an axis; the first one failing func_175667_e ends the check.
     */
    private static boolean anchorCornersLoaded(ServerWorld level, BlockPos min, BlockPos max) {
        for (int x : new int[] {min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[] {min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[] {min.func_177952_p(), max.func_177952_p()}) {
                    if (!level.func_175667_e(new BlockPos(x, y, z))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * The HashSet removes repeated corners, so a flat or one-block box is not counted twice; this
     * must match requiredAnchorCount, which builds the same set.
     */
    private static int countAnchors(ServerWorld level, BlockPos min, BlockPos max, TimelinePeriod period) {
        HashSet<BlockPos> corners = new HashSet<>();
        for (int x : new int[] {min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[] {min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[] {min.func_177952_p(), max.func_177952_p()}) {
                    corners.add(new BlockPos(x, y, z));
                }
            }
        }

        int anchors = 0;
        for (BlockPos corner : corners) {
            if (isAnchor(level, corner, period)) {
                anchors++;
            }
        }

        return anchors;
    }

    /**
     * Distinct corner count: 8 for a full box, 4 when one axis is one block thick, 2 for a line
     * and 1 for a single block.
     */
    private static int requiredAnchorCount(BlockPos min, BlockPos max) {
        HashSet<BlockPos> corners = new HashSet<>();
        for (int x : new int[] {min.func_177958_n(), max.func_177958_n()}) {
            for (int y : new int[] {min.func_177956_o(), max.func_177956_o()}) {
                for (int z : new int[] {min.func_177952_p(), max.func_177952_p()}) {
                    corners.add(new BlockPos(x, y, z));
                }
            }
        }

        return corners.size();
    }

    /**
     * A TEMPORAL_ANCHOR block counts only when its PERIOD property equals period. Any other block
     * counts only if it is the marker block for that period.
     */
    private static boolean isAnchor(ServerWorld level, BlockPos pos, TimelinePeriod period) {
        BlockState state = level.func_180495_p(pos);
        if (state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()) {
            return state.func_177229_b(TemporalAnchorBlock.PERIOD) == period;
        }

        return state.func_177230_c() == (period == TimelinePeriod.PAST
                ? ModBlocks.PAST_REGION_MARKER.get()
                : ModBlocks.FUTURE_REGION_MARKER.get());
    }

    /**
     * Only region links are checked; corner here means each coordinate equals the box's min or max
     * on that axis.
     */
    public boolean isRegionCorner(BlockPos pos, TimelinePeriod period) {
        for (TimelineLink link : regionLinks) {
            BlockPos min = period == TimelinePeriod.PAST ? link.pastMin : link.futureMin;
            BlockPos max = period == TimelinePeriod.PAST ? link.pastMax : link.futureMax;
            if (isCorner(pos, min, max)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    public TimelineRegionFace findRegionFace(BlockPos clicked, Direction direction) {
        for (TimelineLink link : regionLinks) {
            TimelineRegionFace past = findFace(link, TimelinePeriod.PAST, clicked, direction);
            if (past != null) {
                return past;
            }

            TimelineRegionFace future = findFace(link, TimelinePeriod.FUTURE, clicked, direction);
            if (future != null) {
                return future;
            }
        }

        return null;
    }

    @Nullable
    private static TimelineRegionFace findFace(TimelineLink link, TimelinePeriod period, BlockPos clicked, Direction direction) {
        BlockPos min = period == TimelinePeriod.PAST ? link.pastMin : link.futureMin;
        BlockPos max = period == TimelinePeriod.PAST ? link.pastMax : link.futureMax;
        if (!TimelineLink.contains(clicked, min, max)) {
            return null;
        }

        boolean onFace;
        switch (direction) {
            case WEST:
                onFace = clicked.func_177958_n() == min.func_177958_n();
                break;
            case EAST:
                onFace = clicked.func_177958_n() == max.func_177958_n();
                break;
            case DOWN:
                onFace = clicked.func_177956_o() == min.func_177956_o();
                break;
            case UP:
                onFace = clicked.func_177956_o() == max.func_177956_o();
                break;
            case NORTH:
                onFace = clicked.func_177952_p() == min.func_177952_p();
                break;
            case SOUTH:
                onFace = clicked.func_177952_p() == max.func_177952_p();
                break;
            default:
                // The default keeps onFace definitely assigned, as Java requires before it is read
                // below.
                onFace = false;
                break;
        }
        return onFace ? new TimelineRegionFace(link, period, direction) : null;
    }

    @Nullable
    public TimelineResize resizeRegionFace(TimelineRegionFace face, int amount) {
        TimelineLink old = face.link;
        boolean minimum = face.direction.func_176743_c() == Direction.AxisDirection.NEGATIVE;
        BlockPos newPastMin = minimum ? old.pastMin.func_177967_a(face.direction, amount) : old.pastMin;
        BlockPos newPastMax = minimum ? old.pastMax : old.pastMax.func_177967_a(face.direction, amount);
        BlockPos newFutureMin = minimum ? old.futureMin.func_177967_a(face.direction, amount) : old.futureMin;
        BlockPos newFutureMax = minimum ? old.futureMax : old.futureMax.func_177967_a(face.direction, amount);

        if (!isOrdered(newPastMin, newPastMax) || !isOrdered(newFutureMin, newFutureMax)) {
            return null;
        }

        TimelineLink updated = new TimelineLink(newPastMin, newPastMax, newFutureMin, newFutureMax);
        return updated.hasMatchingDimensions() ? new TimelineResize(old, updated) : null;
    }

    @Nullable
    public TimelineResize resizeRegionCorner(BlockPos clicked, TimelinePeriod period, Direction direction, int amount) {
        for (int i = 0; i < regionLinks.size(); i++) {
            TimelineLink old = regionLinks.get(i);
            BlockPos min = period == TimelinePeriod.PAST ? old.pastMin : old.futureMin;
            BlockPos max = period == TimelinePeriod.PAST ? old.pastMax : old.futureMax;
            if (!isCorner(clicked, min, max)) {
                continue;
            }

            BlockPos newPastMin = moveBound(old.pastMin, clicked, min, max, true, direction, amount);
            BlockPos newPastMax = moveBound(old.pastMax, clicked, min, max, false, direction, amount);
            BlockPos newFutureMin = moveBound(old.futureMin, clicked, min, max, true, direction, amount);
            BlockPos newFutureMax = moveBound(old.futureMax, clicked, min, max, false, direction, amount);
            if (!isOrdered(newPastMin, newPastMax) || !isOrdered(newFutureMin, newFutureMax)) {
                return null;
            }

            TimelineLink updated = new TimelineLink(newPastMin, newPastMax, newFutureMin, newFutureMax);
            if (!updated.hasMatchingDimensions()) {
                return null;
            }

            return new TimelineResize(old, updated);
        }

        return null;
    }

    /**
     * A candidate whose own past and future boxes overlap is rejected first. Then all four box
     * pairs are tested against every region link except one with ignored's bounds, so a link being
     * resized is not compared with itself. Boxes are inclusive: x 0..4 and 4..8 intersect, 0..4
     * and 5..8 do not.
     */
    public boolean intersectsAnotherRegion(TimelineLink candidate, @Nullable TimelineLink ignored) {
        if (boxesIntersect(candidate.pastMin, candidate.pastMax, candidate.futureMin, candidate.futureMax)) {
            return true;
        }

        for (TimelineLink existing : regionLinks) {
            if (ignored != null && existing.sameBounds(ignored)) {
                continue;
            }

            if (boxesIntersect(candidate.pastMin, candidate.pastMax, existing.pastMin, existing.pastMax)
                    || boxesIntersect(candidate.pastMin, candidate.pastMax, existing.futureMin, existing.futureMax)
                    || boxesIntersect(candidate.futureMin, candidate.futureMax, existing.pastMin, existing.pastMax)
                    || boxesIntersect(candidate.futureMin, candidate.futureMax, existing.futureMin, existing.futureMax)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the stored link by bounds and replaces it at the same index. Drafts matching the old
     * or the new boxes are removed. Portal entries and dropper keys are moved to the new link
     * because they are matched by bounds and stableKey and would otherwise stop matching. If no
     * link has oldLink's bounds nothing changes.
     */
    public void applyResize(TimelineResize resize) {
        for (int i = 0; i < regionLinks.size(); i++) {
            if (regionLinks.get(i).sameBounds(resize.oldLink)) {
                regionLinks.set(i, resize.newLink);
                removeDraft(resize.oldLink.pastMin, resize.oldLink.pastMax, TimelinePeriod.PAST);
                removeDraft(resize.oldLink.futureMin, resize.oldLink.futureMax, TimelinePeriod.FUTURE);
                removeDraft(resize.newLink.pastMin, resize.newLink.pastMax, TimelinePeriod.PAST);
                removeDraft(resize.newLink.futureMin, resize.newLink.futureMax, TimelinePeriod.FUTURE);
                for (Map.Entry<UUID, TimelineLink> entry : timePortalLinks.entrySet()) {
                    if (entry.getValue().sameBounds(resize.oldLink)) {
                        // setValue changes an entry without a structural change, so it is allowed
                        // while iterating the HashMap.
                        entry.setValue(resize.newLink);
                    }
                }
                for (CubeDropperLink dropperLink : cubeDropperLinks) {
                    if (dropperLink.timelineKey.equals(resize.oldLink.stableKey())) {
                        dropperLink.timelineKey = resize.newLink.stableKey();
                    }
                }
                func_76185_a();
                return;
            }
        }
    }

    @Nullable
    public TimelineRemoval removeRegionAtCorner(BlockPos clicked, TimelinePeriod period) {
        for (int i = 0; i < regionLinks.size(); i++) {
            TimelineLink link = regionLinks.get(i);
            BlockPos min = period == TimelinePeriod.PAST ? link.pastMin : link.futureMin;
            BlockPos max = period == TimelinePeriod.PAST ? link.pastMax : link.futureMax;
            if (isCorner(clicked, min, max)) {
                return removeRegionLink(i);
            }
        }

        long clickedPacked = clicked.func_218275_a();
        Iterator<Map.Entry<Long, Long>> iterator = legacyAnchorLinks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            boolean isPast = entry.getKey() == clickedPacked;
            boolean isFuture = entry.getValue() == clickedPacked;
            if (!isPast && !isFuture) {
                continue;
            }

            if ((isPast && period != TimelinePeriod.PAST) || (isFuture && period != TimelinePeriod.FUTURE)) {
                return null;
            }

            BlockPos past = BlockPos.func_218283_e(entry.getKey());
            BlockPos future = BlockPos.func_218283_e(entry.getValue());
            TimelineLink link = TimelineLink.aroundLegacyAnchor(past, future, 8);
            iterator.remove();
            List<UUID> pairs = new ArrayList<>();
            collectPortalPairsFor(link, pairs);
            removeCubeDropperLinksFor(link);
            func_76185_a();
            return new TimelineRemoval(link, pairs, period, past, future);
        }

        return null;
    }

    @Nullable
    public TimelineRemoval removeRegionContaining(BlockPos pos) {
        for (int i = 0; i < regionLinks.size(); i++) {
            TimelineLink link = regionLinks.get(i);
            if (link.containsPast(pos)) {
                return removeRegionLink(i, TimelinePeriod.PAST);
            }
            if (link.containsFuture(pos)) {
                return removeRegionLink(i, TimelinePeriod.FUTURE);
            }
        }
        return null;
    }

    private TimelineRemoval removeRegionLink(int index) {
        return removeRegionLink(index, null);
    }

    /**
     * Takes the link out of regionLinks, then removes and collects its portal pairs by bounds and
     * drops its dropper pairs, in the same way as removeOrphanedTimelines does.
     */
    private TimelineRemoval removeRegionLink(int index, @Nullable TimelinePeriod removedPeriod) {
        TimelineLink link = regionLinks.remove(index);
        List<UUID> pairs = new ArrayList<>();
        Iterator<Map.Entry<UUID, TimelineLink>> iterator = timePortalLinks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TimelineLink> entry = iterator.next();
            if (entry.getValue().sameBounds(link)) {
                pairs.add(entry.getKey());
                iterator.remove();
            }
        }
        removeCubeDropperLinksFor(link);
        func_76185_a();
        return new TimelineRemoval(link, pairs, removedPeriod, null, null);
    }

    /**
     * The axis comes from the direction, falling back to Z when it is neither X nor Y. A bound
     * moves only when clicked lies on that bound's side of the box on that axis. With x from 0 to
     * 4, clicked x = 4 and EAST, only max bounds move; in a one-block-wide box both move, which
     * shifts the box.
     */
    private static BlockPos moveBound(BlockPos bound, BlockPos clicked, BlockPos min, BlockPos max, boolean minBound, Direction direction, int amount) {
        boolean appliesX = direction.func_176740_k() == Direction.Axis.X;
        boolean appliesY = direction.func_176740_k() == Direction.Axis.Y;
        boolean applies = appliesX
                ? (minBound ? clicked.func_177958_n() == min.func_177958_n() : clicked.func_177958_n() == max.func_177958_n())
                : appliesY
                ? (minBound ? clicked.func_177956_o() == min.func_177956_o() : clicked.func_177956_o() == max.func_177956_o())
                : (minBound ? clicked.func_177952_p() == min.func_177952_p() : clicked.func_177952_p() == max.func_177952_p());
        return applies ? bound.func_177967_a(direction, amount) : bound;
    }

    /**
     * Tests only that each coordinate equals min or max on its axis; for a position taken from
     * within the box range this means it is one of its corners.
     */
    private static boolean isCorner(BlockPos pos, BlockPos min, BlockPos max) {
        return (pos.func_177958_n() == min.func_177958_n() || pos.func_177958_n() == max.func_177958_n())
                && (pos.func_177956_o() == min.func_177956_o() || pos.func_177956_o() == max.func_177956_o())
                && (pos.func_177952_p() == min.func_177952_p() || pos.func_177952_p() == max.func_177952_p());
    }

    /**
     * Equal values are allowed, so one-block-thick boxes are valid.
     */
    private static boolean isOrdered(BlockPos min, BlockPos max) {
        return min.func_177958_n() <= max.func_177958_n() && min.func_177956_o() <= max.func_177956_o() && min.func_177952_p() <= max.func_177952_p();
    }

    /**
     * Inclusive on every axis, so boxes sharing only a face block are reported as intersecting.
     */
    private static boolean boxesIntersect(BlockPos aMin, BlockPos aMax, BlockPos bMin, BlockPos bMax) {
        return aMin.func_177958_n() <= bMax.func_177958_n() && aMax.func_177958_n() >= bMin.func_177958_n()
                && aMin.func_177956_o() <= bMax.func_177956_o() && aMax.func_177956_o() >= bMin.func_177956_o()
                && aMin.func_177952_p() <= bMax.func_177952_p() && aMax.func_177952_p() >= bMin.func_177952_p();
    }

    /**
     * Every pair that has pos as key or value is removed; more than one pair can match because
     * values are not unique.
     */
    private void removeAnchorReferences(BlockPos pos) {
        long packed = pos.func_218275_a();
        Iterator<Map.Entry<Long, Long>> iterator = legacyAnchorLinks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            if (entry.getKey() == packed || entry.getValue() == packed) {
                iterator.remove();
            }
        }
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        legacyAnchorLinks.clear();
        regionLinks.clear();
        regionDrafts.clear();
        timePortalLinks.clear();
        cubeDropperLinks.clear();
        legacySurfaceDestinations.clear();
        timePortalFormatVersion = nbt.func_74762_e("time_portal_format");
        readLegacyPairs(nbt.func_150295_c("anchor_links", 10), legacyAnchorLinks);
        readLegacyPairs(nbt.func_150295_c("surface_links", 10), legacySurfaceDestinations);
        ListNBT regionList = nbt.func_150295_c("region_links", 10);
        for (int i = 0; i < regionList.size(); i++) {
            regionLinks.add(readLink(regionList.func_150305_b(i)));
        }
        ListNBT drafts = nbt.func_150295_c("region_drafts", 10);
        for (int i = 0; i < drafts.size(); i++) {
            regionDrafts.add(readDraft(drafts.func_150305_b(i)));
        }
        ListNBT portalList = nbt.func_150295_c("time_portal_links", 10);
        for (int i = 0; i < portalList.size(); i++) {
            CompoundNBT portalTag = portalList.func_150305_b(i);
            // Portal entries without a uuid are skipped rather than stored under a null key.
            if (portalTag.func_186855_b("uuid")) {
                timePortalLinks.put(portalTag.func_186857_a("uuid"), readLink(portalTag.func_74775_l("link")));
            }
        }
        ListNBT droppers = nbt.func_150295_c("cube_dropper_links", 10);
        for (int i = 0; i < droppers.size(); i++) {
            cubeDropperLinks.add(readCubeDropperLink(droppers.func_150305_b(i)));
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_218657_a("anchor_links", writeLegacyPairs(legacyAnchorLinks));
        nbt.func_218657_a("surface_links", writeLegacyPairs(legacySurfaceDestinations));
        ListNBT regionList = new ListNBT();
        for (TimelineLink link : regionLinks) {
            regionList.add(writeLink(link));
        }
        nbt.func_218657_a("region_links", regionList);
        ListNBT draftList = new ListNBT();
        for (TimelineDraft draft : regionDrafts) {
            draftList.add(writeDraft(draft));
        }
        nbt.func_218657_a("region_drafts", draftList);
        ListNBT portalList = new ListNBT();
        for (Map.Entry<UUID, TimelineLink> entry : timePortalLinks.entrySet()) {
            CompoundNBT portalTag = new CompoundNBT();
            portalTag.func_186854_a("uuid", entry.getKey());
            portalTag.func_218657_a("link", writeLink(entry.getValue()));
            portalList.add(portalTag);
        }
        nbt.func_218657_a("time_portal_links", portalList);
        ListNBT dropperList = new ListNBT();
        for (CubeDropperLink link : cubeDropperLinks) {
            dropperList.add(writeCubeDropperLink(link));
        }
        nbt.func_218657_a("cube_dropper_links", dropperList);
        nbt.func_74768_a("time_portal_format", timePortalFormatVersion);
        return nbt;
    }

    /**
     * A repeated source keeps the last destination read.
     */
    private static void readLegacyPairs(ListNBT list, Map<Long, Long> target) {
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT tag = list.func_150305_b(i);
            target.put(tag.func_74763_f("source"), tag.func_74763_f("destination"));
        }
    }

    private static ListNBT writeLegacyPairs(Map<Long, Long> source) {
        ListNBT list = new ListNBT();
        for (Map.Entry<Long, Long> entry : source.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74772_a("source", entry.getKey());
            tag.func_74772_a("destination", entry.getValue());
            list.add(tag);
        }
        return list;
    }

    /**
     * Bounds are already sorted, so the four values are stored as min and max directly.
     */
    private static CompoundNBT writeLink(TimelineLink link) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74772_a("past_min", link.pastMin.func_218275_a());
        tag.func_74772_a("past_max", link.pastMax.func_218275_a());
        tag.func_74772_a("future_min", link.futureMin.func_218275_a());
        tag.func_74772_a("future_max", link.futureMax.func_218275_a());
        return tag;
    }

    /**
     * The constructor sorts the corners again, which also repairs swapped values.
     */
    private static TimelineLink readLink(CompoundNBT tag) {
        return new TimelineLink(
                BlockPos.func_218283_e(tag.func_74763_f("past_min")),
                BlockPos.func_218283_e(tag.func_74763_f("past_max")),
                BlockPos.func_218283_e(tag.func_74763_f("future_min")),
                BlockPos.func_218283_e(tag.func_74763_f("future_max"))
        );
    }

    /**
     * The optional ids are written only when set; readCubeDropperLink leaves missing ones null.
     */
    private static CompoundNBT writeCubeDropperLink(CubeDropperLink link) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74772_a("past", link.pastDropper.func_218275_a());
        tag.func_74772_a("future", link.futureDropper.func_218275_a());
        tag.func_74778_a("timeline", link.timelineKey);
        if (link.pastCubeIdentity != null) {
            tag.func_186854_a("past_id", link.pastCubeIdentity);
        }
        if (link.pastCubeUuid != null) {
            tag.func_186854_a("past_cube", link.pastCubeUuid);
        }
        if (link.futureCubeUuid != null) {
            tag.func_186854_a("future_cube", link.futureCubeUuid);
        }
        if (link.futureReserveUuid != null) {
            tag.func_186854_a("future_reserve", link.futureReserveUuid);
        }
        return tag;
    }

    private static CubeDropperLink readCubeDropperLink(CompoundNBT tag) {
        CubeDropperLink link = new CubeDropperLink(
                BlockPos.func_218283_e(tag.func_74763_f("past")),
                BlockPos.func_218283_e(tag.func_74763_f("future")),
                tag.func_74779_i("timeline")
        );
        if (tag.func_186855_b("past_id")) {
            link.pastCubeIdentity = tag.func_186857_a("past_id");
        }
        if (tag.func_186855_b("past_cube")) {
            link.pastCubeUuid = tag.func_186857_a("past_cube");
        }
        if (tag.func_186855_b("future_cube")) {
            link.futureCubeUuid = tag.func_186857_a("future_cube");
        }
        if (tag.func_186855_b("future_reserve")) {
            link.futureReserveUuid = tag.func_186857_a("future_reserve");
        }
        return link;
    }

    /**
     * Sorting the corners first lets either corner order match the stored draft; the period has to
     * match too.
     */
    private void removeDraft(BlockPos first, BlockPos second, TimelinePeriod period) {
        BlockPos min = TimelineLink.min(first, second);
        BlockPos max = TimelineLink.max(first, second);
        regionDrafts.removeIf(draft -> draft.period == period && draft.min.equals(min) && draft.max.equals(max));
    }

    /**
     * The clicked corners are kept, not min and max, so containsAnchor still works after a reload;
     * the period is stored as the string from func_176610_l and read back with
     * TimelinePeriod.fromString.
     */
    private static CompoundNBT writeDraft(TimelineDraft draft) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74772_a("first", draft.first.func_218275_a());
        tag.func_74772_a("second", draft.second.func_218275_a());
        tag.func_74778_a("period", draft.period.func_176610_l());
        return tag;
    }

    private static TimelineDraft readDraft(CompoundNBT tag) {
        return new TimelineDraft(
                BlockPos.func_218283_e(tag.func_74763_f("first")),
                BlockPos.func_218283_e(tag.func_74763_f("second")),
                TimelinePeriod.fromString(tag.func_74779_i("period"))
        );
    }

    /**
     * Immutable pair of boxes whose corners are sorted in the constructor. It does not override
     * equals, so links are compared with sameBounds or stableKey.
     */
    public static final class TimelineLink {
        public final BlockPos pastMin;
        public final BlockPos pastMax;
        public final BlockPos futureMin;
        public final BlockPos futureMax;

        private TimelineLink(BlockPos pastA, BlockPos pastB, BlockPos futureA, BlockPos futureB) {
            this.pastMin = min(pastA, pastB);
            this.pastMax = max(pastA, pastB);
            this.futureMin = min(futureA, futureB);
            this.futureMax = max(futureA, futureB);
        }

        /**
         * With radius 8 each box spans 17 blocks per axis, centred on the anchor.
         */
        private static TimelineLink aroundLegacyAnchor(BlockPos past, BlockPos future, int radius) {
            return new TimelineLink(
                    past.func_177982_a(-radius, -radius, -radius),
                    past.func_177982_a(radius, radius, radius),
                    future.func_177982_a(-radius, -radius, -radius),
                    future.func_177982_a(radius, radius, radius)
            );
        }

        public static TimelineLink fromCorners(BlockPos pastA, BlockPos pastB, BlockPos futureA, BlockPos futureB) {
            return new TimelineLink(pastA, pastB, futureA, futureB);
        }

        /**
         * Sizes count blocks inclusively, so both boxes must have the same block count on every
         * axis.
         */
        public boolean hasMatchingDimensions() {
            return sizeX(pastMin, pastMax) == sizeX(futureMin, futureMax)
                    && sizeY(pastMin, pastMax) == sizeY(futureMin, futureMax)
                    && sizeZ(pastMin, pastMax) == sizeZ(futureMin, futureMax);
        }

        public boolean containsPast(BlockPos pos) {
            return contains(pos, pastMin, pastMax);
        }

        public boolean containsFuture(BlockPos pos) {
            return contains(pos, futureMin, futureMax);
        }

        /**
         * The offset of pos from pastMin is applied to futureMin: with pastMin (0,60,0), futureMin
         * (100,60,0) and pos (3,61,2) the result is (103,61,2). pos is not checked against the
         * past box.
         */
        public BlockPos mapPastToFuture(BlockPos pos) {
            return futureMin.func_177982_a(
                    pos.func_177958_n() - pastMin.func_177958_n(),
                    pos.func_177956_o() - pastMin.func_177956_o(),
                    pos.func_177952_p() - pastMin.func_177952_p()
            );
        }

        /**
         * Inverse of mapPastToFuture: the offset from futureMin is applied to pastMin.
         */
        public BlockPos mapFutureToPast(BlockPos pos) {
            return pastMin.func_177982_a(
                    pos.func_177958_n() - futureMin.func_177958_n(),
                    pos.func_177956_o() - futureMin.func_177956_o(),
                    pos.func_177952_p() - futureMin.func_177952_p()
            );
        }

        /**
         * Links with equal bounds give equal keys even when they are different objects, which is
         * what ties dropper pairs to a timeline across reloads.
         */
        public String stableKey() {
            return pastMin.func_218275_a() + ":" + pastMax.func_218275_a() + ":" + futureMin.func_218275_a() + ":" + futureMax.func_218275_a();
        }

        /**
         * Only the past box is measured. The cast to long happens before the multiply, so
         * 5000x256x5000 gives 6,400,000,000 instead of overflowing int.
         */
        public long getVolume() {
            return (long) sizeX(pastMin, pastMax) * sizeY(pastMin, pastMax) * sizeZ(pastMin, pastMax);
        }

        private boolean sameBounds(TimelineLink other) {
            return pastMin.equals(other.pastMin)
                    && pastMax.equals(other.pastMax)
                    && futureMin.equals(other.futureMin)
                    && futureMax.equals(other.futureMax);
        }

        /**
         * Inclusive on both ends of every axis.
         */
        private static boolean contains(BlockPos pos, BlockPos min, BlockPos max) {
            return pos.func_177958_n() >= min.func_177958_n() && pos.func_177958_n() <= max.func_177958_n()
                    && pos.func_177956_o() >= min.func_177956_o() && pos.func_177956_o() <= max.func_177956_o()
                    && pos.func_177952_p() >= min.func_177952_p() && pos.func_177952_p() <= max.func_177952_p();
        }

        /**
         * Takes the smaller value on each axis independently, so the result may be a position that
         * neither input has.
         */
        private static BlockPos min(BlockPos a, BlockPos b) {
            return new BlockPos(
                    Math.min(a.func_177958_n(), b.func_177958_n()),
                    Math.min(a.func_177956_o(), b.func_177956_o()),
                    Math.min(a.func_177952_p(), b.func_177952_p())
            );
        }

        private static BlockPos max(BlockPos a, BlockPos b) {
            return new BlockPos(
                    Math.max(a.func_177958_n(), b.func_177958_n()),
                    Math.max(a.func_177956_o(), b.func_177956_o()),
                    Math.max(a.func_177952_p(), b.func_177952_p())
            );
        }

        /**
         * Inclusive block count: min equal to max gives 1.
         */
        private static int sizeX(BlockPos min, BlockPos max) {
            return max.func_177958_n() - min.func_177958_n() + 1;
        }

        private static int sizeY(BlockPos min, BlockPos max) {
            return max.func_177956_o() - min.func_177956_o() + 1;
        }

        private static int sizeZ(BlockPos min, BlockPos max) {
            return max.func_177952_p() - min.func_177952_p() + 1;
        }
    }

    /**
     * Which link holds a position and whether it lies in the past or the future box.
     */
    public static final class TimelineLocation {
        public final TimelineLink link;
        public final TimelinePeriod period;

        public TimelineLocation(TimelineLink link, TimelinePeriod period) {
            this.link = link;
            this.period = period;
        }
    }

    /**
     * One side of one box of a link, as found by findRegionFace and consumed by resizeRegionFace.
     */
    public static final class TimelineRegionFace {
        public final TimelineLink link;
        public final TimelinePeriod period;
        public final Direction direction;

        private TimelineRegionFace(TimelineLink link, TimelinePeriod period, Direction direction) {
            this.link = link;
            this.period = period;
            this.direction = direction;
        }
    }

    /**
     * A proposed change; nothing is stored until applyResize is called with it.
     */
    public static final class TimelineResize {
        public final TimelineLink oldLink;
        public final TimelineLink newLink;

        private TimelineResize(TimelineLink oldLink, TimelineLink newLink) {
            this.oldLink = oldLink;
            this.newLink = newLink;
        }
    }

    /**
     * removedPeriod is null for corner removals of region links; both legacy anchor positions are
     * set only when a legacy pair was removed.
     */
    public static final class TimelineRemoval {
        public final TimelineLink link;
        public final List<UUID> timePortalPairs;
        @Nullable
        public final TimelinePeriod removedPeriod;
        @Nullable
        public final BlockPos legacyPastAnchor;
        @Nullable
        public final BlockPos legacyFutureAnchor;

        private TimelineRemoval(TimelineLink link, List<UUID> timePortalPairs, @Nullable TimelinePeriod removedPeriod,
                                @Nullable BlockPos legacyPastAnchor, @Nullable BlockPos legacyFutureAnchor) {
            this.link = link;
            this.timePortalPairs = timePortalPairs;
            this.removedPeriod = removedPeriod;
            this.legacyPastAnchor = legacyPastAnchor;
            this.legacyFutureAnchor = legacyFutureAnchor;
        }
    }

    /**
     * removedLinks counts removed drafts too, so it can be larger than
     * removedTimelineLinks.size().
     */
    public static final class TimelineCleanup {
        public final int removedLinks;
        public final List<UUID> portalPairs;
        public final List<TimelineLink> removedTimelineLinks;

        private TimelineCleanup(int removedLinks, List<UUID> portalPairs, List<TimelineLink> removedTimelineLinks) {
            this.removedLinks = removedLinks;
            this.portalPairs = portalPairs;
            this.removedTimelineLinks = removedTimelineLinks;
        }
    }

    /**
     * first and second are the positions as given; min and max are the sorted box used for overlap
     * and matching.
     */
    public static final class TimelineDraft {
        public final BlockPos first;
        public final BlockPos second;
        public final BlockPos min;
        public final BlockPos max;
        public final TimelinePeriod period;

        private TimelineDraft(BlockPos first, BlockPos second, TimelinePeriod period) {
            this.first = first;
            this.second = second;
            this.min = TimelineLink.min(first, second);
            this.max = TimelineLink.max(first, second);
            this.period = period;
        }

        /**
         * Only the two given positions count, not the other corners of the box.
         */
        private boolean containsAnchor(BlockPos pos) {
            return first.equals(pos) || second.equals(pos);
        }
        private boolean sameAnchors(BlockPos a, BlockPos b) {
            return (first.equals(a) && second.equals(b)) || (first.equals(b) && second.equals(a));
        }
    }

    public enum CubeDropperLinkResult {
        CREATED,
        ALREADY_LINKED,
        PAST_ALREADY_LINKED,
        FUTURE_ALREADY_LINKED
    }

    /**
     * The dropper positions are fixed, while timelineKey is mutable so applyResize can move the
     * pair to the resized link.
     */
    public static final class CubeDropperLink {
        public final BlockPos pastDropper;
        public final BlockPos futureDropper;
        public String timelineKey;
        @Nullable
        public UUID pastCubeIdentity;
        @Nullable
        public UUID pastCubeUuid;
        @Nullable
        public UUID futureCubeUuid;
        @Nullable
        public UUID futureReserveUuid;

        private CubeDropperLink(BlockPos pastDropper, BlockPos futureDropper, String timelineKey) {
            this.pastDropper = pastDropper;
            this.futureDropper = futureDropper;
            this.timelineKey = timelineKey;
        }

        /**
         * Compares by stableKey, so it holds for any link object with the same bounds.
         */
        public boolean belongsTo(TimelineLink link) {
            return timelineKey.equals(link.stableKey());
        }
    }

}
