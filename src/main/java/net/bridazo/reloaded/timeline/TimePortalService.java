/*
 * Fires the time portal gun and manages the resulting pairs of linked portals between the Past and
 * Future copies of a timeline link. fire ray-traces the shot, maps the hit block onto the other
 * period through TimelineData, places both ends through PortalPlacer, and registers the pair
 * against its link. It also closes pairs the new one replaces and stores the pair id on the gun.
 * Other entry points move players and temporal cubes between periods after they pass through a
 * portal, and clean up broken or unregistered pairs. Pair removal splits players standing in a
 * portal. A thread-local placement context tells other portal code when a time portal placement is
 * in progress.
 */
package net.bridazo.reloaded.timeline;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.common.blocks.PortalableBlock;
import net.bridazo.common.sorted.fizzler.FizzlerFieldBlock;
import net.bridazo.common.sorted.portal.ITeleportable2;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPlacer;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.common.sorted.portalgun.PortalGunAnimation;
import net.bridazo.common.sorted.portalgun.SPortalGunAnimationPacket;
import net.bridazo.common.sorted.portalgun.SPortalGunFailShotPacket;
import net.bridazo.core.init.PacketInit;
import net.bridazo.core.init.SoundInit;
import net.bridazo.core.math.Vec3;
import net.bridazo.core.util.ModUtil;
import net.bridazo.reloaded.item.TimePortalGunItem;
import net.bridazo.reloaded.network.ModNetwork;

/**
 * Every member is static and the constructor is private, so all state lives in the static fields,
 * the gun's NBT, entity persistent data and TimelineData.
 */
public final class TimePortalService {
    /**
     * Maximum distance of the shot's ray trace, passed straight to the player's pick call.
     */
    private static final double RANGE = 64.0;
    /**
     * NBT key on the gun stack holding the id of the pair it last placed; getTimePortalUuid and
     * setTimePortalUuid read and write it.
     */
    private static final String TIME_PORTAL_UUID = "portalmodreloaded:time_portal_uuid";
    /**
     * Persistent-data flag that markTimePortal sets on each placed end; isMarkedTimePortal reads
     * it to tell time portals from ordinary ones.
     */
    private static final String TIME_PORTAL_MARKER = "portalmodreloaded:is_time_portal";
    /**
     * Player persistent-data key holding the entity id of the portal whose use was last processed,
     * so one pass through a portal is handled once.
     */
    private static final String LAST_HANDLED_PORTAL = "portalmodreloaded:last_handled_time_portal_entity";
    private static final ResourceLocation DISABLED_SHOT_SOUND =
            new ResourceLocation("portalmodreloaded", "custom.portal_invalid_surface3");
    /**
     * Damage source used by splitPlayersInPortal when a pair closes around a player.
     */
    private static final DamageSource TIME_SPLIT = new DamageSource("time_split").func_76348_h();
    private static final String APERTURE_SLOPE_PORTALS =
            "org.lex.apertureprops.slant.SlopePortals";
    /**
     * The three reflected slope checks are looked up once, guarded by checkedApertureSlopes; any
     * that could not be found stays null and then counts as not matching.
     */
    private static Method apertureSlope;
    private static Method apertureSlopeSlab;
    private static Method apertureSlopePanel;
    private static boolean checkedApertureSlopes;
    // Set while this service places a time portal, so the placement is not blocked by its own pair.
    private static final ThreadLocal<PlacementContext> ACTIVE_TIME_PLACEMENT = new ThreadLocal<>();

    private TimePortalService() {}

