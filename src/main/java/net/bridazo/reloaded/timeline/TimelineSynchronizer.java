/*
 * Copies block edits made inside the past box of a timeline link onto the matching positions of
 * its future box, in the one world dimension that the tick handler accepts. Changes arrive through
 * queuePastBlockUpdate, which queues positions per world, or through mirrorPastPlacement and
 * mirrorPastReskin, which mirror at once. The end-phase world tick drains the queue in bounded
 * batches and compares each block with a per-link snapshot. It then dispatches to a specialised
 * mirror for multiblocks, time gates, lunecast blocks, antlines, time autoportals, reskinnable
 * blocks, controllers or plain blocks. Future-side writes queue antline refreshes, which the tick
 * flushes after the drain. All state lives in static maps keyed by world identity or by the link's
 * stable key, and forget purges a link from every one of them.
 */
package net.bridazo.reloaded.timeline;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.state.Property;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.common.blocks.MultiBlock;
import net.bridazo.common.sorted.antline.AntlineBlock;
import net.bridazo.common.sorted.antline.AntlineTileEntity;
import net.bridazo.reloaded.registry.ModBlocks;

/**
 * Synchronizes present-time block changes into linked timeline areas.
 *
 * This class only propagates past/present edits into the future timeline. It does
 * not mirror future-side changes back into the past timeline.
 */
