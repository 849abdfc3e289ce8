/*
 * Keeps a future copy of each supported cube resting in a timeline link's past half, and removes
 * or fizzles copies and cubes when a pairing breaks. A discovery pass (syncPastCubes or
 * syncLinkedFieldNow) finds past cubes near players and records a position snapshot and a rest
 * counter per link key. A per-tick pass (tickPastCubeLifecycle) compares snapshots, removes the
 * copy while the cube moves, and spawns it at the mapped future position once the cube has rested
 * long enough. Pairing lives in each entity's persistent data: the past cube records its copy's
 * UUID, the copy records its source's UUID, and both record the link key. Static maps shared
 * across calls hold the snapshots, the counters, a per-world set of paired cubes whose gravity is
 * re-enabled, and a round-robin cursor. A link's maps must first be created by discovery or
 * trackPastCubeOnJoin before the tick pass does anything for it.
 */
package net.bridazo.reloaded.timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.particles.RedstoneParticleData;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.common.entities.Fizzleable;
import net.bridazo.common.sorted.cubedropper.CubeDropperTileEntity;
import net.bridazo.core.init.SoundInit;
import net.bridazo.reloaded.timeline.TimelineData.TimelineLink;
import net.bridazo.reloaded.timeline.TimelineData.TimelineLocation;

public final class TemporalCubeSynchronizer {
    /**
     * Tag on a past cube holding its future copy's UUID. While present it also blocks a second
     * spawn when the copy cannot be found (see tickSourceCube).
     */
    private static final String TARGET_UUID = "portalmodreloaded:future_cube_uuid";
    /**
     * Tag on a future copy holding the UUID of the past cube it mirrors; together with the link
     * key it marks an entity as a paired future cube.
     */
    private static final String SOURCE_UUID = "portalmodreloaded:past_cube_uuid";
    /**
     * Stable key of the link a pair belongs to, written to both cubes; lookups compare it so that
     * pairs from another link or from a resized link are not matched.
     */
    private static final String LINK_KEY = "portalmodreloaded:timeline_link";
    /**
     * Packed block position of the dropper a past cube came from; getPastCubeDropper returns it
     * only when the dispensed flag below is also set.
     */
    private static final String PAST_DROPPER_POS = "portalmodreloaded:past_cube_dropper";
    /**
     * Set once a dropper has released the cube, which lets the eligibility check skip the scan for
     * unreleased dropper reserves.
     */
    private static final String PAST_DROPPER_DISPENSED = "portalmodreloaded:past_cube_dropper_dispensed";
    /**
     * Set on a past cube that has been fizzled for reaching the future half, so later passes
     * neither fizzle it again nor keep tracking it.
     */
    private static final String FUTURE_REJECTION_FIZZLED = "portalmodreloaded:future_rejection_fizzled";
    /**
     * While this is set on a rested past cube, no future copy is spawned; movement, a link change
     * or a dropper release clears it.
     */
    private static final String FUTURE_COUNTERPART_WITHHELD = "portalmodreloaded:future_counterpart_withheld";
    private static final ResourceLocation CUBE_WOOSH = new ResourceLocation("portalmodreloaded", "custom.cube_woosh");
    /**
     * Reach in blocks, used both for the entity search box around each player and for how close a
     * player must be to a half.
     */
    private static final double CUBE_SYNC_RANGE = 48.0D;
    /**
     * Squared distance a cube must move between snapshots to count as moving. 1.0E-6 is 0.001
     * blocks, so a 0.0005-block drift on one axis (2.5E-7) still counts as resting.
     */
    private static final double CUBE_MOVEMENT_EPSILON_SQUARED = 1.0E-6D;
    // Ticks a past cube must rest before its future copy is spawned.
    private static final int FUTURE_SPAWN_DELAY_TICKS = 20;
    /**
     * Last seen snapshot of each tracked past cube, keyed by link stable key and then by cube
     * UUID; entries are added by discovery or on join and pruned by the tick pass.
     */
    private static final Map<String, Map<UUID, CubeSnapshot>> LAST_PAST_STATES = new HashMap<>();
    /**
     * Consecutive resting ticks per past cube, kept in step with LAST_PAST_STATES: each removal
     * from one map is paired with a removal from the other.
     */
    private static final Map<String, Map<UUID, Integer>> SETTLED_PAST_TICKS = new HashMap<>();
    /**
     * Per-world set of UUIDs of paired cubes whose gravity is turned back on in each pass; it is
     * keyed by world identity and pruned when an entity can no longer be found.
     */
    private static final Map<ServerWorld, Set<UUID>> TRACKED_TEMPORAL_CUBES = new IdentityHashMap<>();
    /**
     * Index into the list of nearby but inactive links, advanced by one on each syncPastCubes call
     * so those links take turns.
     */
    private static final Map<ServerWorld, Integer> BACKGROUND_LINK_CURSOR = new IdentityHashMap<>();
    /**
     * Explicit past-to-future entity type table; futureTypeFor falls back to a Glacier naming rule
     * for ids not listed here.
     */
    private static final Map<ResourceLocation, ResourceLocation> FUTURE_TYPES = new HashMap<>();

    static {
        FUTURE_TYPES.put(new ResourceLocation("bridazo", "companion_cube"), new ResourceLocation("glacier", "dirty_companion_cube"));
        FUTURE_TYPES.put(new ResourceLocation("bridazo", "storage_cube"), new ResourceLocation("glacier", "dirty_cube"));
        // Some types map to themselves, so the future copy is the same kind of cube as its source.
        FUTURE_TYPES.put(new ResourceLocation("bridazo", "vintage_cube"), new ResourceLocation("bridazo", "vintage_cube"));
        FUTURE_TYPES.put(new ResourceLocation("portalmodbetterstuff", "cube"), new ResourceLocation("apertureprops", "redirection_cube"));
        FUTURE_TYPES.put(new ResourceLocation("apertureprops", "redirection_cube"), new ResourceLocation("apertureprops", "redirection_cube"));
        FUTURE_TYPES.put(new ResourceLocation("glacier", "redirection_cube"), new ResourceLocation("portalmodreloaded", "dirty_redirection_cube"));
    }