    /**
     * Handles one shot. The shot fails if the gun has no time link target, the path crosses a
     * fizzler or time gate, the hit is outside any link, or either surface cannot hold a portal.
     * Otherwise both ends are placed and older pairs for the same link or gun are closed.
     */
    public static void fire(ServerPlayerEntity player) {
        ItemStack gun = player.func_184614_ca();
        if (!(gun.func_77973_b() instanceof TimePortalGunItem)) {
            return;
        }

        // The colour is read before the disabled checks, so even failed shots carry the gun's time
        // dye colour.
        String timeColour = TimePortalGunItem.getTimeDyeColour(gun).func_176762_d();
        if (TimePortalGunItem.isTimePortalDisabled(gun)) {
            return;
        }
        // A blocked gun still plays the shoot animation and the disabled sound, but skips the
        // normal fire sound and sends no fail-shot packet.
        if (!TimeGateFieldBlock.canPlaceTimePortals(player)) {
            playShootAnimation(player, gun);
            playDisabledSound(player);
            return;
        }

        playFireFeedback(player, gun);

        RayTraceResult result = player.func_213324_a(RANGE, 0.0F, false);
        if (result.func_216346_c() != RayTraceResult.Type.BLOCK) {
            return;
        }
        BlockRayTraceResult hit = (BlockRayTraceResult) result;
        ServerWorld world = player.func_71121_q();
        // Both checks run along the same segment, from the player's eye position to the exact hit
        // point.
        if (crossesRegularFizzler(world, player.func_174824_e(1.0F), hit.func_216347_e())
                || TimeGateFieldBlock.blocksPortalShot(world, player.func_174824_e(1.0F), hit.func_216347_e())) {
            // Wall hits get world up as the portal's up direction. Floor and ceiling hits use the
            // player's horizontal facing instead, matching the up computed on the next lines.
            failedShot(player, hit.func_216347_e(), hit.func_216354_b(),
                    hit.func_216354_b().func_176740_k().func_176722_c() ? Direction.UP : player.func_174811_aO(),
                    timeColour);
            return;
        }

        TimelineData timeline = TimelineData.get(world);
        BlockPos sourceBlock = hit.func_216350_a();
        Direction face = hit.func_216354_b();
        Direction up = face.func_176740_k().func_176722_c() ? Direction.UP : player.func_174811_aO();
        // The lookup ignores the radius argument. The arrival check after portal use
        // passes 0.
        TimelineData.TimelineLocation location =
                timeline.findLinkContaining(sourceBlock, 8);
        if (location == null) {
            failedShot(player, hit.func_216347_e(), face, up, timeColour);
            return;
        }
        // Mapping a block between periods needs equally sized regions, so mismatched links are
        // reported to the player as well as failing the shot.
        if (!location.link.hasMatchingDimensions()) {
            status(player, "This linked region is invalid: Past and Future sizes must match.");
            failedShot(player, hit.func_216347_e(), face, up, timeColour);
            return;
        }

        // The hit block is mapped into whichever period the player did not shoot at, so
        // sourceBlock and targetBlock always lie in opposite periods.
        BlockPos targetBlock = location.period == TimelinePeriod.PAST
                ? location.link.mapPastToFuture(sourceBlock)
                : location.link.mapFutureToPast(sourceBlock);
        // Both ends must be placeable before anything is registered, so a shot that fits only one
        // side leaves no half pair.
        if (!isTimePortalable(world, sourceBlock, face)
                || !isTimePortalable(world, targetBlock, face)) {
            failedShot(player, hit.func_216347_e(), face, up, timeColour);
            return;
        }

        // Reshooting within the same link reuses the gun's pair id, so the new placement replaces
        // that pair's ends instead of creating a second pair.
        UUID previousPairUuid = getTimePortalUuid(gun);
        boolean replacingCurrentPair = isTimePortalPairForLink(timeline, previousPairUuid, location.link);
        UUID pairUuid = replacingCurrentPair ? previousPairUuid : UUID.randomUUID();
        // The pair is registered before placement, so other code can see it while the ends are
        // being placed.
        timeline.registerTimePortal(pairUuid, location.link);

        Vector3d sourceHit = hit.func_216347_e();
        // The exact hit point is shifted by the whole-block offset between the two surfaces. For
        // example, source (10,64,5) and target (110,64,5) turn hit (10.5,64.2,6.0) into
        // (110.5,64.2,6.0), keeping the same spot on the face.
        Vector3d targetHit = sourceHit.func_72441_c(
                targetBlock.func_177958_n() - sourceBlock.func_177958_n(),
                targetBlock.func_177956_o() - sourceBlock.func_177956_o(),
                targetBlock.func_177952_p() - sourceBlock.func_177952_p());
        PortalEntity pastPortal;
        PortalEntity futurePortal;
        // The Past end is always PRIMARY and the Future end SECONDARY.
        // updateTimelineAfterNativePortalUse relies on this to decide which period a traveller
        // reaches.
        if (location.period == TimelinePeriod.PAST) {
            pastPortal = place(world, PortalEnd.PRIMARY, pairUuid, sourceBlock, sourceHit, face, up, player, timeColour);
            futurePortal = place(world, PortalEnd.SECONDARY, pairUuid, targetBlock, targetHit, face, up, player, timeColour);
        } else {
            pastPortal = place(world, PortalEnd.PRIMARY, pairUuid, targetBlock, targetHit, face, up, player, timeColour);
            futurePortal = place(world, PortalEnd.SECONDARY, pairUuid, sourceBlock, sourceHit, face, up, player, timeColour);
        }
        // If a new pair fails, any end that was placed and its registration are undone. A reused
        // pair keeps its registration, because it existed before this shot.
        if (pastPortal == null || futurePortal == null) {
            if (!replacingCurrentPair) {
                removePair(pairUuid);
                timeline.removeTimePortal(pairUuid);
            }
            failedShot(player, hit.func_216347_e(), face, up, timeColour);
            return;
        }

        // Only one pair per link is kept open, so every other pair registered for this link is
        // closed and unregistered.
        for (UUID existingPairUuid : timeline.getTimePortalPairsForLink(location.link)) {
            if (!existingPairUuid.equals(pairUuid)) {
                removePair(existingPairUuid);
                timeline.removeTimePortal(existingPairUuid);
            }
        }
        // A gun holds one pair at a time, so its earlier pair for a different link is closed too.
        if (previousPairUuid != null && !previousPairUuid.equals(pairUuid)) {
            removePair(previousPairUuid);
            timeline.removeTimePortal(previousPairUuid);
        }

        setTimePortalUuid(gun, pairUuid);
        markTimePortal(pastPortal);
        markTimePortal(futurePortal);
        TpoLunecastBlock.setPortalSurfaceActive(pastPortal, true);
        TpoLunecastBlock.setPortalSurfaceActive(futurePortal, true);
        timeline.clearLegacySurfacePanels(world);
    }

