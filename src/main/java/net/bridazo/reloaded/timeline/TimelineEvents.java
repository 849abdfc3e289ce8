/*
 * Forge event handlers that keep the two timelines in step on the server. They drop locked
 * portals, check new portals against time portal pairs, mirror or queue block changes made in the
 * past, and stop cube items on future cube droppers. They also run per-tick and lifecycle upkeep
 * for players, temporal cubes and corner anchors. Portal checks span two events: onPortalJoinWorld
 * fills PENDING_TPO_PORTAL_CHECKS, and the end of the next tick of that portal's world drains it.
 * The actual mirroring and cleanup is done by TimelineSynchronizer, TimePortalService,
 * TemporalCubeSynchronizer and TimelineLinkService.
 */
package net.bridazo.reloaded.timeline;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.block.BlockState;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.sorted.portal.PortalEntity;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimelineEvents
{
    public static final int TEST_REGION_RADIUS = 8;
    /**
     * Identity-based set, so portals are compared as objects rather than by equals; it is filled
     * only by server-side joins and emptied per world in onWorldTick.
     */
    private static final Set<PortalEntity> PENDING_TPO_PORTAL_CHECKS =
        Collections.newSetFromMap(new IdentityHashMap<>());

    private TimelineEvents()
    {}

    @SubscribeEvent
    public static void onPortalJoinWorld(EntityJoinWorldEvent event)
    {
        // Portals whose color is LOCKED, in any letter case, are cancelled on the server before
        // they join, and they skip the tracking below.
        if(!event.getWorld().field_72995_K && event.getEntity() instanceof PortalEntity
            && "LOCKED".equalsIgnoreCase(((PortalEntity) event.getEntity()).getColor()))
        {
            event.setCanceled(true);
            return;
        }
        if(!event.getWorld().field_72995_K && event.getWorld() instanceof ServerWorld)
            TemporalCubeSynchronizer.trackPastCubeOnJoin((ServerWorld) event.getWorld(),
                event.getEntity());
        if(!event.getWorld().field_72995_K && event.getEntity() instanceof PortalEntity)
            PENDING_TPO_PORTAL_CHECKS.add((PortalEntity) event.getEntity());
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event)
    {
        if(event.phase != TickEvent.Phase.END || !(event.world instanceof ServerWorld))
            return;

        ServerWorld world = (ServerWorld) event.world;
        // Only the overworld runs this cleanup, on game times divisible by 5, such as 100 and 105
        // but not 101 to 104.
        if (world == world.func_73046_m().func_71218_a(World.field_234918_g_)
            && world.func_82737_E() % 5L == 0L)
            TimePortalService.removeBrokenTimePortalPairs(world);

        // Portals that joined since the last tick are checked once against the time portal pairs.
        Iterator<PortalEntity> iterator = PENDING_TPO_PORTAL_CHECKS.iterator();
        while(iterator.hasNext())
        {
            PortalEntity portal = iterator.next();
            // A portal of another world waits for that world's pass.
            if(portal.field_70170_p != world)
                continue;
            if(!portal.func_70089_S())
            {
                // Dead or removed portals are dropped without a check.
                iterator.remove();
                continue;
            }
            // The portal is removed before the check, so each one is checked at most once.
            iterator.remove();
            // A portal standing on a TpoLunecast block whose gun UUID is not a registered time
            // portal pair has that gun's pair removed.
            if(isOnTpoLunecast(world, portal)
                && !TimelineData.get(world).isTimePortalPair(portal.getGunUUID()))
                TimePortalService.removeForeignPortalPair(portal.getGunUUID());
        }
    }

    private static boolean isOnTpoLunecast(ServerWorld world, PortalEntity portal)
    {
        // Returns true at the first block behind the portal that is a TpoLunecast block, and false
        // when there is none.
        for(BlockPos block : portal.getBlocksBehind())
            if(world.func_180495_p(block).func_177230_c() instanceof TpoLunecastBlock)
                return true;
        return false;
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if(!(event.getPlayer() instanceof ServerPlayerEntity)
            || !(event.getPlayer().field_70170_p instanceof ServerWorld))
            return;
        ServerWorld world = (ServerWorld) event.getPlayer().field_70170_p;
        // Corner anchors are synchronized only when the player logs into the overworld.
        if(world == world.func_73046_m().func_71218_a(World.field_234918_g_))
            TimelineLinkService.synchronizeExistingCornerAnchors(world);
    }

    // Mirror the placement past-ward only once no other mod has vetoed it; a
    // cancelled event must stay invisible to both timelines.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event)
    {
        if(event.isCanceled() || !(event.getWorld() instanceof ServerWorld)
            || !(event.getEntity() instanceof ServerPlayerEntity))
            return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntity();
        ServerWorld world = (ServerWorld) event.getWorld();
        // Only placements by players in the past are mirrored, whereas breaks below are queued for
        // any player.
        if(TimelineState.get(player) != TimelinePeriod.PAST)
            return;

        // Both steps are handed to the server's executor as one task, mirroring first and then
        // queuing the update at that position.
        world.func_73046_m().execute(() -> {
            TimelineSynchronizer.mirrorPastPlacement(world, event.getPos());
            TimelineSynchronizer.queuePastBlockUpdate(world, event.getPos());
        });
    }

    // Queue a past block update once a player's break has gone through.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBroken(BlockEvent.BreakEvent event)
    {
        if(event.isCanceled() || !(event.getWorld() instanceof ServerWorld)
            || !(event.getPlayer() instanceof ServerPlayerEntity))
            return;
        ServerWorld world = (ServerWorld) event.getWorld();
        // There is no timeline check here: a break by any server player queues an update.
        world.func_73046_m().execute(() -> TimelineSynchronizer.queuePastBlockUpdate(world, event.getPos()));
    }

    /**
     * Queues a past block update for every neighbour notification, so block
     * changes not made by players are synchronized as well.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onNeighbourNotify(BlockEvent.NeighborNotifyEvent event)
    {
        if(event.isCanceled() || !(event.getWorld() instanceof ServerWorld))
            return;
        ServerWorld world = (ServerWorld) event.getWorld();
        // Unlike the player handlers, this queues directly rather than through the server
        // executor.
        TimelineSynchronizer.queuePastBlockUpdate(world, event.getPos());
    }

    /**
     * Mirrors a reskin made by a player in the past, after the interaction has
     * been handled, including interactions cancelled by other handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPastReskinInteraction(PlayerInteractEvent.RightClickBlock event)
    {
        // receiveCanceled lets this run even after another handler cancelled the click;
        // client-side events and non-server players are skipped.
        if(event.getWorld().field_72995_K
            || !(event.getPlayer() instanceof ServerPlayerEntity))
            return;

        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        ServerWorld world = (ServerWorld) event.getWorld();
        BlockPos position = event.getPos();
        // Only players in the past clicking a reskinnable position go on, and the mirror then runs
        // through the server executor with the same position.
        if(TimelineState.get(player) != TimelinePeriod.PAST
            || !TimelineSynchronizer.isReskinnableAt(world, position))
            return;

        world.func_73046_m().execute(() ->
            TimelineSynchronizer.mirrorPastReskin(world, position));
    }

    /**
     * Prevents players in the future from using a cube item on a future cube
     * dropper; other items keep their normal use of the block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFutureCubeDropperInsert(
        PlayerInteractEvent.RightClickBlock event)
    {
        // HIGHEST priority lets this cancel the click before most other handlers see it, and every
        // condition must hold, otherwise the event is left alone.
        if(event.getWorld().field_72995_K
            || !(event.getPlayer() instanceof ServerPlayerEntity)
            || TimelineState.get(event.getPlayer()) != TimelinePeriod.FUTURE
            || !isCubeItem(event.getItemStack()))
            return;

        BlockState state = event.getWorld().func_180495_p(event.getPos());
        if(!TimelineSynchronizer.isFutureCubeDropper(state))
            return;

        // Cancelling stops the block and item use, and SUCCESS is reported as the interaction's
        // result.
        event.setCanceled(true);
        event.setCancellationResult(ActionResultType.SUCCESS);
    }

    /** Whether the stack is an item of one of the supported mods with "cube"
     *  in its registry path. */
    private static boolean isCubeItem(ItemStack stack)
    {
        // Empty stacks and items without a registry name are never cubes.
        if(stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null)
            return false;

        ResourceLocation id = stack.func_77973_b().getRegistryName();
        String namespace = id.func_110624_b();
        // The namespace must be one of the five listed, and the path only has to contain "cube":
        // portalmodreloaded:weighted_cube matches, while minecraft:cube does not.
        return ("bridazo".equals(namespace) || "glacier".equals(namespace)
            || "portalmodbetterstuff".equals(namespace)
            || "apertureprops".equals(namespace)
            || "portalmodreloaded".equals(namespace))
            && id.func_110623_a().contains("cube");
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Runs once per tick for each server player, at the END phase; the 40-tick resync below
        // uses the world's game time, so every player in a world resyncs on the same tick, around
        // their own block position.
        if(event.phase == TickEvent.Phase.END && !event.player.field_70170_p.field_72995_K
            && event.player instanceof ServerPlayerEntity)
        {
            TimePortalService.updateTimelineAfterNativePortalUse((ServerPlayerEntity) event.player);
            PortalTimeStateBridge.maintainPlayerInventory((ServerPlayerEntity) event.player);
            // Corner anchors around the player are resynchronized every 40 ticks.
            if(event.player.field_70170_p.func_82737_E() % 40L == 0L)
                TimelineLinkService.synchronizeExistingCornerAnchorsAt(
                    (ServerWorld) event.player.field_70170_p,
                    event.player.func_233580_cy_());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event)
    {
        // Clone fires when a new player entity replaces the old one, as on respawn, so the
        // timeline period carries over to the new entity.
        TimelineState.copy(event.getOriginal(), event.getPlayer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event)
    {
        LivingEntity entity = event.getEntityLiving();
        // Runs for every living entity on the server each tick, at LOWEST priority.
        if(entity.field_70170_p.field_72995_K)
            return;
        TimePortalService.removeTemporalCubeAfterNativePortalUse(entity);
        TemporalCubeSynchronizer.restoreFutureCubeGravity(entity);
    }

    // Supported temporal cubes and linked future cubes drop nothing.
    @SubscribeEvent
    public static void onCubeDrops(LivingDropsEvent event)
    {
        if (TemporalCubeSynchronizer.isSupportedTemporalCube(event.getEntityLiving()) ||
                TemporalCubeSynchronizer.isLinkedFutureCube(event.getEntityLiving()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPastCubeDeath(LivingDeathEvent event)
    {
        LivingEntity entity = event.getEntityLiving();
        // Every server-side death goes to destroyLinkedFutureCube, which decides whether the
        // entity has a linked future cube to destroy.
        if(!entity.field_70170_p.field_72995_K)
            TemporalCubeSynchronizer.destroyLinkedFutureCube(entity);
    }
}