@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimelineSynchronizer {
   /**
    * Padding in blocks added on every side of both boxes by isNearAnyPlayer; for a past box
    * spanning x 0 to 9, players with x from -48 to 58 count.
    */
   private static final double ACTIVE_FIELD_RANGE = 48.0D;
   /**
    * Portal pairs and past cubes are synced only on end ticks whose game time divides evenly by
    * this value, so on every tenth tick that has players present.
    */
   private static final int CUBE_SYNC_INTERVAL_TICKS = 10;
   /**
    * Upper bound on queued positions mirrored in one tick; the rest stay queued, in insertion
    * order, for later ticks.
    */
   private static final int MAX_QUEUED_BLOCK_UPDATES_PER_TICK = 2048;
   /**
    * Per-link snapshot keyed by stable key, then by packed position, holding the last block seen
    * there; a matching block marks an in-place state change, a different one marks a replacement.
    */
   private static final Map<String, Map<Long, Block>> LAST_PRESENT_BLOCKS = new HashMap<>();
   /**
    * Positions waiting to be mirrored, per world instance; the linked set drops duplicates and
    * keeps arrival order for draining.
    */
   private static final Map<ServerWorld, LinkedHashSet<Long>> QUEUED_PRESENT_UPDATES = new IdentityHashMap<>();
   /**
    * Link found for the most recent queued change in each world, reused so consecutive edits in
    * the same link skip the area lookup.
    */
   private static final Map<ServerWorld, TimelineData.TimelineLink> LAST_EVENT_LINK = new IdentityHashMap<>();
   /**
    * Packed future positions whose antline sides need recomputing; filled by every future-side
    * write and emptied by flushFutureAntlineRefreshes.
    */
   private static final Map<ServerWorld, LinkedHashSet<Long>> PENDING_FUTURE_ANTLINE_REFRESHES = new IdentityHashMap<>();

   private TimelineSynchronizer() {
   }

   /**
    * Only the snapshot is dropped, so the next queued update at any position of this link finds no
    * previous block and is mirrored in full as a replacement.
    */
   public static void seed(ServerWorld world, TimelineData.TimelineLink link) {
      LAST_PRESENT_BLOCKS.remove(link.stableKey());
   }

   /**
    * Records a block ahead of any event, so a later update at this position that still finds the
    * same block takes the in-place path instead of being mirrored as a new placement.
    */
   public static void rememberInitialPresentBlock(TimelineData.TimelineLink link, BlockPos position, Block block) {
      rememberPresentBlock(link, position, block);
   }

   public static void forget(TimelineData.TimelineLink link) {
      if (link == null) {
         return;
      }

      String key = link.stableKey();
      LAST_PRESENT_BLOCKS.remove(key);
      TemporalCubeSynchronizer.forget(link);
      // Cached event links are matched by stable key, so any cached entry for this link is dropped
      // whichever world it was stored under.
      LAST_EVENT_LINK.entrySet().removeIf(mapEntry -> key.equals(mapEntry.getValue().stableKey()));
      Iterator<Entry<ServerWorld, LinkedHashSet<Long>>> iterator = PENDING_FUTURE_ANTLINE_REFRESHES.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<ServerWorld, LinkedHashSet<Long>> entry = iterator.next();
         // Pending antline refreshes only ever concern future positions, so only those inside this
         // link's future box are removed.
         entry.getValue().removeIf(position -> link.containsFuture(BlockPos.func_218283_e(position)));
         // Empty sets are removed with their world entry; the tick methods treat a missing entry
         // and an empty one the same way.
         if (entry.getValue().isEmpty()) {
            iterator.remove();
         }
      }

      Iterator<Entry<ServerWorld, LinkedHashSet<Long>>> queuedIterator = QUEUED_PRESENT_UPDATES.entrySet().iterator();

      while(queuedIterator.hasNext()) {
         Entry<ServerWorld, LinkedHashSet<Long>> entry = queuedIterator.next();
         // Queued present updates are discarded if they fall in either box of the forgotten link.
         entry.getValue().removeIf(position -> {
            BlockPos changed = BlockPos.func_218283_e(position);
            return link.containsPast(changed) || link.containsFuture(changed);
         });
         if (entry.getValue().isEmpty()) {
            queuedIterator.remove();
         }
      }
   }

   public static void queuePastBlockUpdate(ServerWorld world, BlockPos changedPosition) {
      // Edits inside the cached link's future box are dropped immediately, without a lookup, since
      // only past-to-future mirroring happens here.
      TimelineData.TimelineLink link = LAST_EVENT_LINK.get(world);
      if (link != null && link.containsFuture(changedPosition)) {
         return;
      }

      // On a cache miss, or when the position lies outside the cached link's past box, the world's
      // timeline data is searched and only a past-period match is accepted and cached.
      if (link == null || !link.containsPast(changedPosition)) {
         TimelineData.TimelineLocation location = TimelineData.get(world).findLinkContaining(changedPosition, 8);
         if (location == null || location.period != TimelinePeriod.PAST) {
            return;
         }

         link = location.link;
         LAST_EVENT_LINK.put(world, link);
      }

      // Checked again after a fresh lookup, so only positions inside the past box itself are ever
      // queued.
      if (!link.containsPast(changedPosition)) {
         return;
      }

      LinkedHashSet<Long> queued = QUEUED_PRESENT_UPDATES.computeIfAbsent(world, ignored -> new LinkedHashSet<>());
      queued.add(changedPosition.func_218275_a());
      // Neighbours are queued too so blocks whose shape depends on the changed one get mirrored; a
      // change at a corner of the past box queues itself and the three neighbours that lie inside.
      for (Direction direction : Direction.values()) {
         BlockPos neighbour = changedPosition.func_177972_a(direction);
         if (link.containsPast(neighbour)) {
            queued.add(neighbour.func_218275_a());
         }
      }
   }

   /**
    * Mirrors right away, without the queue or the snapshot comparison; the multiblock branches
    * pass air as the previous state, so the current block supplies the layout.
    */
   public static void mirrorPastPlacement(ServerWorld world, BlockPos sourcePosition) {
      TimelineData.TimelineLink link = TimelineData.get(world).findPastLinkContaining(sourcePosition, 8);
      if (link == null) {
         return;
      }

      BlockState sourceState = world.func_180495_p(sourcePosition);

      // A fresh set per call, so deduplication of structure mains only applies within this one
      // mirror.
      Set<Long> mirroredMains = new HashSet<>();
      if (isBridaZoMultiBlock(sourceState)) {
         mirrorBridaZoMultiBlock(world, link, sourcePosition, Blocks.field_150350_a.func_176223_P(), sourceState,
               mirroredMains);
         return;
      }
      if (isAperturePropsMultiBlock(sourceState)) {
         mirrorAperturePropsMultiBlock(world, link, sourcePosition, Blocks.field_150350_a.func_176223_P(), sourceState,
               mirroredMains);
         return;
      }

      BlockPos destination = link.mapPastToFuture(sourcePosition);
      // An unloaded future position or a protected block there leaves the future side untouched.
      if (!world.func_175667_e(destination) || isProtectedTimelineBlock(world.func_180495_p(destination))) {
         return;
      }

      mirrorGenericBlock(world, link, sourcePosition, destination, sourceState);
   }

   /**
    * Reskinnable blocks go through the generic mirror, which copies the block with orientation and
    * then loads the source tile data, since none of the reskinnable ids match the paths that
    * shouldCopyTileData excludes.
    */
   public static void mirrorPastReskin(ServerWorld world, BlockPos sourcePosition) {
      TimelineData.TimelineLink link = TimelineData.get(world).findPastLinkContaining(sourcePosition, 8);
      if (link == null) {
         return;
      }

      BlockState sourceState = world.func_180495_p(sourcePosition);
      if (!isReskinnableBlock(sourceState)) {
         return;
      }

      TileEntity sourceTile = world.func_175625_s(sourcePosition);
      if (sourceTile == null) {
         return;
      }

      BlockPos destination = link.mapPastToFuture(sourcePosition);
      if (!world.func_175667_e(destination) || isProtectedTimelineBlock(world.func_180495_p(destination))) {
         return;
      }

      mirrorGenericBlock(world, link, sourcePosition, destination, sourceState);
   }

   /**
    * Same block-and-tile test that mirrorPastReskin applies before mirroring, exposed without
    * needing a link.
    */
   public static boolean isReskinnableAt(ServerWorld world, BlockPos position) {
      return isReskinnableBlock(world.func_180495_p(position)) && world.func_175625_s(position) != null;
   }

   @SubscribeEvent
   public static void onWorldTick(TickEvent.WorldTickEvent event) {
      // Runs only on the server side, for a ServerWorld whose dimension key equals the one
      // constant shown; every other world is ignored.
      if (event.world.field_72995_K || !(event.world instanceof ServerWorld)
            || !event.world.func_234923_W_().equals(World.field_234918_g_)) {
         return;
      }

      ServerWorld world = (ServerWorld) event.world;
      // The start phase only removes portals through TimePortalService; all synchronisation
      // happens in the end phase.
      if (event.phase == TickEvent.Phase.START) {
         TimePortalService.removePreOrientationFixPortals(world);
         return;
      }
      if (event.phase != TickEvent.Phase.END) {
         return;
      }

      // Cube gravity is restored before the player check, so it happens even in a world with no
      // players.
      TemporalCubeSynchronizer.restoreTemporalCubeGravity(world);
      if (world.func_217369_A().isEmpty()) {
         return;
      }

      // Draining comes before the antline flush so refreshes queued by this tick's mirrors are
      // applied in the same tick.
      drainQueuedPresentUpdates(world);
      flushFutureAntlineRefreshes(world);
      TemporalCubeSynchronizer.tickPastCubeLifecycle(world);

      // Game time modulo the interval picks the ticks that also sync portal pairs and past cubes.
      if (world.func_82737_E() % CUBE_SYNC_INTERVAL_TICKS == 0L) {
         PortalTimeStateBridge.syncAllPastPortalPairs(world);
         TemporalCubeSynchronizer.syncPastCubes(world);
      } else {
         return;
      }
   }

   private static void drainQueuedPresentUpdates(ServerWorld world) {
      LinkedHashSet<Long> queued = QUEUED_PRESENT_UPDATES.get(world);
      if (queued == null || queued.isEmpty()) {
         return;
      }

      Iterator<Long> iterator = queued.iterator();
      int processed = 0;
      // The cap is tested only while entries remain; with 3000 positions queued, 2048 are mirrored
      // now and the remaining 952 on the next tick.
      while (iterator.hasNext() && processed++ < MAX_QUEUED_BLOCK_UPDATES_PER_TICK) {
         BlockPos position = BlockPos.func_218283_e(iterator.next());
         // Each entry is consumed before it is mirrored, so a position whose link has vanished is
         // discarded rather than retried.
         iterator.remove();

         // The link is looked up again per position because it may have been forgotten or changed
         // since the position was queued.
         TimelineData.TimelineLink link = TimelineData.get(world).findPastLinkContaining(position, 8);
         if (link == null) {
            continue;
         }

         mirrorEventDrivenPresentState(world, link, position);
      }

      // An emptied queue is removed so the world entry does not linger in the map.
      if (queued.isEmpty()) {
         QUEUED_PRESENT_UPDATES.remove(world);
      }
   }

   /**
    * Compares the past block with the snapshot: the same block means an in-place state change,
    * which only time gates, lunecast blocks, antlines and time autoportals refresh, while any
    * other block keeps its future copy as it is. A different block is dispatched in this order:
    * time autoportal on either side, reskinnable, multiblock, clearing a former multiblock,
    * apertureprops door, clearing a former door, controller, and finally the generic mirror.
    */
   private static void mirrorEventDrivenPresentState(ServerWorld world, TimelineData.TimelineLink link, BlockPos presentPos) {
      BlockState current = world.func_180495_p(presentPos);
      // Protected blocks in the past box are neither snapshotted nor mirrored.
      if (isProtectedTimelineBlock(current)) {
         return;
      }

      Map<Long, Block> snapshots = LAST_PRESENT_BLOCKS.computeIfAbsent(link.stableKey(), ignored -> new HashMap<>());
      // The snapshot is updated before any branch runs, so even an early return below records the
      // new block; a position with no snapshot yields null, which never equals a block and always
      // takes the replacement path.
      Block previous = snapshots.put(presentPos.func_218275_a(), current.func_177230_c());

      // Blocks are compared by identity, so property changes alone, such as a rotation, count as
      // the same block.
      if (previous == current.func_177230_c()) {
         if (isTimeGateBlock(current)) {
            mirrorTimeGateBlockState(world, link, presentPos);
         } else if (isTpoLunecastBlock(current)) {
            mirrorTpoLunecastBlockState(world, link, presentPos);
         } else if (current.func_177230_c() instanceof AntlineBlock) {
            rebuildFutureAntline(world, presentPos, link.mapPastToFuture(presentPos));
         } else if (isTimeAutoPortal(current)) {
            refreshFutureTimeAutoPortalConnections(world, Collections.singleton(link.mapPastToFuture(presentPos)));
         }
         return;
      }

      // Placing or removing a time autoportal is handled by its own path so surrounding autoportal
      // structures are reconnected.
      if (isTimeAutoPortal(current) || previous == ModBlocks.TIME_AUTOPORTAL.get()) {
         mirrorTimeAutoPortalPanel(world, link, presentPos, previous, current);
         return;
      }

      if (isReskinnableBlock(current)) {
         mirrorPastReskin(world, presentPos);
         return;
      }

      BlockPos futurePos = link.mapPastToFuture(presentPos);
      Set<Long> mirroredMains = new HashSet<>();

      if (isBridaZoMultiBlock(current)) {
         mirrorBridaZoMultiBlock(world, link, presentPos, Blocks.field_150350_a.func_176223_P(), current,
               mirroredMains);
         return;
      }

      // A former multiblock replaced by a non-multiblock has its whole future structure cleared
      // before the new block is mirrored, so no orphaned parts remain.
      if (previous instanceof MultiBlock) {
         clearFutureMultiBlockAt(world, futurePos);
      }

      if (isAperturePropsMultiBlock(current)) {
         mirrorAperturePropsMultiBlock(world, link, presentPos, Blocks.field_150350_a.func_176223_P(), current,
               mirroredMains);
         return;
      }
      // Only the block is known from the snapshot, so its default state is tested; the
      // apertureprops check reads just the registry name.
      if (previous != null && isAperturePropsMultiBlock(previous.func_176223_P())) {
         clearFutureMultiBlockAt(world, futurePos);
      }

      if (isBridaZoController(current)) {
         mirrorBridaZoController(world, link, presentPos, current);
         return;
      }

      // Generic fallback, applied only when the future position is loaded and not protected.
      if (!world.func_175667_e(futurePos) || isProtectedTimelineBlock(world.func_180495_p(futurePos))) {
         return;
      }

      mirrorGenericBlock(world, link, presentPos, futurePos, current);
   }

   /**
    * True when any player stands within ACTIVE_FIELD_RANGE blocks of either the past or the future
    * box.
    */
   static boolean isNearAnyPlayer(ServerWorld world, TimelineData.TimelineLink link) {
      return containsAnyPlayer(world, link.pastMin, link.pastMax, ACTIVE_FIELD_RANGE)
            || containsAnyPlayer(world, link.futureMin, link.futureMax, ACTIVE_FIELD_RANGE);
   }

   /**
    * Zero padding, so only players standing inside one of the two boxes count.
    */
   static boolean isPlayerInsideLinkedField(ServerWorld world, TimelineData.TimelineLink link) {
      return containsAnyPlayer(world, link.pastMin, link.pastMax, 0.0D)
            || containsAnyPlayer(world, link.futureMin, link.futureMax, 0.0D);
   }

   /**
    * Block coordinates mark cell corners, so one is added to each max; with min (0,64,0), max
    * (9,70,9) and no padding, a player at x 10.0 counts and one at x 10.1 does not.
    */
   private static boolean containsAnyPlayer(ServerWorld world, BlockPos min, BlockPos max, double padding) {
      double minX = min.func_177958_n() - padding;
      double minY = min.func_177956_o() - padding;
      double minZ = min.func_177952_p() - padding;
      double maxX = max.func_177958_n() + 1.0D + padding;
      double maxY = max.func_177956_o() + 1.0D + padding;
      double maxZ = max.func_177952_p() + 1.0D + padding;

      for (ServerPlayerEntity player : world.func_217369_A()) {
         if (player.func_226277_ct_() >= minX && player.func_226277_ct_() <= maxX
               && player.func_226278_cu_() >= minY && player.func_226278_cu_() <= maxY
               && player.func_226281_cx_() >= minZ && player.func_226281_cx_() <= maxZ) {
            return true;
         }
      }

      return false;
   }

   /**
    * Mirrors a whole structure from its main position: the layout is read from current when it is
    * a multiblock, otherwise from previous, and every caller here passes air as previous with a
    * multiblock as current. A broken source structure clears the future copy. An intact one is
    * placed as a possibly replaced future block, after checking that every target position is
    * loaded and unprotected, and is then refreshed.
    */
   private static void mirrorBridaZoMultiBlock(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos changedPosition, BlockState previous, BlockState current, Set<Long> mirroredMains) {
      BlockState layoutState = isBridaZoMultiBlock(current) ? current : previous;
      if (!(layoutState.func_177230_c() instanceof MultiBlock)) {
         return;
      }

      MultiBlock structure = (MultiBlock) layoutState.func_177230_c();
      BlockPos sourceMain = structure.getMainPosition(layoutState, changedPosition);
      // A main position already handled in this set stops the call, so visiting several parts of
      // one structure mirrors it only once.
      if (!mirroredMains.add(sourceMain.func_218275_a())) {
         return;
      }

      // The main is moved to the front so sourceParts begins with it.
      List<BlockPos> sourceParts = new ArrayList<>(structure.getAllPositions(layoutState, sourceMain));
      sourceParts.remove(sourceMain);
      sourceParts.add(0, sourceMain);

      BlockState sourceMainState = world.func_180495_p(sourceMain);
      // When the source main is no longer a multiblock the structure has been broken in the past,
      // so its future copy is cleared and the parts' current past blocks are recorded.
      if (!isBridaZoMultiBlock(sourceMainState)) {
         clearFutureBridaZoMultiBlock(world, link, structure, sourceMain, layoutState);
         if (isTimeAutoPortal(layoutState)) {
            refreshFutureTimeAutoPortalConnections(world, mapFuturePositions(link, sourceParts));
         }
         rememberPresentBlocks(world, link, sourceParts);
         return;
      }

      // The future main may be a different block, as chosen by futureMultiBlockState; it must
      // still be a multiblock to lay out its parts.
      BlockState targetMainState = futureMultiBlockState(sourceMainState);
      if (!(targetMainState.func_177230_c() instanceof MultiBlock)) {
         return;
      }

      MultiBlock targetStructure = (MultiBlock) targetMainState.func_177230_c();
      BlockPos futureMain = link.mapPastToFuture(sourceMain);
      Map<BlockPos, BlockState> targetParts = targetStructure.getOtherParts(targetMainState, futureMain);
      Set<BlockPos> targetPositions = new HashSet<>(targetParts.keySet());
      targetPositions.add(futureMain);

      // All or nothing: one unloaded or protected target position aborts the mirror before
      // anything is written.
      for (BlockPos targetPosition : targetPositions) {
         if (!world.func_175667_e(targetPosition) || isProtectedTimelineBlock(world.func_180495_p(targetPosition))) {
            return;
         }
      }

      BlockState existingMainState = world.func_180495_p(futureMain);
      // An existing future autoportal whose blocks already match at every position is only
      // reconnected and repowered, not rewritten; states are not compared, so a different rotation
      // still counts as matching.
      if (isTimeAutoPortal(sourceMainState)
            && hasMatchingFutureMultiBlock(world, targetMainState, targetParts, futureMain)) {
         targetStructure.updateAllNeighbors(world, futureMain, existingMainState);
         refreshFutureTimeAutoPortalConnections(world, targetPositions);
         for (BlockPos targetPosition : targetPositions) {
            refreshFuturePower(world, targetPosition);
         }
         rememberPresentBlocks(world, link, sourceParts);
         return;
      }

      // A different structure already at the future main has the parts outside the new footprint
      // set to air; when its parts cannot be enumerated, nothing is removed here.
      if (existingMainState.func_177230_c() instanceof MultiBlock) {
         MultiBlock existingStructure = (MultiBlock) existingMainState.func_177230_c();
         try {
            for (BlockPos existing : existingStructure.getAllPositions(existingMainState, futureMain)) {
               if (!targetPositions.contains(existing) && world.func_175667_e(existing)
                     && !isProtectedTimelineBlock(world.func_180495_p(existing))) {
                  world.func_180501_a(existing, Blocks.field_150350_a.func_176223_P(), 18);
               }
            }
         } catch (IllegalArgumentException ignored) {
         }
      }

      // The main is placed before the other parts so the parts are set around an existing main.
      world.func_180501_a(futureMain, targetMainState, 18);
      for (Entry<BlockPos, BlockState> targetPart : targetParts.entrySet()) {
         world.func_180501_a(targetPart.getKey(), targetPart.getValue(), 18);
      }

      TileEntity sourceTile = world.func_175625_s(sourceMain);
      TileEntity targetTile = world.func_175625_s(futureMain);
      // The main's state is read back after placement so the tile data is loaded against the state
      // actually in the world.
      if (sourceTile != null && targetTile != null && shouldCopyTileData(sourceMainState)) {
         BlockState placedMainState = world.func_180495_p(futureMain);
         targetTile.func_230337_a_(placedMainState, tileDataForFuture(sourceTile, futureMain));
         targetTile.func_70296_d();
         world.func_184138_a(futureMain, placedMainState, placedMainState, 3);
      }

      BlockState placedMainState = world.func_180495_p(futureMain);
      // Neighbours, connections and power are refreshed for every target position, and the source
      // blocks of all parts are recorded so later events at any part see the same block.
      targetStructure.updateAllNeighbors(world, futureMain, placedMainState);
      if (isTimeAutoPortal(sourceMainState)) {
         refreshFutureTimeAutoPortalConnections(world, targetPositions);
      }
      for (BlockPos targetPosition : targetPositions) {
         refreshFuturePower(world, targetPosition);
      }
      rememberPresentBlocks(world, link, sourceParts);
   }

   /**
    * True when the future main and every expected part hold the expected blocks; only block
    * identity is compared, through sameStructuralState.
    */
   private static boolean hasMatchingFutureMultiBlock(ServerWorld world, BlockState expectedMain,
         Map<BlockPos, BlockState> expectedParts, BlockPos futureMain) {
      if (!sameStructuralState(expectedMain, world.func_180495_p(futureMain))) {
         return false;
      }
      for (Entry<BlockPos, BlockState> part : expectedParts.entrySet()) {
         if (!sameStructuralState(part.getValue(), world.func_180495_p(part.getKey()))) {
            return false;
         }
      }
      return true;
   }

   private static boolean sameStructuralState(BlockState expected, BlockState actual) {
      return expected.func_177230_c() == actual.func_177230_c();
   }

   /**
    * Clears the union of the mapped source footprint and the footprint of whatever structure
    * currently sits at the future main, so leftovers of either shape are removed; each cleared
    * position queues an antline refresh.
    */
   private static void clearFutureBridaZoMultiBlock(ServerWorld world, TimelineData.TimelineLink link,
         MultiBlock sourceStructure, BlockPos sourceMain, BlockState layoutState) {
      Set<BlockPos> futurePositions = new HashSet<>();
      for (BlockPos sourcePosition : sourceStructure.getAllPositions(layoutState, sourceMain)) {
         futurePositions.add(link.mapPastToFuture(sourcePosition));
      }

      BlockPos futureMain = link.mapPastToFuture(sourceMain);
      BlockState futureMainState = world.func_180495_p(futureMain);
      if (futureMainState.func_177230_c() instanceof MultiBlock) {
         try {
            futurePositions.addAll(((MultiBlock) futureMainState.func_177230_c()).getAllPositions(futureMainState,
                  futureMain));
         } catch (IllegalArgumentException ignored) {
         }
      }

      for (BlockPos futurePosition : futurePositions) {
         if (world.func_175667_e(futurePosition) && !isProtectedTimelineBlock(world.func_180495_p(futurePosition))) {
            world.func_180501_a(futurePosition, Blocks.field_150350_a.func_176223_P(), 18);
            queueFutureAntlineRefresh(world, futurePosition);
         }
      }
   }

   /**
    * A non-multiblock future block is cleared alone unless protected. A multiblock is cleared
    * across all parts found from its main, and when those parts cannot be enumerated only this
    * position is cleared.
    */
   private static void clearFutureMultiBlockAt(ServerWorld world, BlockPos futurePosition) {
      if (!world.func_175667_e(futurePosition)) {
         return;
      }

      BlockState state = world.func_180495_p(futurePosition);
      if (!(state.func_177230_c() instanceof MultiBlock)) {
         if (!isProtectedTimelineBlock(state)) {
            world.func_180501_a(futurePosition, Blocks.field_150350_a.func_176223_P(), 18);
            queueFutureAntlineRefresh(world, futurePosition);
         }
         return;
      }

      MultiBlock structure = (MultiBlock) state.func_177230_c();
      BlockPos main = structure.getMainPosition(state, futurePosition);
      try {
         // Parts are enumerated from the main's own state, read fresh, rather than from the state
         // found at the given position.
         for (BlockPos part : structure.getAllPositions(world.func_180495_p(main), main)) {
            if (world.func_175667_e(part) && !isProtectedTimelineBlock(world.func_180495_p(part))) {
               world.func_180501_a(part, Blocks.field_150350_a.func_176223_P(), 18);
               queueFutureAntlineRefresh(world, part);
            }
         }
      } catch (IllegalArgumentException ex) {
         if (!isProtectedTimelineBlock(state)) {
            world.func_180501_a(futurePosition, Blocks.field_150350_a.func_176223_P(), 18);
            queueFutureAntlineRefresh(world, futurePosition);
         }
      }
   }

   /**
    * Maps every source position into the future box, keeping input order.
    */
   private static List<BlockPos> mapFuturePositions(TimelineData.TimelineLink link,
         Iterable<BlockPos> sourcePositions) {
      List<BlockPos> futurePositions = new ArrayList<>();
      for (BlockPos sourcePosition : sourcePositions) {
         futurePositions.add(link.mapPastToFuture(sourcePosition));
      }
      return futurePositions;
   }

   /**
    * Gathers the main of each future time autoportal at every changed position and its six
    * neighbours, so one changed position probes seven spots; the set keeps each main once. Each
    * main then has its neighbours updated and every part resent, or just the main when its parts
    * cannot be listed.
    */
   private static void refreshFutureTimeAutoPortalConnections(ServerWorld world,
         Iterable<BlockPos> changedPositions) {
      Set<BlockPos> mains = new HashSet<>();
      for (BlockPos changedPosition : changedPositions) {
         collectFutureTimeAutoPortalMain(world, changedPosition, mains);
         for (Direction direction : Direction.values()) {
            collectFutureTimeAutoPortalMain(world, changedPosition.func_177972_a(direction), mains);
         }
      }

      for (BlockPos main : mains) {
         BlockState mainState = world.func_180495_p(main);
         if (!isTimeAutoPortal(mainState) || !(mainState.func_177230_c() instanceof MultiBlock)) {
            continue;
         }

         MultiBlock structure = (MultiBlock) mainState.func_177230_c();
         structure.updateAllNeighbors(world, main, mainState);
         try {
            for (BlockPos part : structure.getAllPositions(mainState, main)) {
               BlockState partState = world.func_180495_p(part);
               world.func_184138_a(part, partState, partState, 3);
            }
         } catch (IllegalArgumentException ignored) {
            world.func_184138_a(main, mainState, mainState, 3);
         }
      }
   }

   /**
    * Adds nothing for an unloaded position, a non-autoportal block or an autoportal whose main
    * cannot be resolved.
    */
   private static void collectFutureTimeAutoPortalMain(ServerWorld world, BlockPos position, Set<BlockPos> mains) {
      if (!world.func_175667_e(position)) {
         return;
      }

      BlockState state = world.func_180495_p(position);
      if (!isTimeAutoPortal(state) || !(state.func_177230_c() instanceof MultiBlock)) {
         return;
      }

      try {
         mains.add(((MultiBlock) state.func_177230_c()).getMainPosition(state, position));
      } catch (IllegalArgumentException ignored) {
      }
   }

   /**
    * Only bridazo chamber_door has a future replacement, portalmodexpanded arbored_chamber_door.
    * It keeps only the source orientation. If the replacement is not registered, or for any other
    * block, the same block is used.
    */
   private static BlockState futureMultiBlockState(BlockState sourceState) {
      ResourceLocation sourceId = sourceState.func_177230_c().getRegistryName();
      // A block without a registry name, or outside the bridazo namespace, keeps its own block
      // with orientation carried over.
      if (sourceId == null || !"bridazo".equals(sourceId.func_110624_b())) {
         return futureBlockDefaultState(sourceState);
      }

      String replacementPath = null;
      if ("chamber_door".equals(sourceId.func_110623_a())) {
         replacementPath = "arbored_chamber_door";
      }

      if (replacementPath == null) {
         return futureBlockDefaultState(sourceState);
      }

      Block replacement = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("portalmodexpanded", replacementPath));
      // A null lookup result and air are both treated as a missing replacement.
      return replacement == null || replacement == Blocks.field_150350_a ? futureBlockDefaultState(sourceState) : futureStateWithOrientation(sourceState, replacement.func_176223_P());
   }

   /**
    * Mirrors a block-entity block like the generic path, with one addition: after placement the
    * future antline is rebuilt, which only has an effect when both positions hold antlines.
    */
   private static void mirrorBridaZoController(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos sourcePosition, BlockState sourceState) {
      BlockPos destination = link.mapPastToFuture(sourcePosition);
      if (!world.func_175667_e(destination) || isProtectedTimelineBlock(world.func_180495_p(destination))) {
         return;
      }

      // An arbored door already in the future spot is kept; it is only repowered and the source
      // block recorded.
      if (preserveDecayedPuzzleHardware(world, link, sourceState, destination)) {
         refreshFuturePower(world, destination);
         rememberPresentBlock(link, sourcePosition, sourceState.func_177230_c());
         return;
      }

      // The block is placed first so the future tile entity exists when the source data is loaded
      // into it.
      world.func_180501_a(destination, futureBlockDefaultState(sourceState), 3);
      rebuildFutureAntline(world, sourcePosition, destination);
      TileEntity sourceTile = world.func_175625_s(sourcePosition);
      TileEntity targetTile = world.func_175625_s(destination);
      if (sourceTile != null && targetTile != null && shouldCopyTileData(sourceState)) {
         BlockState destinationState = world.func_180495_p(destination);
         targetTile.func_230337_a_(destinationState, tileDataForFuture(sourceTile, destination));
         targetTile.func_70296_d();
         world.func_184138_a(destination, destinationState, destinationState, 3);
      }
      refreshFuturePower(world, destination);
      rememberPresentBlock(link, sourcePosition, sourceState.func_177230_c());
   }

   /**
    * True for any block implementing MultiBlock, whatever its namespace.
    */
   private static boolean isBridaZoMultiBlock(BlockState state) {
      return state != null && state.func_177230_c() instanceof MultiBlock;
   }

   /**
    * Matches both the past dropper id and its arbored future counterpart, so one check covers
    * either side.
    */
   private static boolean isCubeDropper(BlockState state) {
      if (state == null || state.func_177230_c().getRegistryName() == null) {
         return false;
      }

      ResourceLocation id = state.func_177230_c().getRegistryName();
      return ("bridazo".equals(id.func_110624_b()) && "cube_dropper".equals(id.func_110623_a()))
            || ("portalmodexpanded".equals(id.func_110624_b())
                  && "arbored_cube_dropper".equals(id.func_110623_a()));
   }

   public static boolean isFutureCubeDropper(BlockState state) {
      return isCubeDropper(state);
   }

   /**
    * Only these three apertureprops door paths are handled as multiblocks by this class.
    */
   private static boolean isAperturePropsMultiBlock(BlockState state) {
      if (state == null || state.func_177230_c().getRegistryName() == null
            || !"apertureprops".equals(state.func_177230_c().getRegistryName().func_110624_b())) {
         return false;
      }

      String path = state.func_177230_c().getRegistryName().func_110623_a();
      return "heavy_duty_door".equals(path) || "sliding_door".equals(path)
            || "windowed_sliding_door".equals(path);
   }

   /**
    * Collects the past positions of one door: heavy doors are found by scanning a 3 by 3 by 3 cube
    * around the master for same blocks that resolve to that master, and the other doors are two
    * blocks tall with the lower half as main. The changed position is added in case the scan
    * missed it, and the parts are mirrored through mirrorStructureParts.
    */
   private static void mirrorAperturePropsMultiBlock(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos changedPosition, BlockState previous, BlockState current, Set<Long> mirroredMains) {
      BlockState layoutState = isAperturePropsMultiBlock(current) ? current : previous;
      if (!isAperturePropsMultiBlock(layoutState)) {
         return;
      }

      List<BlockPos> sourceParts = new ArrayList<>();
      String blockPath = layoutState.func_177230_c().getRegistryName().func_110623_a();
      BlockPos sourceMain;

      if ("heavy_duty_door".equals(blockPath)) {
         sourceMain = apertureHeavyDoorMaster(layoutState, changedPosition);
         // With a master at (10,64,5) the scan covers x 9 to 11, y 63 to 65 and z 4 to 6, 27
         // candidates in all.
         for (int x = sourceMain.func_177958_n() - 1; x <= sourceMain.func_177958_n() + 1; x++) {
            for (int y = sourceMain.func_177956_o() - 1; y <= sourceMain.func_177956_o() + 1; y++) {
               for (int z = sourceMain.func_177952_p() - 1; z <= sourceMain.func_177952_p() + 1; z++) {
                  BlockPos candidate = new BlockPos(x, y, z);
                  BlockState candidateState = world.func_180495_p(candidate);
                  if (candidateState.func_177230_c() == layoutState.func_177230_c()
                        && sourceMain.equals(apertureHeavyDoorMaster(candidateState, candidate))) {
                     sourceParts.add(candidate);
                  }
               }
            }
         }
      } else {
         sourceMain = isUpperHalf(layoutState) ? changedPosition.func_177977_b() : changedPosition;
         sourceParts.add(sourceMain);
         sourceParts.add(sourceMain.func_177984_a());
      }

      if (!sourceParts.contains(changedPosition)) {
         sourceParts.add(changedPosition);
      }
      // The dedup check runs after collection, so a repeated main still costs the scan but mirrors
      // nothing.
      if (!mirroredMains.add(sourceMain.func_218275_a())) {
         return;
      }

      mirrorStructureParts(world, link, sourceParts);
   }

   /**
    * Calls a public getMasterPos(BlockPos, BlockState) on the block by reflection; a missing
    * method, an exception thrown inside it, or a non-BlockPos result all fall back to the given
    * position.
    */
   private static BlockPos apertureHeavyDoorMaster(BlockState state, BlockPos position) {
      try {
         Method method = state.func_177230_c().getClass().getMethod("getMasterPos", BlockPos.class, BlockState.class);
         Object result = method.invoke(state.func_177230_c(), position, state);
         return result instanceof BlockPos ? (BlockPos) result : position;
      } catch (ReflectiveOperationException ignored) {
         return position;
      }
   }

   /**
    * Matches any property named half whose value prints as upper, whatever the property type.
    */
   private static boolean isUpperHalf(BlockState state) {
      for (Property<?> property : state.func_235904_r_()) {
         if ("half".equals(property.func_177701_a()) && "upper".equals(String.valueOf(state.func_177229_b(property)))) {
            return true;
         }
      }
      return false;
   }

   /**
    * Places every future part first and only then loads the collected tile data, so each load
    * targets the tile entity present once the whole structure stands. The first part then gets a
    * neighbour notification and resend, and every part is repowered and recorded.
    */
   private static void mirrorStructureParts(ServerWorld world, TimelineData.TimelineLink link,
         List<BlockPos> sourceParts) {
      List<TileCopy> pendingTileCopies = new ArrayList<>();
      for (BlockPos sourcePart : sourceParts) {
         BlockPos futurePart = link.mapPastToFuture(sourcePart);
         if (!world.func_175667_e(futurePart) || isProtectedTimelineBlock(world.func_180495_p(futurePart))) {
            continue;
         }

         BlockState sourceState = world.func_180495_p(sourcePart);
         world.func_180501_a(futurePart, futureBlockDefaultState(sourceState), 3);

         TileEntity sourceTile = world.func_175625_s(sourcePart);
         // Tile data is captured from the past part here, while placement runs, and held in a
         // TileCopy until the second pass.
         if (sourceTile != null && shouldCopyTileData(sourceState)) {
            pendingTileCopies.add(new TileCopy(futurePart, tileDataForFuture(sourceTile, futurePart)));
         }
      }

      for (TileCopy copy : pendingTileCopies) {
         TileEntity targetTile = world.func_175625_s(copy.destination);
         if (targetTile == null) {
            continue;
         }

         BlockState state = world.func_180495_p(copy.destination);
         targetTile.func_230337_a_(state, copy.data);
         targetTile.func_70296_d();
         world.func_184138_a(copy.destination, state, state, 3);
      }

      // The first part is the main for every caller here, so the structure is notified through its
      // main.
      if (!sourceParts.isEmpty()) {
         BlockPos futurePart = link.mapPastToFuture(sourceParts.get(0));
         if (world.func_175667_e(futurePart)) {
            BlockState futureState = world.func_180495_p(futurePart);
            world.func_195593_d(futurePart, futureState.func_177230_c());
            world.func_184138_a(futurePart, futureState, futureState, 3);
         }
      }
      refreshFuturePower(world, sourceParts, link);
      rememberPresentBlocks(world, link, sourceParts);
   }

   /**
    * Decides whether the source tile data is loaded into the future block; blocks without a
    * registry name copy it. Autoportals, antlines and the listed paths do not, in any namespace:
    * both bridazo:cube_dropper and any other namespace's cube_dropper are excluded, while
    * arbored_cube_dropper is not, as matching is exact.
    */
   public static boolean shouldCopyTileData(BlockState state) {
      if (state == null || state.func_177230_c().getRegistryName() == null) {
         return true;
      }

      if (isTimeAutoPortal(state)) {
         return false;
      }

      if (state.func_177230_c() instanceof AntlineBlock) {
         return false;
      }

      String path = state.func_177230_c().getRegistryName().func_110623_a();
      return !"chamber_door".equals(path)
            && !"vintage_chamber_door".equals(path)
            && !"cube_dropper".equals(path)
            && !"heavy_duty_door".equals(path)
            && !"sliding_door".equals(path)
            && !"windowed_sliding_door".equals(path);
   }

   /**
    * Any bridazo block with a tile entity counts as a controller.
    */
   private static boolean isBridaZoController(BlockState state) {
      return state != null && state.hasTileEntity() && isBridaZoBlock(state);
   }

   private static boolean isBridaZoBlock(BlockState state) {
      if (state == null) {
         return false;
      }

      ResourceLocation id = state.func_177230_c().getRegistryName();
      return id != null && "bridazo".equals(id.func_110624_b());
   }

   /**
    * Blocks the mirror paths skip, both as past sources and as future targets.
    */
   private static boolean isProtectedTimelineBlock(BlockState state) {
      return state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()
            || ModBlocks.isTimelineMarker(state.func_177230_c())
            || state.func_177230_c() == ModBlocks.TIME_PORTAL_SURFACE.get();
   }

   /**
    * Shared fallback for single blocks: an arbored door already in place is kept; otherwise the
    * future block is placed with orientation only, tile data copied where allowed, power refreshed
    * and the source block recorded.
    */
   private static void mirrorGenericBlock(ServerWorld world, TimelineData.TimelineLink link, BlockPos sourcePosition,
         BlockPos destination, BlockState sourceState) {
      if (preserveDecayedPuzzleHardware(world, link, sourceState, destination)) {
         refreshFuturePower(world, destination);
         rememberPresentBlock(link, sourcePosition, sourceState.func_177230_c());
         return;
      }
      world.func_180501_a(destination, futureBlockDefaultState(sourceState), 3);
      TileEntity sourceTile = world.func_175625_s(sourcePosition);
      TileEntity targetTile = world.func_175625_s(destination);
      if (sourceTile != null && targetTile != null && shouldCopyTileData(sourceState)) {
         BlockState destinationState = world.func_180495_p(destination);
         targetTile.func_230337_a_(destinationState, tileDataForFuture(sourceTile, destination));
         targetTile.func_70296_d();
         world.func_184138_a(destination, destinationState, destinationState, 3);
      }
      refreshFuturePower(world, destination);
      rememberPresentBlock(link, sourcePosition, sourceState.func_177230_c());
   }

   /**
    * True when the source is a bridazo block whose path contains "door" and the future spot
    * already holds a portalmodexpanded block whose path starts with "arbored_". Air sources never
    * match.
    */
   private static boolean preserveDecayedPuzzleHardware(ServerWorld world,
         TimelineData.TimelineLink link, BlockState sourceState, BlockPos futurePosition) {
      if (sourceState == null || sourceState.func_196958_f()) {
         return false;
      }

      ResourceLocation sourceId = sourceState.func_177230_c().getRegistryName();
      BlockState futureState = world.func_180495_p(futurePosition);
      ResourceLocation futureId = futureState.func_177230_c().getRegistryName();
      if (sourceId == null || futureId == null || !"bridazo".equals(sourceId.func_110624_b())
            || !"portalmodexpanded".equals(futureId.func_110624_b())
            || !futureId.func_110623_a().startsWith("arbored_")) {
         return false;
      }

      return sourceId.func_110623_a().contains("door");
   }

   /**
    * Air stays air. Time gate and lunecast blocks keep every property the target accepts; any
    * other block keeps only orientation properties, so a vanilla lever keeps face and facing but
    * is placed unpowered.
    */
   public static BlockState futureBlockDefaultState(BlockState sourceState) {
      if (sourceState == null || sourceState.func_196958_f()) {
         return Blocks.field_150350_a.func_176223_P();
      }

      if (isTimeGateBlock(sourceState) || isTpoLunecastBlock(sourceState)) {
         return futureStateWithAllProperties(sourceState, sourceState.func_177230_c().func_176223_P());
      }

      return futureStateWithOrientation(sourceState, sourceState.func_177230_c().func_176223_P());
   }

   private static boolean isTimeGateBlock(BlockState state) {
      return state != null
            && (state.func_177230_c() instanceof TimeGateEmitterBlock
                  || state.func_177230_c() instanceof TimeGateFieldBlock);
   }

   private static boolean isTpoLunecastBlock(BlockState state) {
      return state != null && state.func_177230_c() instanceof TpoLunecastBlock;
   }

   /**
    * Only updates a future lunecast block that is already the same block; states are shared
    * instances, so a reference mismatch means some property differs and a write is needed.
    */
   private static void mirrorTpoLunecastBlockState(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos sourcePosition) {
      BlockPos futurePosition = link.mapPastToFuture(sourcePosition);
      if (!world.func_175667_e(futurePosition) || isProtectedTimelineBlock(world.func_180495_p(futurePosition))) {
         return;
      }

      BlockState sourceState = world.func_180495_p(sourcePosition);
      BlockState futureState = world.func_180495_p(futurePosition);
      if (!isTpoLunecastBlock(sourceState) || futureState.func_177230_c() != sourceState.func_177230_c()) {
         return;
      }

      BlockState copiedState = futureStateWithAllProperties(sourceState, sourceState.func_177230_c().func_176223_P());
      if (futureState != copiedState) {
         world.func_180501_a(futurePosition, copiedState, 3);
      }
   }

   /**
    * Emitters contribute their whole assembly, field blocks their main and the block above it
    * along the upper direction; each part is copied and every updated future part is then resent.
    */
   private static void mirrorTimeGateBlockState(ServerWorld world, TimelineData.TimelineLink link, BlockPos sourcePosition) {
      BlockState sourceState = world.func_180495_p(sourcePosition);
      Set<BlockPos> sourceParts = new HashSet<>();

      if (sourceState.func_177230_c() instanceof TimeGateEmitterBlock) {
         collectTimeGateAssembly(world, sourcePosition, sourceState, sourceParts);
      } else if (sourceState.func_177230_c() instanceof TimeGateFieldBlock) {
         TimeGateFieldBlock field = (TimeGateFieldBlock) sourceState.func_177230_c();
         BlockPos main = field.getMainPosition(sourceState, sourcePosition);
         sourceParts.add(main);
         sourceParts.add(main.func_177972_a(field.getUpperDirection(world.func_180495_p(main))));
      } else {
         sourceParts.add(sourcePosition);
      }

      Set<BlockPos> updatedFutureParts = new HashSet<>();
      for (BlockPos sourcePart : sourceParts) {
         copyTimeGateStatePart(world, link, sourcePart, updatedFutureParts);
      }

      for (BlockPos futurePart : updatedFutureParts) {
         BlockState state = world.func_180495_p(futurePart);
         world.func_184138_a(futurePart, state, state, 3);
      }
   }

   /**
    * Starts from the emitter main and its upper block, then follows the tile entity's distance to
    * the far emitter. A distance of 4 adds the far emitter at offset 4 and field blocks at steps 1
    * to 3, each with its upper block, giving 10 positions. A main that is not an emitter leaves
    * just the source position.
    */
   private static void collectTimeGateAssembly(ServerWorld world, BlockPos sourcePosition, BlockState sourceState,
         Set<BlockPos> parts) {
      TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) sourceState.func_177230_c();
      BlockPos main = emitter.getMainPosition(sourceState, sourcePosition);
      BlockState mainState = world.func_180495_p(main);
      if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) {
         parts.add(sourcePosition);
         return;
      }

      Direction direction = mainState.func_177229_b(TimeGateEmitterBlock.FACING);
      Direction upper = emitter.getUpperDirection(mainState);
      parts.add(main);
      parts.add(main.func_177972_a(upper));

      TileEntity tile = world.func_175625_s(main);
      if (!(tile instanceof TimeGateEmitterTileEntity)) {
         return;
      }

      // A distance below one means no far side was found, so only the near emitter's two blocks
      // are included.
      int distance = ((TimeGateEmitterTileEntity) tile).distanceToOtherSide(direction, upper);
      if (distance < 1) {
         return;
      }

      BlockPos other = main.func_177967_a(direction, distance);
      parts.add(other);
      parts.add(other.func_177972_a(upper));
      for (int step = 1; step < distance; step++) {
         BlockPos field = main.func_177967_a(direction, step);
         parts.add(field);
         parts.add(field.func_177972_a(upper));
      }
   }

   private static void copyTimeGateStatePart(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos sourcePart, Set<BlockPos> updatedFutureParts) {
      BlockPos futurePart = link.mapPastToFuture(sourcePart);
      if (!world.func_175667_e(futurePart) || isProtectedTimelineBlock(world.func_180495_p(futurePart))) {
         return;
      }

      BlockState sourceState = world.func_180495_p(sourcePart);
      BlockState futureState = world.func_180495_p(futurePart);
      // A gate part is copied only onto air or the same block, so unrelated future blocks are
      // never replaced; every property the block accepts is carried over.
      if (isTimeGateBlock(sourceState)) {
         if (futureState.func_177230_c() != sourceState.func_177230_c()
               && !futureState.func_196958_f()) {
            return;
         }

         BlockState copiedState = futureStateWithAllProperties(sourceState,
               sourceState.func_177230_c().func_176223_P());
         if (futureState != copiedState) {
            world.func_180501_a(futurePart, copiedState, 18);
         }
         updatedFutureParts.add(futurePart);
         return;
      }

      // A past position that became air removes a future field block, so a collapsed field
      // disappears in the future too.
      if (sourceState.func_196958_f() && futureState.func_177230_c() instanceof TimeGateFieldBlock) {
         world.func_180501_a(futurePart, Blocks.field_150350_a.func_176223_P(), 18);
         updatedFutureParts.add(futurePart);
      }
   }

   /**
    * Copies each source property onto the target property of the same name when the target accepts
    * the value; unmatched or rejected values keep the target default, so copying onto the same
    * block reproduces the source state.
    */
   @SuppressWarnings({"rawtypes", "unchecked"})
   private static BlockState futureStateWithAllProperties(BlockState sourceState,
         BlockState futureDefaultState) {
      BlockState result = futureDefaultState;
      for (Property sourceProperty : sourceState.func_235904_r_()) {
         Comparable value = sourceState.func_177229_b(sourceProperty);
         for (Property targetProperty : futureDefaultState.func_235904_r_()) {
            if (sourceProperty.func_177701_a().equals(targetProperty.func_177701_a())
                  && targetProperty.func_177700_c().contains(value)) {
               result = (BlockState) result.func_206870_a(targetProperty, value);
               break;
            }
         }
      }
      return result;
   }

   /**
    * Same matching as futureStateWithAllProperties, restricted to orientation properties.
    */
   @SuppressWarnings({"rawtypes", "unchecked"})
   private static BlockState futureStateWithOrientation(BlockState sourceState, BlockState futureDefaultState) {
      BlockState result = futureDefaultState;
      for (Property sourceProperty : sourceState.func_235904_r_()) {
         Comparable value = sourceState.func_177229_b(sourceProperty);
         if (!isOrientationProperty(sourceProperty, value)) {
            continue;
         }
         for (Property targetProperty : futureDefaultState.func_235904_r_()) {
            if (sourceProperty.func_177701_a().equals(targetProperty.func_177701_a())
                  && targetProperty.func_177700_c().contains(value)) {
               result = (BlockState) result.func_206870_a(targetProperty, value);
               break;
            }
         }
      }
      return result;
   }

   /**
    * Values of type Direction or Axis always count; other properties count by name, so door_facing
    * matches through its suffix while half does not.
    */
   private static boolean isOrientationProperty(Property<?> property, Comparable<?> value) {
      if (value instanceof Direction || value instanceof Direction.Axis) {
         return true;
      }

      String name = property.func_177701_a();
      return "rotation".equals(name) || name.endsWith("_rotation")
            || "axis".equals(name) || name.endsWith("_axis")
            || "facing".equals(name) || name.endsWith("_facing")
            || "direction".equals(name) || name.endsWith("_direction")
            || "face".equals(name) || name.endsWith("_face")
            || "attachment".equals(name)
            || "corner".equals(name);
   }

   /**
    * Position keys are set to the destination so the data carries no source coordinates and the
    * loaded tile keeps its own position. Transient power and open state is removed so the future
    * block starts unpowered.
    */
   public static CompoundNBT tileDataForFuture(TileEntity source, BlockPos destination) {
      CompoundNBT data = source.func_189515_b(new CompoundNBT());
      data.func_74768_a("x", destination.func_177958_n());
      data.func_74768_a("y", destination.func_177956_o());
      data.func_74768_a("z", destination.func_177952_p());
      clearTransientPowerData(data);
      return data;
   }

   /**
    * Keys are normalised by lower-casing and stripping non-alphanumerics, so Is_Open becomes
    * isopen. Iteration runs over a copy of the key set so removals do not disturb it, and nested
    * compounds are cleaned recursively; list tags are not entered.
    */
   private static void clearTransientPowerData(CompoundNBT data) {
      for (String key : new HashSet<>(data.func_150296_c())) {
         String normalized = key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
         if (isTransientTileKey(normalized)) {
            data.func_82580_o(key);
            continue;
         }

         INBT child = data.func_74781_a(key);
         if (child instanceof CompoundNBT) {
            clearTransientPowerData((CompoundNBT) child);
         }
      }
   }

   /**
    * Exact match on the normalised key, so powerLevel, which becomes powerlevel, is kept.
    */
   private static boolean isTransientTileKey(String key) {
      return "powered".equals(key)
            || "power".equals(key)
            || "active".equals(key)
            || "activated".equals(key)
            || "triggered".equals(key)
            || "open".equals(key)
            || "opened".equals(key)
            || "isopen".equals(key)
            || "openticks".equals(key)
            || "closeticks".equals(key)
            || "lit".equals(key)
            || "enabled".equals(key)
            || "extended".equals(key)
            || "pressed".equals(key)
            || "pulseticks".equals(key)
            || "lastopened".equals(key)
            || "lastopeneduuid".equals(key);
   }


   /**
    * Non-antline blocks get an extra call on their own state, with their own position as both
    * target and source; antlines skip it and are instead recomputed through the antline refresh
    * queue. Neighbours are then notified and the block resent.
    */
   private static void refreshFuturePower(ServerWorld world, BlockPos position) {
      if (!world.func_175667_e(position)) {
         return;
      }

      BlockState state = world.func_180495_p(position);
      if (!(state.func_177230_c() instanceof AntlineBlock)) {
         state.func_215697_a(world, position, state.func_177230_c(), position, false);
      }
      world.func_195593_d(position, state.func_177230_c());
      world.func_184138_a(position, state, state, 3);
      queueFutureAntlineRefresh(world, position);
   }

   /**
    * Rebuilds the future antline so that every side present on the source antline
    * becomes a dot side, and every other side is removed.
    */
   static void rebuildFutureAntline(ServerWorld world, BlockPos sourcePosition, BlockPos futurePosition) {
      BlockState sourceState = world.func_180495_p(sourcePosition);
      BlockState futureState = world.func_180495_p(futurePosition);
      // Both positions must hold antline blocks with antline tile entities; otherwise nothing
      // changes.
      if (!(sourceState.func_177230_c() instanceof AntlineBlock)
            || !(futureState.func_177230_c() instanceof AntlineBlock)) {
         return;
      }

      TileEntity sourceTile = world.func_175625_s(sourcePosition);
      TileEntity futureTile = world.func_175625_s(futurePosition);
      if (!(sourceTile instanceof AntlineTileEntity) || !(futureTile instanceof AntlineTileEntity)) {
         return;
      }

      AntlineTileEntity.SideMap sourceSides = ((AntlineTileEntity) sourceTile).getSideMap();
      AntlineTileEntity.SideMap futureSides = ((AntlineTileEntity) futureTile).getSideMap();
      for (Direction direction : Direction.values()) {
         AntlineTileEntity.Side sourceSide = sourceSides.get(direction);
         if (sourceSide == null || sourceSide.isEmpty()) {
            futureSides.removeSide(direction);
         } else {
            futureSides.put(direction, AntlineTileEntity.Side.dot(direction));
         }
      }
      // After the sides change, the tile is marked changed and resent, and the position is queued
      // so the flush recomputes its sides.
      futureTile.func_70296_d();
      world.func_184138_a(futurePosition, futureState, futureState, 3);
      queueFutureAntlineRefresh(world, futurePosition);
   }

   static void recalculateFuturePower(ServerWorld world, BlockPos position) {
      refreshFuturePower(world, position);
   }

   /**
    * Repowers the future counterpart of every source part.
    */
   private static void refreshFuturePower(ServerWorld world, List<BlockPos> sourceParts, TimelineData.TimelineLink link) {
      for (BlockPos sourcePart : sourceParts) {
         refreshFuturePower(world, link.mapPastToFuture(sourcePart));
      }
   }

   /**
    * Queues the position and its six neighbours, seven entries per call, with repeats collapsed by
    * the set.
    */
   private static void queueFutureAntlineRefresh(ServerWorld world, BlockPos changedPosition) {
      LinkedHashSet<Long> queued = PENDING_FUTURE_ANTLINE_REFRESHES.computeIfAbsent(world,
            ignored -> new LinkedHashSet<>());
      queued.add(changedPosition.func_218275_a());
      for (Direction direction : Direction.values()) {
         queued.add(changedPosition.func_177972_a(direction).func_218275_a());
      }
   }

   private static void flushFutureAntlineRefreshes(ServerWorld world) {
      // The set is detached from the map first, so anything queued while it runs starts a new set
      // that a later tick flushes.
      LinkedHashSet<Long> queued = PENDING_FUTURE_ANTLINE_REFRESHES.remove(world);
      if (queued == null || queued.isEmpty()) {
         return;
      }

      for (long packedPosition : queued) {
         BlockPos position = BlockPos.func_218283_e(packedPosition);
         if (!world.func_175667_e(position)) {
            continue;
         }

         BlockState state = world.func_180495_p(position);
         if (!(state.func_177230_c() instanceof AntlineBlock)) {
            continue;
         }

         TileEntity tile = world.func_175625_s(position);
         if (!(tile instanceof AntlineTileEntity)) {
            continue;
         }

         AntlineBlock antline = (AntlineBlock) state.func_177230_c();
         // Every non-empty side of each loaded antline is recomputed through the block's side
         // update, and the position is then resent.
         for (AntlineTileEntity.Side side : ((AntlineTileEntity) tile).getSideMap().values()) {
            if (!side.isEmpty()) {
               antline.sideUpdate(world, side, position, true, true, null);
            }
         }
         world.func_184138_a(position, state, state, 3);
      }
   }

   /**
    * Records the block currently in the past world at each position, not the block the caller
    * placed.
    */
   private static void rememberPresentBlocks(ServerWorld world, TimelineData.TimelineLink link, Iterable<BlockPos> positions) {
      for (BlockPos position : positions) {
         rememberPresentBlock(link, position, world.func_180495_p(position).func_177230_c());
      }
   }

   private static void rememberPresentBlock(TimelineData.TimelineLink link, BlockPos position, Block block) {
      LAST_PRESENT_BLOCKS.computeIfAbsent(link.stableKey(), ignored -> new HashMap<>()).put(position.func_218275_a(), block);
   }

   /**
    * Requires a tile entity: any framedblocks block qualifies, and apertureprops blocks qualify
    * when their path starts with framed_ or contains plywood.
    */
   private static boolean isReskinnableBlock(BlockState state) {
      if (state == null || state.func_177230_c().getRegistryName() == null || !state.hasTileEntity()) {
         return false;
      }

      ResourceLocation id = state.func_177230_c().getRegistryName();
      if ("framedblocks".equals(id.func_110624_b())) {
         return true;
      }

      if (!"apertureprops".equals(id.func_110624_b())) {
         return false;
      }

      String path = id.func_110623_a();
      return path.startsWith("framed_") || path.contains("plywood");
   }

   /**
    * A time autoportal placed as a multiblock is mirrored as a structure. A removed autoportal has
    * its future structure cleared and neighbouring autoportals reconnected, and then the new
    * block, often air, is mirrored generically onto the future spot.
    */
   private static void mirrorTimeAutoPortalPanel(ServerWorld world, TimelineData.TimelineLink link,
         BlockPos changedPosition, Block previous, BlockState current) {
      Set<Long> mirroredMains = new HashSet<>();
      if (isBridaZoMultiBlock(current)) {
         mirrorBridaZoMultiBlock(world, link, changedPosition, Blocks.field_150350_a.func_176223_P(), current,
               mirroredMains);
         return;
      }

      BlockPos futurePosition = link.mapPastToFuture(changedPosition);
      if (previous == ModBlocks.TIME_AUTOPORTAL.get()) {
         clearFutureMultiBlockAt(world, futurePosition);
         refreshFutureTimeAutoPortalConnections(world, Collections.singleton(futurePosition));
      }

      if (!world.func_175667_e(futurePosition) || isProtectedTimelineBlock(world.func_180495_p(futurePosition))) {
         return;
      }

      mirrorGenericBlock(world, link, changedPosition, futurePosition, current);
   }

   private static boolean isTimeAutoPortal(BlockState state) {
      return state != null && state.func_177230_c() == ModBlocks.TIME_AUTOPORTAL.get();
   }

   private static boolean canMirrorGenericState(BlockState state) {
      return state != null && !isProtectedTimelineBlock(state) && !isTimeAutoPortal(state);
   }

   /**
    * Pairs a future position with the tile data prepared for it between the placement pass and the
    * loading pass of mirrorStructureParts.
    */
   private static final class TileCopy {
      private final BlockPos destination;
      private final CompoundNBT data;

      private TileCopy(BlockPos destination, CompoundNBT data) {
         this.destination = destination;
         this.data = data;
      }
   }

}