    /**
     * Call after a native portal may have moved the player. The used portal's end picks the period
     * when it belongs to a registered pair; the player's current block position inside a link then
     * takes precedence.
     */
    public static void updateTimelineAfterNativePortalUse(ServerPlayerEntity player) {
        CompoundNBT data = player.getPersistentData();
        if (player instanceof ITeleportable2) {
            ITeleportable2 teleportable = (ITeleportable2) player;
            // Clearing the key once the player is no longer marked as having just used a portal
            // lets a later pass through the same portal be handled again.
            if (!teleportable.hasJustUsedPortal()) {
                data.func_82580_o(LAST_HANDLED_PORTAL);
            } else {
                int entityId = teleportable.getJustUsedPortal();
                // The same entity id across several calls is one continuous use, so only the first
                // call switches the timeline.
                if (!data.func_74764_b(LAST_HANDLED_PORTAL)
                        || data.func_74762_e(LAST_HANDLED_PORTAL) != entityId) {
                    data.func_74768_a(LAST_HANDLED_PORTAL, entityId);
                    Entity usedPortal = player.field_70170_p.func_73045_a(entityId);
                    if (usedPortal instanceof PortalEntity) {
                        PortalEntity portal = (PortalEntity) usedPortal;
                        TimelineData.TimelineLink link = TimelineData.get(player.func_71121_q())
                                .getTimePortalLink(portal.getGunUUID());
                        if (link != null) {
                            setTimeline(player, new TimelineData.TimelineLocation(link,
                                    portal.getEnd() == PortalEnd.PRIMARY
                                            ? TimelinePeriod.PAST : TimelinePeriod.FUTURE));
                        }
                    }
                }
            }
        }
        // The radius passed here is 0. A found location overrides the period set from the portal,
        // so standing inside a link's region decides the final timeline.
        TimelineData.TimelineLocation arrivedAt = TimelineData.get(player.func_71121_q())
                .findLinkContaining(player.func_233580_cy_(), 0);
        if (arrivedAt != null) {
            setTimeline(player, arrivedAt);
        }
    }