    private static final String GLACIER_NAMESPACE = "glacier";

    private TemporalCubeSynchronizer() {
    }

    /**
     * Runs the per-tick movement and spawn pass for each link with a player nearby; links whose
     * maps were never created are skipped inside tickTrackedCubes.
     */
    public static void tickPastCubeLifecycle(ServerWorld world) {
        for (TimelineLink link : TimelineData.get(world).getLinks()) {
            if (!TimelineSynchronizer.isNearAnyPlayer(world, link)) {
                continue;
            }

            tickTrackedCubes(world, link);
        }
    }

    /**
     * Discovery runs on every call for links whose linked field holds a player, but only one of
     * the nearby inactive links is handled per call, chosen round robin.
     */
    public static void syncPastCubes(ServerWorld world) {
        List<TimelineLink> nearbyInactiveLinks = new ArrayList<>();
        for (TimelineLink link : TimelineData.get(world).getLinks()) {
            if (!TimelineSynchronizer.isNearAnyPlayer(world, link)) {
                continue;
            }

            if (!TimelineSynchronizer.isPlayerInsideLinkedField(world, link)) {
                nearbyInactiveLinks.add(link);
                continue;
            }

            discoverAndMaintainLink(world, link);
        }
        if (nearbyInactiveLinks.isEmpty()) {
            // With no inactive links the cursor is dropped, so the next round starts again at
            // index 0.
            BACKGROUND_LINK_CURSOR.remove(world);
            return;
        }

        // Example: three inactive links and a stored cursor of 4 pick index 1 and store 2.
        // floorMod also keeps the index in range if the list has shrunk or the counter has wrapped
        // negative.
        int cursor = Math.floorMod(BACKGROUND_LINK_CURSOR.getOrDefault(world, 0), nearbyInactiveLinks.size());
        BACKGROUND_LINK_CURSOR.put(world, cursor + 1);
        discoverAndMaintainLink(world, nearbyInactiveLinks.get(cursor));
    }

    /**
     * Discovery runs first, so newly found cubes already have snapshots when the tick pass that
     * follows runs.
     */
    public static void syncLinkedFieldNow(ServerWorld world, TimelineLink link) {
        discoverAndMaintainLink(world, link);
        tickTrackedCubes(world, link);
    }

    /**
     * Registers a past cube that appears inside a link's past half without waiting for discovery;
     * putIfAbsent keeps an existing snapshot and rest counter from being reset.
     */
    public static void trackPastCubeOnJoin(ServerWorld world, @Nullable Entity cube) {
        if (cube == null || cube.field_70128_L || !isTimelineEligiblePastCube(world, cube)) {
            return;
        }

        TimelineLocation location = TimelineData.get(world).findLinkContaining(cube.func_233580_cy_(), 0);
        if (location == null || location.period != TimelinePeriod.PAST) {
            return;
        }

        String linkKey = location.link.stableKey();
        LAST_PAST_STATES.computeIfAbsent(linkKey, ignored -> new HashMap<>())
                .putIfAbsent(cube.func_110124_au(), new CubeSnapshot(cube));
        SETTLED_PAST_TICKS.computeIfAbsent(linkKey, ignored -> new HashMap<>())
                .putIfAbsent(cube.func_110124_au(), 0);
    }

    /**
     * Drops the snapshot and rest counter maps of a link; the tags on the entities are left in
     * place.
     */
    static void forget(@Nullable TimelineLink link) {
        if (link == null) {
            return;
        }

        String key = link.stableKey();
        LAST_PAST_STATES.remove(key);
        SETTLED_PAST_TICKS.remove(key);
    }

    /**
     * When a resize changes the link's stable key, the old in-memory maps are dropped and
     * discovery rebuilds them under the new key. Tracked cubes in both old halves are retagged
     * with the new key so their pairs still match.
     */
    public static void migrateResizedTimeline(ServerWorld world, TimelineLink oldLink, TimelineLink newLink) {
        String oldKey = oldLink.stableKey();
        String newKey = newLink.stableKey();
        if (oldKey.equals(newKey)) {
            return;
        }

        LAST_PAST_STATES.remove(oldKey);
        SETTLED_PAST_TICKS.remove(oldKey);
        migrateLinkedEntities(world, bounds(oldLink.pastMin, oldLink.pastMax), oldKey, newKey);
        migrateLinkedEntities(world, bounds(oldLink.futureMin, oldLink.futureMax), oldKey, newKey);
    }

    /**
     * Only entities in the tracked set are retagged, and only those inside the given box whose
     * link key equals the old key; entities that cannot be found are skipped.
     */
    private static void migrateLinkedEntities(ServerWorld world, AxisAlignedBB bounds, String oldKey, String newKey) {
        Set<UUID> tracked = TRACKED_TEMPORAL_CUBES.get(world);
        if (tracked == null) {
            return;
        }

        // Iterates over a copy of the tracked set.
        for (UUID uuid : new HashSet<>(tracked)) {
            Entity entity = world.func_217461_a(uuid);
            if (entity == null || entity.field_70128_L || !bounds.func_72318_a(entity.func_213303_ch()) || !oldKey.equals(entity.getPersistentData().func_74779_i(LINK_KEY))) {
                continue;
            }
            entity.getPersistentData().func_74778_a(LINK_KEY, newKey);
        }
    }

    /**
     * Entry point for a single entity: on the server, a live cube that carries a pair tag and a
     * link key is added to the tracked set and has its gravity turned back on.
     */
    public static void restoreFutureCubeGravity(Entity entity) {
        if (entity.field_70170_p.field_72995_K || entity.field_70128_L || !isTemporalCube(entity)) {
            return;
        }

        trackTemporalCube(entity);
        enforceGravity(entity);
    }