    /**
     * Does nothing when the player is already in the destination period. Carried temporal cubes
     * are removed before the state changes, so they are not brought into the other period.
     */
    private static void setTimeline(ServerPlayerEntity player, TimelineData.TimelineLocation destination) {
        if (TimelineState.get(player) == destination.period) {
            return;
        }

        removeCarriedTemporalCubes(player);
        TimelineState.set(player, destination.period);
        PortalTimeStateBridge.activate(player, destination);
    }

    /**
     * Runs only on the server, for supported temporal cubes that are not linked future cubes and
     * that have just gone through a registered time portal pair. Such a cube is fizzled at its
     * source.
     */
    public static void removeTemporalCubeAfterNativePortalUse(Entity entity) {
        if (entity.field_70170_p.field_72995_K
                || TemporalCubeSynchronizer.isLinkedFutureCube(entity)
                || !TemporalCubeSynchronizer.isSupportedTemporalCube(entity)
                || !(entity instanceof ITeleportable2)) {
            return;
        }
        ITeleportable2 teleportable = (ITeleportable2) entity;
        if (!teleportable.hasJustUsedPortal()) {
            return;
        }
        Entity usedPortal = entity.field_70170_p.func_73045_a(teleportable.getJustUsedPortal());
        if (!(usedPortal instanceof PortalEntity)) {
            return;
        }
        PortalEntity portal = (PortalEntity) usedPortal;
        if (TimelineData.get((ServerWorld) entity.field_70170_p).getTimePortalLink(portal.getGunUUID()) == null) {
            return;
        }
        TemporalCubeSynchronizer.fizzlePresentCubeAtSource(entity);
    }

    private static void removeCarriedTemporalCubes(ServerPlayerEntity player) {
        // The passenger list is copied first, because fizzling a cube can change the player's
        // passengers during the loop.
        List<Entity> passengers = new ArrayList<>(player.func_184188_bt());
        for (Entity passenger : passengers) {
            if (!TemporalCubeSynchronizer.isLinkedFutureCube(passenger)
                    && TemporalCubeSynchronizer.isSupportedTemporalCube(passenger)) {
                TemporalCubeSynchronizer.fizzlePresentCubeAtSource(passenger, player);
            }
        }
    }

    /**
     * Closes the pairs that TimelineData discards from its stored data. The discarded entries are
     * already gone there, so only the entities are removed.
     */
    public static void removePreOrientationFixPortals(ServerWorld world) {
        for (UUID pairUuid : TimelineData.get(world).discardPreOrientationFixPortals()) {
            removePair(pairUuid);
        }
    }

    /**
     * Closes the entities of a pair without touching its TimelineData registration; the caller
     * decides whether to unregister it.
     */
    public static void removeTimePortalPair(UUID pairUuid) {
        removePair(pairUuid);
    }

    /**
     * Like the cleanup in fire, but the pair set is copied first, because removeTimePortal changes
     * it during the loop.
     */
    public static void closeOtherTimePortalPairs(ServerWorld world, TimelineData.TimelineLink link,
            UUID retainedPairUuid) {
        TimelineData timeline = TimelineData.get(world);
        for (UUID pairUuid : new ArrayList<>(timeline.getTimePortalPairsForLink(link))) {
            if (!pairUuid.equals(retainedPairUuid)) {
                removePair(pairUuid);
                timeline.removeTimePortal(pairUuid);
            }
        }
    }

    /**
     * Sends one visual-on message per registered pair to a single player, using the colour of the
     * first live end. Pairs with no entity at either end send nothing.
     */
    public static void syncTimePortalVisuals(ServerPlayerEntity player) {
        ServerWorld world = player.func_71121_q();
        PortalManager manager = PortalManager.getInstance();
        for (UUID pairUuid : TimelineData.get(world).getTimePortalPairIds()) {
            PortalEntity primary = manager.get(pairUuid, PortalEnd.PRIMARY);
            PortalEntity secondary = manager.get(pairUuid, PortalEnd.SECONDARY);
            PortalEntity portal = isLive(primary) ? primary : secondary;
            if (portal != null) {
                ModNetwork.sendTimePortalVisual(player, pairUuid, portal.getColor(), true);
            }
        }
    }