    /**
     * Per-world pass that re-enables gravity on each tracked cube. Entries whose entity is
     * missing, removed or no longer tagged are dropped, so a cube in an unloaded chunk leaves the
     * set until it is registered again.
     */
    public static void restoreTemporalCubeGravity(ServerWorld world) {
        Set<UUID> tracked = TRACKED_TEMPORAL_CUBES.get(world);
        if (tracked == null || tracked.isEmpty()) {
            return;
        }

        Iterator<UUID> iterator = tracked.iterator();
        while (iterator.hasNext()) {
            Entity entity = world.func_217461_a(iterator.next());
            if (entity == null || entity.field_70128_L || !isTemporalCube(entity)) {
                iterator.remove();
                continue;
            }

            enforceGravity(entity);
        }
    }

    /**
     * True for either side of a pair: a past cube with a target UUID, or a future copy with a
     * source UUID, in both cases with a link key.
     */
    private static boolean isTemporalCube(Entity entity) {
        CompoundNBT data = entity.getPersistentData();
        return data.func_186855_b(TARGET_UUID) && data.func_74764_b(LINK_KEY)
                || data.func_186855_b(SOURCE_UUID) && data.func_74764_b(LINK_KEY);
    }

    private static void trackTemporalCube(Entity entity) {
        if (entity.field_70170_p instanceof ServerWorld) {
            TRACKED_TEMPORAL_CUBES.computeIfAbsent((ServerWorld) entity.field_70170_p, ignored -> new HashSet<>())
                    .add(entity.func_110124_au());
        }
    }

    /**
     * Turns the entity's no-gravity setting off.
     */
    private static void enforceGravity(Entity entity) {
        entity.func_189654_d(false);
    }

    /**
     * Discovery: past cubes near players that are not yet known get a fresh snapshot and a rest
     * count of zero, then the future half is cleaned in three passes. The list is not refreshed
     * between passes, so later passes skip entities already marked removed.
     */
    private static void discoverAndMaintainLink(ServerWorld world, TimelineLink link) {
        String linkKey = link.stableKey();
        Map<UUID, CubeSnapshot> lastStates = LAST_PAST_STATES.computeIfAbsent(linkKey, ignored -> new HashMap<>());
        Map<UUID, Integer> settledTicks = SETTLED_PAST_TICKS.computeIfAbsent(linkKey, ignored -> new HashMap<>());

        // Paired future copies are left out of the past list, so a copy that ends up in the past
        // half is not mirrored in turn.
        List<Entity> cubes = entitiesNearPlayers(world, link, TimelinePeriod.PAST,
                entity -> isTimelineEligiblePastCube(world, entity) && !isPairedFutureCube(entity, linkKey));
        List<Entity> futureEntities = entitiesNearPlayers(world, link, TimelinePeriod.FUTURE,
                entity -> isPastSourceInFuture(entity, linkKey) || isPairedFutureCube(entity, linkKey));
        for (Entity source : cubes) {
            UUID sourceUuid = source.func_110124_au();
            if (!lastStates.containsKey(sourceUuid)) {
                lastStates.put(sourceUuid, new CubeSnapshot(source));
                settledTicks.put(sourceUuid, 0);
            }
        }
        // Crossed source cubes are fizzled first, then copies without a valid source are removed,
        // then duplicate copies are thinned out.
        removePastCubesThatReachedFuture(futureEntities, linkKey);
        removeOrphanedFutureCubes(world, link, futureEntities, linkKey);
        repairDuplicateFutureCubes(world, futureEntities, linkKey);
    }