    /**
     * First pass: registered pairs with exactly one live end are closed and unregistered, while
     * pairs with no live end are skipped and stay registered. Second pass: pairs in PortalManager
     * that carry the time marker but are not registered are closed.
     */
    public static void removeBrokenTimePortalPairs(ServerWorld world) {
        TimelineData timeline = TimelineData.get(world);
        PortalManager manager = PortalManager.getInstance();
        for (UUID pairUuid : timeline.getTimePortalPairIds()) {
            PortalEntity primary = manager.get(pairUuid, PortalEnd.PRIMARY);
            PortalEntity secondary = manager.get(pairUuid, PortalEnd.SECONDARY);
            if (!isLive(primary) && !isLive(secondary)) {
                continue;
            }
            if (!isLive(primary) || !isLive(secondary)) {
                removePair(pairUuid);
                timeline.removeTimePortal(pairUuid);
            }
        }
        // The key set is copied because removePair removes entries from the portal map.
        for (UUID pairUuid : new ArrayList<>(manager.getPortalMap().keySet())) {
            PortalEntity primary = manager.get(pairUuid, PortalEnd.PRIMARY);
            PortalEntity secondary = manager.get(pairUuid, PortalEnd.SECONDARY);
            if ((isMarkedTimePortal(primary) || isMarkedTimePortal(secondary))
                    && !timeline.isTimePortalPair(pairUuid)) {
                removePair(pairUuid);
            }
        }
    }

    public static void removeForeignPortalPair(UUID pairUuid) {
        removePair(pairUuid);
    }

    /**
     * Runs placement inside the time placement context for this pair and end. Surfaces that are
     * TpoLunecastBlock additionally go through that block's own placement wrapper.
     */
    private static PortalEntity place(
            ServerWorld world, PortalEnd end, UUID pairUuid, BlockPos surface, Vector3d position,
            Direction face, Direction up, ServerPlayerEntity player, String timeColour) {
        return duringTimePortalPlacement(pairUuid, end, () -> {
            if (world.func_180495_p(surface).func_177230_c() instanceof TpoLunecastBlock) {
                return TpoLunecastBlock.duringTimePortalPlacement(() -> PortalPlacer.placePortal(
                        world, end, timeColour, pairUuid, new Vec3(position), face, up,
                        false, true, Direction.func_196054_a(player), player));
            }
            return PortalPlacer.placePortal(world, end, timeColour, pairUuid, new Vec3(position),
                    face, up, false, true, Direction.func_196054_a(player), player);
        });
    }

    /**
     * Sets the thread-local context for the action and restores the previous one afterwards, even
     * on exceptions. Nested placements therefore get the right context, and the slot is cleared
     * when no outer context existed.
     */
    private static <T> T duringTimePortalPlacement(
            UUID pairUuid, PortalEnd end, Supplier<T> action) {
        PlacementContext previous = ACTIVE_TIME_PLACEMENT.get();
        ACTIVE_TIME_PLACEMENT.set(new PlacementContext(pairUuid, end));
        try {
            return action.get();
        } finally {
            if (previous == null) {
                ACTIVE_TIME_PLACEMENT.remove();
            } else {
                ACTIVE_TIME_PLACEMENT.set(previous);
            }
        }
    }

    /**
     * Pairs are matched to a link by stable key, not by object identity, so a link loaded again
     * from saved data still matches. A null id, or a pair with no registered link, gives false.
     */
    private static boolean isTimePortalPairForLink(
            TimelineData timeline, @Nullable UUID pairUuid, TimelineData.TimelineLink link) {
        if (pairUuid == null) {
            return false;
        }
        TimelineData.TimelineLink existingLink = timeline.getTimePortalLink(pairUuid);
        return existingLink != null
                && existingLink.stableKey().equals(link.stableKey());
    }

    /**
     * Plays the miss sound and sends the fail-shot effect to players in the shooter's dimension,
     * with the given position, face and up direction.
     */
    private static void failedShot(ServerPlayerEntity player, Vector3d position, Direction face,
            Direction up, String timeColour) {
        ServerWorld world = player.func_71121_q();
        playFailureSound(player);
        PacketInit.INSTANCE.send(PacketDistributor.DIMENSION.with(world::func_234923_W_),
                new SPortalGunFailShotPacket(
                        new Vec3(position), new Vec3(face), new Vec3(up), timeColour));
    }

    private static void playFireFeedback(ServerPlayerEntity player, ItemStack gun) {
        playShootAnimation(player, gun);
        ServerWorld world = player.func_71121_q();
        world.func_184148_a(null, player.func_226277_ct_(), player.func_226278_cu_(),
                player.func_226281_cx_(), SoundInit.PORTALGUN_FIRE_PRIMARY.get(),
                SoundCategory.PLAYERS, 1.0F, ModUtil.randomSoundPitch());
    }

    /**
     * Nothing is sent if the gun stack has no gun UUID.
     */
    private static void playShootAnimation(ServerPlayerEntity player, ItemStack gun) {
        PortalGun.getUUID(gun).ifPresent(gunUuid -> PacketInit.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SPortalGunAnimationPacket(gunUuid, PortalGunAnimation.SHOOT)));
    }

    /**
     * The disabled sound is looked up in the registry on each call; if it is not registered, no
     * sound plays.
     */
    private static void playDisabledSound(ServerPlayerEntity player) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(DISABLED_SHOT_SOUND);
        if (sound == null) {
            return;
        }
        ServerWorld world = player.func_71121_q();
        world.func_184148_a(null, player.func_226277_ct_(), player.func_226278_cu_(),
                player.func_226281_cx_(), sound, SoundCategory.PLAYERS, 1.0F, 1.0F);
    }

    private static void playFailureSound(ServerPlayerEntity player) {
        ServerWorld world = player.func_71121_q();
        world.func_184148_a(null, player.func_226277_ct_(), player.func_226278_cu_(),
                player.func_226281_cx_(), SoundInit.PORTALGUN_MISS.get(), SoundCategory.PLAYERS,
                1.0F, ModUtil.randomSlightSoundPitch());
    }

    /**
     * Samples the segment eight times per block, with at least one step, and checks both ends. For
     * a distance of 10, samples is 80, so 81 points about 0.125 blocks apart are tested for a
     * FizzlerFieldBlock.
     */
    private static boolean crossesRegularFizzler(ServerWorld world, Vector3d start, Vector3d end) {
        Vector3d delta = end.func_178788_d(start);
        int samples = Math.max(1, (int) Math.ceil(start.func_72438_d(end) * 8.0));
        for (int sample = 0; sample <= samples; ++sample) {
            Vector3d point = start.func_178787_e(delta.func_186678_a((double) sample / samples));
            BlockState state = world.func_180495_p(new BlockPos(point));
            if (state.func_177230_c() instanceof FizzlerFieldBlock) {
                return true;
            }
        }
        return false;
    }

    /**
     * A surface counts if it is a TpoLunecastBlock, is portalable for this face, or is one of the
     * optional mod's slant shapes.
     */
    private static boolean isTimePortalable(ServerWorld world, BlockPos position, Direction face) {
        BlockState state = world.func_180495_p(position);
        return state.func_177230_c() instanceof TpoLunecastBlock
                || PortalableBlock.isPortalable(state, face, world)
                || isAperturePropsSlant(state);
    }

    /**
     * The lookup flag is set before the reflection attempt, so a failed lookup is never retried.
     * On the first call, a failed lookup returns false; later calls fall through to
     * invokeSlantCheck, where any method still null counts as false.
     */
    private static boolean isAperturePropsSlant(BlockState state) {
        if (!ModList.get().isLoaded("apertureprops")) {
            return false;
        }
        if (!checkedApertureSlopes) {
            checkedApertureSlopes = true;
            try {
                Class<?> slopes = Class.forName(APERTURE_SLOPE_PORTALS);
                apertureSlope = slopes.getMethod("isSlope", BlockState.class);
                apertureSlopeSlab = slopes.getMethod("isSlopeSlabSurface", BlockState.class);
                apertureSlopePanel = slopes.getMethod("isSlopePanelSurface", BlockState.class);
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        }
        return invokeSlantCheck(apertureSlope, state)
                || invokeSlantCheck(apertureSlopeSlab, state)
                || invokeSlantCheck(apertureSlopePanel, state);
    }

    /**
     * The reflected methods are called as static. Comparing with Boolean.TRUE treats a null or
     * non-boolean result as false, and reflective failures also give false.
     */
    private static boolean invokeSlantCheck(@Nullable Method method, BlockState state) {
        if (method == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(method.invoke(null, state));
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Returns null when the stack has no tag or the tag holds no pair id.
     */
    @Nullable
    private static UUID getTimePortalUuid(ItemStack gun) {
        CompoundNBT tag = gun.func_77978_p();
        return tag != null && tag.func_186855_b(TIME_PORTAL_UUID)
                ? tag.func_186857_a(TIME_PORTAL_UUID) : null;
    }

    /**
     * Creates the stack's tag if it is missing.
     */
    private static void setTimePortalUuid(ItemStack gun, UUID pairUuid) {
        gun.func_196082_o().func_186854_a(TIME_PORTAL_UUID, pairUuid);
    }

    /**
     * True only when the gun's stored pair still has both ends present and alive in PortalManager.
     */
    public static boolean hasLiveTimePortal(ItemStack gun) {
        UUID pairUuid = getTimePortalUuid(gun);
        if (pairUuid == null) {
            return false;
        }
        PortalEntity primary = PortalManager.getInstance().get(pairUuid, PortalEnd.PRIMARY);
        PortalEntity secondary = PortalManager.getInstance().get(pairUuid, PortalEnd.SECONDARY);
        return primary != null && secondary != null
                && primary.func_70089_S() && secondary.func_70089_S();
    }

    /**
     * Players inside either end are split while the entities still exist, so their bounding boxes
     * can be used. The visual-off message goes out once, through the first end found in a server
     * world. Lunecast surfaces are switched off before both ends are removed. TimelineData is left
     * untouched.
     */
    private static void removePair(UUID pairUuid) {
        PortalManager manager = PortalManager.getInstance();
        PortalEntity primary = manager.get(pairUuid, PortalEnd.PRIMARY);
        PortalEntity secondary = manager.get(pairUuid, PortalEnd.SECONDARY);
        splitPlayersInPortal(primary);
        splitPlayersInPortal(secondary);
        if (primary != null && primary.field_70170_p instanceof ServerWorld) {
            ModNetwork.broadcastTimePortalVisual(
                    (ServerWorld) primary.field_70170_p, pairUuid, primary.getColor(), false);
        } else if (secondary != null && secondary.field_70170_p instanceof ServerWorld) {
            ModNetwork.broadcastTimePortalVisual(
                    (ServerWorld) secondary.field_70170_p, pairUuid, secondary.getColor(), false);
        }
        if (primary != null) {
            TpoLunecastBlock.setPortalSurfaceActive(primary, false);
        }
        if (secondary != null) {
            TpoLunecastBlock.setPortalSurfaceActive(secondary, false);
        }
        remove(manager, pairUuid, PortalEnd.PRIMARY);
        remove(manager, pairUuid, PortalEnd.SECONDARY);
    }

    /**
     * Every living player within the portal's bounding box, grown by 0.03, takes 1,000,000 damage
     * from TIME_SPLIT.
     */
    private static void splitPlayersInPortal(@Nullable PortalEntity portal) {
        if (portal == null || !(portal.field_70170_p instanceof ServerWorld)) {
            return;
        }
        ServerWorld world = (ServerWorld) portal.field_70170_p;
        for (ServerPlayerEntity player : world.func_217357_a(
                ServerPlayerEntity.class, portal.func_174813_aQ().func_186662_g(0.03))) {
            if (player.func_70089_S()) {
                player.func_70097_a(TIME_SPLIT, 1000000.0F);
            }
        }
    }

    /**
     * The entity is removed from PortalManager before it is killed; missing ends are skipped.
     */
    private static void remove(PortalManager manager, UUID pairUuid, PortalEnd end) {
        PortalEntity portal = manager.get(pairUuid, end);
        if (portal != null) {
            manager.remove(pairUuid, portal);
            portal.func_70106_y();
        }
    }

    private static boolean isLive(@Nullable PortalEntity portal) {
        return portal != null && portal.func_70089_S();
    }

    /**
     * The persistent marker is always set. The visual-on broadcast is sent only on the server and
     * only when the portal has a gun UUID to key it by.
     */
    static void markTimePortal(PortalEntity portal) {
        portal.getPersistentData().func_74757_a(TIME_PORTAL_MARKER, true);
        if (portal.field_70170_p instanceof ServerWorld && portal.getGunUUID() != null) {
            ModNetwork.broadcastTimePortalVisual(
                    (ServerWorld) portal.field_70170_p, portal.getGunUUID(), portal.getColor(), true);
        }
    }

    private static boolean isMarkedTimePortal(@Nullable PortalEntity portal) {
        return portal != null && portal.getPersistentData().func_74767_n(TIME_PORTAL_MARKER);
    }

    public static boolean isTimePortal(PortalEntity portal) {
        return isMarkedTimePortal(portal);
    }

    /**
     * Only registered pairs are checked, and an end must be in the same world and list the surface
     * among the blocks behind it.
     */
    public static boolean hasTimePortalOnSurface(ServerWorld world, BlockPos surface) {
        TimelineData timeline = TimelineData.get(world);
        PortalManager manager = PortalManager.getInstance();
        for (UUID pairUuid : timeline.getTimePortalPairIds()) {
            PortalEntity primary = manager.get(pairUuid, PortalEnd.PRIMARY);
            PortalEntity secondary = manager.get(pairUuid, PortalEnd.SECONDARY);
            if (isTimePortalOnSurface(primary, world, surface)
                    || isTimePortalOnSurface(secondary, world, surface)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps ordinary portals off surfaces held by a time portal. It always allows placement on the
     * client and while this service is placing a time portal.
     */
    public static boolean blocksNormalPortalPlacement(
            World world, Vec3 position, Direction face) {
        if (!(world instanceof ServerWorld)
                || ACTIVE_TIME_PLACEMENT.get() != null) {
            return false;
        }
        // The position is nudged 0.001 away from the face into the block. For example, a hit at y
        // = 65.0 on an upward face becomes 64.999, so the surface is block y = 64.
        BlockPos surface = position.clone().add(
                new Vec3(face.func_176734_d()).mul(0.001)).toBlockPos();
        return hasTimePortalOnSurface((ServerWorld) world, surface);
    }

    private static boolean isTimePortalOnSurface(
            @Nullable PortalEntity portal, ServerWorld world, BlockPos surface) {
        return isTimePortal(portal)
                && portal.field_70170_p == world
                && portal.getBlocksBehind().contains(surface);
    }

    /**
     * Outside a time placement, every time portal is protected. During one, everything stays
     * protected except the exact end being placed for the same pair, so a reshot can replace it.
     */
    public static boolean isProtectedFromPortalReplacement(PortalEntity portal) {
        PlacementContext placement = ACTIVE_TIME_PLACEMENT.get();
        if (placement == null) {
            return isTimePortal(portal);
        }
        return !isTimePortal(portal)
                || !placement.pairUuid.equals(portal.getGunUUID())
                || placement.end != portal.getEnd();
    }

    private static void status(ServerPlayerEntity player, String text) {
        player.func_146105_b(new StringTextComponent(text), true);
    }

    /**
     * Identifies the pair and end currently being placed on this thread; it is created only by
     * duringTimePortalPlacement.
     */
    private static final class PlacementContext {
        private final UUID pairUuid;
        private final PortalEnd end;

        private PlacementContext(UUID pairUuid, PortalEnd end) {
            this.pairUuid = pairUuid;
            this.end = end;
        }
    }
}