    /**
     * Walks each snapshot for the link. An entry is dropped when its cube is gone, ineligible,
     * already fizzled, is itself a copy, or has left the past half.
     */
    private static void tickTrackedCubes(ServerWorld world, TimelineLink link) {
        String linkKey = link.stableKey();
        Map<UUID, CubeSnapshot> lastStates = LAST_PAST_STATES.get(linkKey);
        Map<UUID, Integer> settledTicks = SETTLED_PAST_TICKS.get(linkKey);
        if (lastStates == null || settledTicks == null) {
            return;
        }

        Iterator<Map.Entry<UUID, CubeSnapshot>> iterator = lastStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CubeSnapshot> entry = iterator.next();
            Entity source = world.func_217461_a(entry.getKey());
            if (source == null || source.field_70128_L || !isTimelineEligiblePastCube(world, source)
                    || source.getPersistentData().func_74767_n(FUTURE_REJECTION_FIZZLED) || isPairedFutureCube(source, linkKey)) {
                iterator.remove();
                settledTicks.remove(entry.getKey());
                continue;
            }

            // A past cube carried into the future half is fizzled together with its copy.
            if (link.containsFuture(source.func_233580_cy_())) {
                fizzlePresentCubeAtSource(source);
                iterator.remove();
                settledTicks.remove(entry.getKey());
                continue;
            }

            if (!link.containsPast(source.func_233580_cy_())) {
                iterator.remove();
                settledTicks.remove(entry.getKey());
                continue;
            }

            // The snapshot is replaced only after tickSourceCube, because that method compares the
            // old snapshot with the cube's current state.
            tickSourceCube(world, link, source, entry.getValue(), settledTicks);
            entry.setValue(new CubeSnapshot(source));
        }
    }

    /**
     * Decides on each tick whether the copy is removed, left alone or spawned. The checks run in
     * this order: link change, movement, the rest counter, the withheld flag, a known future type,
     * an existing copy, and a recorded but unfound target.
     */
    private static void tickSourceCube(ServerWorld world, TimelineLink link, Entity source, CubeSnapshot previous, Map<UUID, Integer> settledTicks) {
        String linkKey = link.stableKey();
        UUID sourceUuid = source.func_110124_au();
        CubeSnapshot current = new CubeSnapshot(source);
        CompoundNBT sourceData = source.getPersistentData();
        // The cube carries another link's key, so its copy is looked up and removed under that old
        // key, without effects. Only then is TARGET_UUID cleared, because the lookup needs it, and
        // the key replaced by this link's.
        boolean linkChanged = sourceData.func_74764_b(LINK_KEY) && !linkKey.equals(sourceData.func_74779_i(LINK_KEY));

        // Being ridden counts as moving even when the position has not changed.
        boolean moving = previous.hasMovedTo(current) || current.isCarried();
        if (linkChanged) {
            settledTicks.put(sourceUuid, 0);
            sourceData.func_82580_o(FUTURE_COUNTERPART_WITHHELD);
            removeFutureCounterpart(world, source, sourceData.func_74779_i(LINK_KEY), false);
            sourceData.func_82580_o(TARGET_UUID);
            sourceData.func_74778_a(LINK_KEY, linkKey);
            return;
        }

        // A moving cube loses its copy with particles and sound, and its rest count starts over.
        if (moving) {
            settledTicks.put(sourceUuid, 0);
            sourceData.func_82580_o(FUTURE_COUNTERPART_WITHHELD);
            removeFutureCounterpart(world, source, linkKey, true);
            return;
        }

        // Example: after the cube stops, calls 1 to 19 only count up; on the 20th the count
        // reaches FUTURE_SPAWN_DELAY_TICKS and the spawn checks run. The count keeps rising after
        // that until movement resets it.
        int stableFor = settledTicks.getOrDefault(sourceUuid, 0) + 1;
        settledTicks.put(sourceUuid, stableFor);
        if (stableFor < FUTURE_SPAWN_DELAY_TICKS) {
            return;
        }
        if (sourceData.func_74767_n(FUTURE_COUNTERPART_WITHHELD)) {
            return;
        }

        ResourceLocation expectedFutureType = futureTypeFor(source);
        if (expectedFutureType == null) {
            return;
        }
        // An existing copy only has its dropper binding refreshed; it is not moved while the
        // source rests.
        Entity target = findExistingTarget(world, source, expectedFutureType, linkKey);
        if (target != null) {
            ensureFutureDropperBinding(world, link, source, target);
            return;
        }
        // A recorded target that was not found, or did not match, still blocks a spawn. This keeps
        // a copy sitting in an unloaded chunk from being duplicated.
        if (sourceData.func_186855_b(TARGET_UUID)) {
            return;
        }

        mirrorSource(world, link, source, linkKey);
    }

    private static void ensureFutureDropperBinding(ServerWorld world, TimelineLink link, Entity source, Entity target) {
        ManualCubeDropperLinkService.bindMirroredFutureCube(world, link, source, target);
    }

    /**
     * Source cubes found in the future half are marked fizzled before their copy is removed and
     * they fizzle, so later discovery passes skip them.
     */
    private static void removePastCubesThatReachedFuture(List<Entity> futureEntities, String linkKey) {
        for (Entity source : futureEntities) {
            if (!isPastSourceInFuture(source, linkKey)) {
                continue;
            }
            CompoundNBT data = source.getPersistentData();
            if (data.func_74767_n(FUTURE_REJECTION_FIZZLED)) {
                continue;
            }

            data.func_74757_a(FUTURE_REJECTION_FIZZLED, true);
            destroyLinkedFutureCube(source);
            fizzleRejectedPastCube(source);
        }
    }

    private static void removeOrphanedFutureCubes(ServerWorld world, TimelineLink link, List<Entity> futureEntities, String linkKey) {
        for (Entity future : futureEntities) {
            // A copy is removed when its source is gone, no longer eligible, or outside the past
            // half. A source missing from an unloaded chunk is not gone: its copy stays, because
            // the source's recorded target would keep it from spawning another.
            if (future.field_70128_L || !isPairedFutureCube(future, linkKey)) {
                continue;
            }

            UUID sourceUuid = future.getPersistentData().func_186857_a(SOURCE_UUID);
            Entity source = world.func_217461_a(sourceUuid);
            // The copy's position is mapped back into the past half, and whether that block is
            // loaded decides whether the source's area is loaded.
            if (source == null && !world.func_175667_e(link.mapFutureToPast(future.func_233580_cy_()))) {
                continue;
            }
            if (source == null || source.field_70128_L || !isTimelineEligiblePastCube(world, source) || !link.containsPast(source.func_233580_cy_())) {
                removeWithoutItemDrop(future);
            }
        }
    }

    /**
     * Groups this link's live copies by source UUID and keeps one per source: the copy the
     * source's target tag names, or else the first in the group, whose order comes from a HashMap
     * and is not fixed. Example: copies A, B and C, with the source naming B, leave only B. The
     * source, when found, is re-paired to the kept copy.
     */
    private static void repairDuplicateFutureCubes(ServerWorld world, List<Entity> futureEntities, String linkKey) {
        Map<UUID, List<Entity>> bySource = new HashMap<>();
        for (Entity future : futureEntities) {
            if (future.field_70128_L || !isPairedFutureCube(future, linkKey)) {
                continue;
            }
            UUID sourceUuid = future.getPersistentData().func_186857_a(SOURCE_UUID);
            bySource.computeIfAbsent(sourceUuid, ignored -> new ArrayList<>()).add(future);
        }

        for (Map.Entry<UUID, List<Entity>> entry : bySource.entrySet()) {
            if (entry.getValue().size() <= 1) {
                continue;
            }

            UUID sourceUuid = entry.getKey();
            Entity source = world.func_217461_a(sourceUuid);
            Entity retained = source == null || !source.getPersistentData().func_186855_b(TARGET_UUID) ? null
                    : world.func_217461_a(source.getPersistentData().func_186857_a(TARGET_UUID));
            if (retained == null || !entry.getValue().contains(retained)) {
                retained = entry.getValue().get(0);
            }

            for (Entity duplicate : entry.getValue()) {
                if (duplicate != retained) {
                    removeWithoutItemDrop(duplicate);
                }
            }
            if (source != null) {
                markPair(source, retained, linkKey);
            }
        }
    }

    /**
     * Spawns or re-places the future copy at the source's offset from the past minimum corner,
     * applied to the future minimum corner.
     */
    private static void mirrorSource(ServerWorld world, TimelineLink link, Entity source, String linkKey) {
        ResourceLocation futureId = futureTypeFor(source);
        if (futureId == null) {
            return;
        }
        EntityType<?> futureType = ForgeRegistries.ENTITIES.getValue(futureId);
        if (futureType == null) {
            return;
        }

        // Example: a pastMin x of 100, a futureMin x of 300 and a source at x 104.5 give a target
        // x of 304.5; y and z are worked out the same way.
        double targetX = link.futureMin.func_177958_n() + (source.func_226277_ct_() - link.pastMin.func_177958_n());
        double targetY = link.futureMin.func_177956_o() + (source.func_226278_cu_() - link.pastMin.func_177956_o());
        double targetZ = link.futureMin.func_177952_p() + (source.func_226281_cx_() - link.pastMin.func_177952_p());
        BlockPos targetBlock = new BlockPos(targetX, targetY, targetZ);
        // The target chunk is loaded first, so the copy is added to a loaded chunk.
        if (!world.func_175667_e(targetBlock)) {
            world.func_217349_x(targetBlock);
        }

        Entity target = findExistingTarget(world, source, futureId, linkKey);
        if (target == null) {
            removeStaleFutureCopy(world, source, linkKey);
            // If no entity can be created for the type, nothing is spawned; no target tag is set,
            // so the next resting tick tries again.
            target = futureType.func_200721_a(world);
            if (target == null) {
                return;
            }

            // The tags are written before the copy is added to the world, so it joins already
            // paired.
            markPair(source, target, linkKey);
            placeTarget(target, source, targetX, targetY, targetZ);
            world.func_217376_c(target);
            ManualCubeDropperLinkService.bindMirroredFutureCube(world, link, source, target);
            spawnFutureRewriteParticles(world, target);
            playFutureRewriteSound(world, target);
            return;
        }

        markPair(source, target, linkKey);
        ManualCubeDropperLinkService.bindMirroredFutureCube(world, link, source, target);
        placeTarget(target, source, targetX, targetY, targetZ);
    }

    /**
     * Removes the matching copy, if there is one, after its dropper binding is cleared. The target
     * tag is cleared either way, so the next rest can spawn a fresh copy.
     */
    private static void removeFutureCounterpart(ServerWorld world, Entity source, String linkKey, boolean showTimeFizzle) {
        ResourceLocation futureId = futureTypeFor(source);
        if (futureId == null) {
            return;
        }

        Entity target = findExistingTarget(world, source, futureId, linkKey);
        if (target != null) {
            ManualCubeDropperLinkService.clearMirroredFutureCube(world, source, target);
            if (showTimeFizzle) {
                spawnFutureRewriteParticles(world, target);
                playFutureRewriteSound(world, target);
            }
            removeWithoutItemDrop(target);
        }
        source.getPersistentData().func_82580_o(TARGET_UUID);
    }

    /**
     * A burst of 20 redstone dust particles at the copy's mid-height, spread up to 0.25 blocks on
     * each axis, using the given RGB color at scale 1.
     */
    private static void spawnFutureRewriteParticles(ServerWorld world, Entity target) {
        double x = target.func_226277_ct_();
        double y = target.func_226278_cu_() + target.func_213302_cg() * 0.5D;
        double z = target.func_226281_cx_();
        RedstoneParticleData limeSmoke = new RedstoneParticleData(0.55F, 1.0F, 0.12F, 1.0F);
        world.func_195598_a(limeSmoke, x, y, z, 20, 0.25D, 0.25D, 0.25D, 0.01D);
    }

    /**
     * Plays only if the sound id is registered; the null player means no one is left out of
     * hearing it.
     */
    private static void playFutureRewriteSound(ServerWorld world, Entity target) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(CUBE_WOOSH);
        if (sound != null) {
            world.func_184148_a(null, target.func_226277_ct_(), target.func_226278_cu_(), target.func_226281_cx_(), sound, SoundCategory.BLOCKS, 0.9F, 1.0F);
        }
    }

    /**
     * Stores the dropper position as a packed long.
     */
    static void bindToCubeDroppers(Entity sourceCube, BlockPos sourceMain) {
        sourceCube.getPersistentData().func_74772_a(PAST_DROPPER_POS, sourceMain.func_218275_a());
    }

    /**
     * Called when a dropper releases a cube. The dispensed flag exempts the cube from the reserve
     * scan, the withheld flag is cleared so a copy may spawn, and the cube is registered for
     * tracking at once.
     */
    static void markManualDropperPastCube(ServerWorld world, Entity sourceCube, BlockPos pastDropper) {
        CompoundNBT data = sourceCube.getPersistentData();
        data.func_74757_a(PAST_DROPPER_DISPENSED, true);
        data.func_74772_a(PAST_DROPPER_POS, pastDropper.func_218275_a());
        data.func_82580_o(FUTURE_COUNTERPART_WITHHELD);
        trackPastCubeOnJoin(world, sourceCube);
    }

    /**
     * Pairs an already spawned future cube with its source under the given key, binds the source
     * to the past dropper, and clears the withheld flag.
     */
    static void adoptManualFutureCube(ServerWorld world, Entity sourceCube, Entity futureCube, String timelineKey,
            BlockPos pastDropper, BlockPos futureDropper) {
        markPair(sourceCube, futureCube, timelineKey);
        bindToCubeDroppers(sourceCube, pastDropper);
        sourceCube.getPersistentData().func_82580_o(FUTURE_COUNTERPART_WITHHELD);
    }

    @Nullable
    static EntityType<?> getFutureCubeType(Entity sourceCube) {
        ResourceLocation futureId = futureTypeFor(sourceCube);
        return futureId == null ? null : ForgeRegistries.ENTITIES.getValue(futureId);
    }

    @Nullable
    static EntityType<?> getFutureCubeType(CubeDropperTileEntity sourceDropper) {
        // An empty entity type setting on the dropper passes a null id to futureTypeFor, which
        // then returns null.
        EntityType<?> sourceType = sourceDropper.getEntityType().orElse(null);
        ResourceLocation futureId = futureTypeFor(sourceType == null ? null : sourceType.getRegistryName());
        return futureId == null ? null : ForgeRegistries.ENTITIES.getValue(futureId);
    }

    /**
     * Returns null unless both the dispensed flag and a stored position are present.
     */
    @Nullable
    static BlockPos getPastCubeDropper(Entity sourceCube) {
        CompoundNBT data = sourceCube.getPersistentData();
        return data.func_74767_n(PAST_DROPPER_DISPENSED) && data.func_74764_b(PAST_DROPPER_POS)
                ? BlockPos.func_218283_e(data.func_74763_f(PAST_DROPPER_POS))
                : null;
    }

    /**
     * Looks only at the UUID the source records; no search is made for copies that are not
     * recorded.
     */
    @Nullable
    private static Entity findExistingTarget(ServerWorld world, Entity source, ResourceLocation expectedType, String linkKey) {
        CompoundNBT sourceData = source.getPersistentData();
        if (sourceData.func_186855_b(TARGET_UUID)) {
            Entity target = world.func_217461_a(sourceData.func_186857_a(TARGET_UUID));
            if (isMatchingTarget(target, source.func_110124_au(), expectedType, linkKey)) {
                return target;
            }
        }

        return null;
    }

    /**
     * A target matches when its type is the expected future type and its tags point back to this
     * source under this link key.
     */
    private static boolean isMatchingTarget(@Nullable Entity target, UUID sourceUuid, ResourceLocation expectedType, String linkKey) {
        if (target == null || !expectedType.equals(target.func_200600_R().getRegistryName())) {
            return false;
        }

        CompoundNBT targetData = target.getPersistentData();
        return targetData.func_186855_b(SOURCE_UUID)
                && sourceUuid.equals(targetData.func_186857_a(SOURCE_UUID))
                && linkKey.equals(targetData.func_74779_i(LINK_KEY));
    }

    /**
     * Removes the copy the source records if it still points back to this source under this key.
     * Unlike isMatchingTarget, the type is not checked, so a copy of an outdated type is removed
     * too.
     */
    private static void removeStaleFutureCopy(ServerWorld world, Entity source, String linkKey) {
        CompoundNBT sourceData = source.getPersistentData();
        if (!sourceData.func_186855_b(TARGET_UUID)) {
            return;
        }

        Entity stale = world.func_217461_a(sourceData.func_186857_a(TARGET_UUID));
        if (stale == null) {
            return;
        }

        CompoundNBT staleData = stale.getPersistentData();
        if (staleData.func_186855_b(SOURCE_UUID)
                && source.func_110124_au().equals(staleData.func_186857_a(SOURCE_UUID))
                && linkKey.equals(staleData.func_74779_i(LINK_KEY))) {
            removeWithoutItemDrop(stale);
        }
    }

    /**
     * Writes the tags in both directions and adds both cubes to the tracked set for gravity
     * restoration.
     */
    private static void markPair(Entity source, Entity target, String linkKey) {
        source.getPersistentData().func_186854_a(TARGET_UUID, target.func_110124_au());
        source.getPersistentData().func_74778_a(LINK_KEY, linkKey);
        target.getPersistentData().func_186854_a(SOURCE_UUID, source.func_110124_au());
        target.getPersistentData().func_74778_a(LINK_KEY, linkKey);
        trackTemporalCube(source);
        trackTemporalCube(target);
    }

    /**
     * Dismounts the copy, turns its gravity on, and gives it the source's rotation and head
     * rotation.
     */
    private static void placeTarget(Entity target, Entity source, double x, double y, double z) {
        target.func_184210_p();
        target.func_189654_d(false);
        target.func_70080_a(x, y, z, source.field_70177_z, source.field_70125_A);
        target.func_70034_d(source.func_70079_am());
        // The copy keeps the source's horizontal motion but always falls at least slightly.
        Vector3d sourceMotion = source.func_213322_ci();
        // Example: a vertical speed of 0 becomes -0.08, while -0.5 stays -0.5.
        target.func_213293_j(sourceMotion.field_72450_a, Math.min(sourceMotion.field_72448_b, -0.08D), sourceMotion.field_72449_c);
    }

    private static boolean isSupportedPastCube(Entity entity) {
        return futureTypeFor(entity) != null;
    }

    /**
     * A supported cube is eligible once a dropper has dispensed it, or otherwise when no nearby
     * dropper still holds its UUID.
     */
    private static boolean isTimelineEligiblePastCube(ServerWorld world, Entity entity) {
        if (!isSupportedPastCube(entity)) {
            return false;
        }
        // Cubes still held in a nearby dropper's supply are not in play yet.
        if (entity.getPersistentData().func_74767_n(PAST_DROPPER_DISPENSED)) {
            return true;
        }

        return !isUnreleasedCubeDropperReserve(world, entity);
    }

    /**
     * Scans the 5 by 5 by 5 blocks around the cube (125 positions) for a dropper tile whose UUID
     * list contains this cube.
     */
    private static boolean isUnreleasedCubeDropperReserve(ServerWorld world, Entity cube) {
        BlockPos center = cube.func_233580_cy_();
        for (int x = center.func_177958_n() - 2; x <= center.func_177958_n() + 2; x++) {
            for (int y = center.func_177956_o() - 2; y <= center.func_177956_o() + 2; y++) {
                for (int z = center.func_177952_p() - 2; z <= center.func_177952_p() + 2; z++) {
                    TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
                    if (tile instanceof CubeDropperTileEntity && ((CubeDropperTileEntity) tile).entityUUIDs.contains(cube.func_110124_au())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSupportedTemporalCube(Entity entity) {
        return isSupportedPastCube(entity);
    }

    /**
     * The fast path removes the copy named by the source's target tag when it still matches.
     * Otherwise, each tracked entity whose source tag names this cube is removed, whatever its
     * link key.
     */
    public static void destroyLinkedFutureCube(Entity source) {
        if (source.field_70170_p.field_72995_K || !isSupportedPastCube(source) || !(source.field_70170_p instanceof ServerWorld)) {
            return;
        }
        ServerWorld world = (ServerWorld) source.field_70170_p;

        CompoundNBT sourceData = source.getPersistentData();
        if (sourceData.func_186855_b(TARGET_UUID)) {
            Entity target = world.func_217461_a(sourceData.func_186857_a(TARGET_UUID));
            ResourceLocation futureType = futureTypeFor(source);
            if (target != null && isMatchingTarget(target, source.func_110124_au(), futureType, sourceData.func_74779_i(LINK_KEY))) {
                removeWithoutItemDrop(target);
                return;
            }
        }

        UUID sourceUuid = source.func_110124_au();
        Set<UUID> tracked = TRACKED_TEMPORAL_CUBES.get(world);
        if (tracked != null) {
            // Iterates over a copy of the tracked set.
            for (UUID candidateUuid : new HashSet<>(tracked)) {
                Entity orphan = world.func_217461_a(candidateUuid);
                if (orphan == null) {
                    continue;
                }

                CompoundNBT data = orphan.getPersistentData();
                if (data.func_186855_b(SOURCE_UUID) && sourceUuid.equals(data.func_186857_a(SOURCE_UUID))) {
                    removeWithoutItemDrop(orphan);
                }
            }
        }
    }

    public static void fizzlePresentCubeAtSource(Entity source) {
        fizzlePresentCubeAtSource(source, null);
    }

    /**
     * The fizzled flag is set first, so the tick and discovery passes skip this cube afterwards;
     * the copy is removed before the cube itself fizzles.
     */
    public static void fizzlePresentCubeAtSource(Entity source, @Nullable Entity soundSource) {
        if (source == null || source.field_70128_L || source.field_70170_p.field_72995_K || !isSupportedPastCube(source)) {
            return;
        }

        source.getPersistentData().func_74757_a(FUTURE_REJECTION_FIZZLED, true);
        destroyLinkedFutureCube(source);
        fizzleRejectedPastCube(source);

        // The fizzle sound plays at the sound source rather than at the cube.
        if (soundSource != null && soundSource.field_70170_p == source.field_70170_p) {
            source.field_70170_p.func_184148_a(null, soundSource.func_226277_ct_(), soundSource.func_226278_cu_(), soundSource.func_226281_cx_(),
                    SoundInit.ENTITY_FIZZLE.get(), SoundCategory.NEUTRAL, 1.0F, 1.0F);
        }
    }

    /**
     * Link-specific test for a future copy; isLinkedFutureCube below accepts any link key.
     */
    private static boolean isPairedFutureCube(Entity entity, String linkKey) {
        CompoundNBT data = entity.getPersistentData();
        return data.func_186855_b(SOURCE_UUID) && linkKey.equals(data.func_74779_i(LINK_KEY));
    }

    public static boolean isLinkedFutureCube(Entity entity) {
        CompoundNBT data = entity.getPersistentData();
        return data.func_186855_b(SOURCE_UUID) && data.func_74764_b(LINK_KEY);
    }

    /** Returns a label telling the present and future copies of a paired cube apart, or null for other entities. */
    @Nullable
    public static String getTimelineCubeLabel(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }
        // The future check runs first, so an entity tagged as both kinds gets the Future label.
        if (isLinkedFutureCube(entity)) {
            return "Future " + cubeDisplayName(entity);
        }
        CompoundNBT data = entity.getPersistentData();
        if (isSupportedPastCube(entity) && data.func_186855_b(TARGET_UUID) && data.func_74764_b(LINK_KEY)) {
            return "Present " + cubeDisplayName(entity);
        }
        return null;
    }

    /**
     * Builds a title-case name from the type's path, with any dirty prefix removed. Example:
     * glacier:dirty_companion_cube gives Companion Cube, classic_dirty_cube gives Classic Cube,
     * and a missing id gives Cube.
     */
    private static String cubeDisplayName(Entity entity) {
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        String path = id == null ? "" : id.func_110623_a();
        if (path.startsWith("classic_dirty_")) {
            // Dirty classic cubes keep their classic prefix.
            path = "classic_" + path.substring("classic_dirty_".length());
        } else if (path.startsWith("dirty_")) {
            path = path.substring("dirty_".length());
        }
        if (path.isEmpty()) {
            return "Cube";
        }

        StringBuilder label = new StringBuilder();
        // Empty words from doubled, leading or trailing underscores are skipped, so no extra
        // spaces appear.
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }

            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }

    /**
     * A supported cube carrying a target tag under this key is a source cube; discovery looks for
     * these in the future half.
     */
    private static boolean isPastSourceInFuture(Entity entity, String linkKey) {
        CompoundNBT data = entity.getPersistentData();
        return isSupportedPastCube(entity)
                && data.func_186855_b(TARGET_UUID)
                && linkKey.equals(data.func_74779_i(LINK_KEY));
    }

    /**
     * Dismounts the entity and then removes it directly, so no item is dropped.
     */
    private static void removeWithoutItemDrop(Entity entity) {
        entity.func_184210_p();
        entity.func_70106_y();
    }

    /**
     * Fizzleable cubes run their own fizzle; any other cube is removed outright.
     */
    private static void fizzleRejectedPastCube(Entity source) {
        source.func_184210_p();
        if (source instanceof Fizzleable) {
            ((Fizzleable) source).onTouchingFizzler();
        } else {
            removeWithoutItemDrop(source);
        }
    }

    @Nullable
    private static ResourceLocation futureTypeFor(Entity entity) {
        return futureTypeFor(entity.func_200600_R().getRegistryName());
    }

    @Nullable
    private static ResourceLocation futureTypeFor(@Nullable ResourceLocation sourceId) {
        // The explicit table is checked first; a null id is simply not found there.
        ResourceLocation mapped = FUTURE_TYPES.get(sourceId);
        if (mapped != null) {
            return mapped;
        }
        // Other Glacier cubes map to their dirty variant when one is registered, else to themselves.
        if (sourceId == null || !GLACIER_NAMESPACE.equals(sourceId.func_110624_b()) || !sourceId.func_110623_a().contains("cube")) {
            return null;
        }

        // Example: glacier:classic_cube maps to glacier:classic_dirty_cube, and
        // glacier:storage_cube to glacier:dirty_storage_cube, when those are registered; ids that
        // are already dirty map to themselves.
        String path = sourceId.func_110623_a();
        if (path.startsWith("dirty_") || path.startsWith("classic_dirty_")) {
            return sourceId;
        }

        String dirtyPath = path.startsWith("classic_")
                ? "classic_dirty_" + path.substring("classic_".length())
                : "dirty_" + path;
        ResourceLocation dirtyId = new ResourceLocation(GLACIER_NAMESPACE, dirtyPath);
        return ForgeRegistries.ENTITIES.containsKey(dirtyId) ? dirtyId : sourceId;
    }

    /**
     * Block-inclusive box: max gets +1 on each axis so that the whole max block is inside.
     * Example: min 0,0,0 and max 9,4,9 give a box from 0 to 10, 5 and 10.
     */
    private static AxisAlignedBB bounds(BlockPos min, BlockPos max) {
        return new AxisAlignedBB(
                min.func_177958_n(), min.func_177956_o(), min.func_177952_p(),
                max.func_177958_n() + 1.0D, max.func_177956_o() + 1.0D, max.func_177952_p() + 1.0D
        );
    }

    /**
     * Collects entities in the requested half within range of any qualifying player, keyed by UUID
     * so that an entity near several players appears only once.
     */
    private static List<Entity> entitiesNearPlayers(ServerWorld world, TimelineLink link, TimelinePeriod period,
                                                    Predicate<Entity> predicate) {
        Map<UUID, Entity> found = new HashMap<>();

        for (ServerPlayerEntity player : world.func_217369_A()) {
            BlockPos playerPosition = player.func_233580_cy_();
            BlockPos center = playerPosition;
            // A player standing in the opposite half searches around the matching spot in the
            // requested half.
            if (period == TimelinePeriod.PAST && link.containsFuture(playerPosition)) {
                center = link.mapFutureToPast(playerPosition);
            } else if (period == TimelinePeriod.FUTURE && link.containsPast(playerPosition)) {
                center = link.mapPastToFuture(playerPosition);
            }
            if (!shouldSearchNearPlayer(playerPosition, link, period)) {
                continue;
            }

            // A one-block box inflated by 48 on every side, 97 blocks across.
            AxisAlignedBB localSearch = new AxisAlignedBB(center).func_186662_g(CUBE_SYNC_RANGE);
            for (Entity entity : world.func_175647_a(Entity.class, localSearch, candidate -> {
                BlockPos position = candidate.func_233580_cy_();
                boolean inRequestedHalf = period == TimelinePeriod.PAST
                        ? link.containsPast(position)
                        : link.containsFuture(position);
                return inRequestedHalf && predicate.test(candidate);
            })) {
                found.put(entity.func_110124_au(), entity);
            }
        }

        return new ArrayList<>(found.values());
    }

    /**
     * A player qualifies when within 48 blocks of the requested half, or anywhere inside the
     * opposite half.
     */
    private static boolean shouldSearchNearPlayer(BlockPos playerPosition, TimelineLink link, TimelinePeriod period) {
        BlockPos min = period == TimelinePeriod.PAST ? link.pastMin : link.futureMin;
        BlockPos max = period == TimelinePeriod.PAST ? link.pastMax : link.futureMax;
        BlockPos oppositeMin = period == TimelinePeriod.PAST ? link.futureMin : link.pastMin;
        BlockPos oppositeMax = period == TimelinePeriod.PAST ? link.futureMax : link.pastMax;

        return contains(playerPosition, min, max, CUBE_SYNC_RANGE)
                || contains(playerPosition, oppositeMin, oppositeMax, 0.0D);
    }

    /**
     * Inclusive bounds check on block coordinates, widened by the padding on every side.
     */
    private static boolean contains(BlockPos position, BlockPos min, BlockPos max, double padding) {
        return position.func_177958_n() >= min.func_177958_n() - padding && position.func_177958_n() <= max.func_177958_n() + padding
                && position.func_177956_o() >= min.func_177956_o() - padding && position.func_177956_o() <= max.func_177956_o() + padding
                && position.func_177952_p() >= min.func_177952_p() - padding && position.func_177952_p() <= max.func_177952_p() + padding;
    }

    /**
     * Position and riding state of a cube at one tick, compared with the next tick's to detect
     * movement.
     */
    private static final class CubeSnapshot {
        private final double x;
        private final double y;
        private final double z;
        private final boolean carried;

        private CubeSnapshot(Entity entity) {
            this.x = entity.func_226277_ct_();
            this.y = entity.func_226278_cu_();
            this.z = entity.func_226281_cx_();
            this.carried = entity.func_184218_aH();
        }

        private boolean isCarried() {
            return carried;
        }

        /**
         * Counts as moved when the squared displacement is over the epsilon or the riding state
         * has changed.
         */
        private boolean hasMovedTo(CubeSnapshot other) {
            double deltaX = x - other.x;
            double deltaY = y - other.y;
            double deltaZ = z - other.z;
            if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > CUBE_MOVEMENT_EPSILON_SQUARED) {
                return true;
            }

            return carried != other.carried;
        }
    }
}
