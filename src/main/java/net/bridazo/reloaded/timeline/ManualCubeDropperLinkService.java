/*
 * Connects a Past and a Future Cube Dropper in a linked timeline pair, and pairs the cubes they
 * dispense. A sneaking wrench click selects a Past dropper for the player, and a plain click on a
 * Future dropper in the same pair asks TimelineData to store the link. When a linked Past dropper
 * opens, it also opens the Future one. A snapshot of each dropper's entity UUIDs is taken when it
 * closes, so the one cube added during the native dispense can be found. Past cubes get a random
 * identity in persistent data, and Future cubes are adopted as their mirror or parked until a new
 * Past cube exists.
 */
package net.bridazo.reloaded.timeline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.blocks.MultiBlock;
import net.bridazo.common.sorted.cubedropper.CubeDropperBlock;
import net.bridazo.common.sorted.cubedropper.CubeDropperTileEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All state is held in static maps shared by every world. The identity maps match tile entities
 * and link objects by reference, not by equals.
 */
public final class ManualCubeDropperLinkService {
    private static final Logger LOGGER = LogManager.getLogger("BridaZoReloaded/CubeDropper");
    /**
     * Persistent-data key for the random identity given to a Past cube when it is dispensed. It is
     * checked against link.pastCubeIdentity and copied onto the matching Future cube.
     */
    private static final String PAST_CUBE_ID = "portalmodreloaded:manual_dropper_past_id";

    /**
     * Keyed by player UUID. A new sneaking click replaces the entry, and it is removed only when a
     * link is created or already exists.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Filled when a linked dropper opens, given its UUID snapshot on closing, and removed when the
     * native dispense reports back.
     */
    private static final Map<CubeDropperTileEntity, Activation> ACTIVATIONS = new IdentityHashMap<>();
    /**
     * Set when a Past opening drives the Future dropper, and taken out by that Future dropper's
     * next opening.
     */
    private static final Map<CubeDropperTileEntity, DrivenFutureOpening> DRIVEN_FUTURE_OPENINGS =
            new IdentityHashMap<>();
    /**
     * Holds one Future cube per link that was dispensed before a new Past cube existed; a later
     * put for the same link replaces it.
     */
    private static final Map<TimelineData.CubeDropperLink, UUID> PENDING_FUTURE_CUBES =
            new IdentityHashMap<>();

    private ManualCubeDropperLinkService() {}

    /**
     * Returns false only when the clicked block is not a cube dropper, or when a plain click
     * happens with no Past selection. Every other path returns true after sending the player a
     * status message.
     */
    public static boolean useWrench(
            ServerPlayerEntity player,
            ServerWorld world,
            BlockPos clicked,
            boolean sneaking) {
        BlockPos main = getDropperMain(world, clicked);
        if (main == null)
            return false;

        TimelineData.TimelineLocation location = TimelineData.get(world).findLinkContaining(main, 0);
        if (location == null) {
            message(player, "Cube Dropper must be inside a linked timeline.",
                    TextFormatting.RED);
            return true;
        }

        if (sneaking) {
            if (location.period != TimelinePeriod.PAST) {
                message(player, "Shift-right-click the Past Cube Dropper first.",
                        TextFormatting.RED);
                return true;
            }
            // The selection stores the timeline's stable key rather than the link object, so the
            // later Future click is compared by key.
            SELECTIONS.put(
                    player.func_110124_au(),
                    new Selection(main, location.link.stableKey()));
            message(player, "Past Cube Dropper selected. Right-click its Future Cube Dropper to link it.",
                    TextFormatting.AQUA);
            return true;
        }

        Selection selection = SELECTIONS.get(player.func_110124_au());
        if (selection == null)
            return false;

        // For example, a Past dropper selected in pair K, followed by a click on a Future dropper
        // in pair J, is rejected here, and the selection is kept.
        if (location.period != TimelinePeriod.FUTURE ||
                !selection.timelineKey.equals(location.link.stableKey())) {
            message(player, "Select the Future Cube Dropper in the same timeline pair.",
                    TextFormatting.RED);
            return true;
        }

        TimelineData.CubeDropperLinkResult result =
                TimelineData.get(world).linkCubeDroppers(selection.pastDropper, main, location.link);
        // The selection is cleared only on success or an existing identical link; after either
        // conflict result the player can try another Future dropper.
        if (result == TimelineData.CubeDropperLinkResult.CREATED ||
                result == TimelineData.CubeDropperLinkResult.ALREADY_LINKED) {
            SELECTIONS.remove(player.func_110124_au());
            message(player, result == TimelineData.CubeDropperLinkResult.CREATED
                    ? "Cube Droppers linked."
                    : "Those Cube Droppers are already linked.", TextFormatting.GREEN);
        } else if (result == TimelineData.CubeDropperLinkResult.PAST_ALREADY_LINKED)
            message(player, "That Past Cube Dropper already has a Future link.",
                    TextFormatting.RED);
        else
            message(player, "That Future Cube Dropper is already linked to another Past Dropper.",
                    TextFormatting.RED);
        return true;
    }

    /**
     * Always returns true, whether or not the dropper is linked.
     */
    public static boolean onDropperOpened(ServerWorld world, CubeDropperTileEntity dropper) {
        BlockPos main = dropper.func_174877_v();
        TimelineData.TimelineLocation location = TimelineData.get(world).findLinkContaining(main, 0);
        if (location == null)
            return true;

        TimelineData data = TimelineData.get(world);
        TimelineData.CubeDropperLink link = location.period == TimelinePeriod.PAST ?
                data.getCubeDropperLinkForPast(main) :
                data.getCubeDropperLinkForFuture(main);
        // Ignores a stored link that does not belong to the timeline this dropper currently sits
        // in.
        if (link == null || !link.belongsTo(location.link))
            return true;

        if (location.period == TimelinePeriod.PAST) {
            LOGGER.info("Native Past Cube Dropper opening at {}; linked Future Dropper is {}.",
                    main, link.futureDropper);
            // The Past activation is recorded before the Future dropper is triggered. The Future's
            // DrivenFutureOpening then captures link.pastCubeUuid as it was before this Past
            // dispense.
            ACTIVATIONS.put(dropper, new Activation(link, TimelinePeriod.PAST, null));
            activateLinkedFutureDropper(world, dropper, link);
            return true;
        }

        DrivenFutureOpening driven = DRIVEN_FUTURE_OPENINGS.remove(dropper);
        // The old Past cube UUID is carried over only when this opening was driven by this same
        // link object, compared by reference.
        UUID replacedPastCube = driven != null && driven.link == link ?
                driven.previousPastCube :
                null;
        Entity source = activePastCube(world, link);
        LOGGER.info("Native Future Cube Dropper opening at {}; driven={}, sourcePresent={}.",
                main, driven != null, source != null);
        // Every linked Future opening gets an activation. Without a driven record,
        // previousPastCube is null and any active Past cube may be adopted.
        ACTIVATIONS.put(dropper, new Activation(link, TimelinePeriod.FUTURE, replacedPastCube));
        return true;
    }

    /**
     * Must run before the native addEntity. The copy freezes the UUID set, so addedUuid can pick
     * out the single new entry afterwards.
     */
    public static void onDropperClosing(CubeDropperTileEntity dropper) {
        Activation activation = ACTIVATIONS.get(dropper);
        if (activation != null) {
            activation.beforeAdd = new HashSet<>(dropper.entityUUIDs);
            LOGGER.info("Native {} Cube Dropper closing at {}; UUIDs before native addEntity: {}.",
                    activation.period, dropper.func_174877_v(), activation.beforeAdd);
        }
    }

    public static void onNativeCubeDispensed(
            ServerWorld world,
            CubeDropperTileEntity dropper) {
        // Removing here means each activation is consumed by at most one dispense. A dispense with
        // no closing snapshot is ignored.
        Activation activation = ACTIVATIONS.remove(dropper);
        if (activation == null || activation.beforeAdd == null)
            return;

        UUID uuid = addedUuid(dropper, activation.beforeAdd);
        if (uuid == null) {
            LOGGER.info("Native {} Cube Dropper at {} did not yield exactly one UUID after addEntity: {}.",
                    activation.period, dropper.func_174877_v(), dropper.entityUUIDs);
            return;
        }
        Entity dispensed = world.func_217461_a(uuid);
        if (dispensed == null || dispensed.field_70128_L)
            return;
        LOGGER.info("Native {} Cube Dropper at {} created {}.",
                activation.period, dropper.func_174877_v(), uuid);
        TimelineData data = TimelineData.get(world);

        if (activation.period == TimelinePeriod.PAST) {
            if (!TemporalCubeSynchronizer.isSupportedTemporalCube(dispensed))
                return;
            // A fresh random identity per dispensed Past cube, so a Future cube can be matched to
            // this exact cube and not just to the dropper.
            UUID pastIdentity = UUID.randomUUID();
            CompoundNBT cubeData = dispensed.getPersistentData();
            cubeData.func_186854_a(PAST_CUBE_ID, pastIdentity);
            TemporalCubeSynchronizer.markManualDropperPastCube(
                    world,
                    dispensed,
                    activation.link.pastDropper);
            data.rememberDropperPastCube(
                    activation.link,
                    pastIdentity,
                    dispensed.func_110124_au());
            // A Future cube parked earlier for this link is adopted now that a new Past cube
            // exists.
            adoptPendingFutureCube(world, activation.link, dispensed);
        } else {
            if (!TemporalCubeSynchronizer.isSupportedTemporalCube(dispensed))
                return;
            // For example, if previousPastCube is P1 and the active Past cube is still P1, the
            // Future cube is parked. Once the Past dropper dispenses P2, adoptPendingFutureCube
            // pairs them.
            Entity source = activePastCube(world, activation.link);
            // Without a fresh past cube, the future cube waits until the past dropper dispenses one.
            if (source != null && !activation.waitsForNewPastCube(source))
                adoptFutureCube(world, dropper, activation.link, source, dispensed);
            else
                PENDING_FUTURE_CUBES.put(activation.link, dispensed.func_110124_au());
        }
    }

    /**
     * Pairs a Future cube with a Past cube that came from a linked Past dropper, provided the Past
     * cube carries that link's identity. It then resets the Future dropper with createReserve set,
     * so an extra reserve cube can be added.
     */
    public static void bindMirroredFutureCube(
            ServerWorld world,
            TimelineData.TimelineLink timeline,
            Entity pastCube,
            Entity futureCube) {
        BlockPos pastDropper = TemporalCubeSynchronizer.getPastCubeDropper(pastCube);
        if (pastDropper == null)
            return;

        TimelineData data = TimelineData.get(world);
        TimelineData.CubeDropperLink link = data.getCubeDropperLinkForPast(pastDropper);
        // Requires the stored link to belong to the given timeline and the Past cube's identity to
        // match the link's. A cube from an older dispense fails this check.
        if (link == null || !link.belongsTo(timeline) || !hasIdentity(pastCube, link))
            return;
        TileEntity tile = world.func_175625_s(link.futureDropper);
        if (!(tile instanceof CubeDropperTileEntity))
            return;

        copyPastIdentity(pastCube, futureCube);
        TemporalCubeSynchronizer.adoptManualFutureCube(
                world,
                pastCube,
                futureCube,
                link.timelineKey,
                link.pastDropper,
                link.futureDropper);
        data.rememberDropperFutureCube(link, futureCube.func_110124_au());

        EntityType<?> futureType = TemporalCubeSynchronizer.getFutureCubeType(pastCube);
        if (futureType != null) {
            prepareFutureDropper(
                    world,
                    link,
                    (CubeDropperTileEntity)tile,
                    futureType,
                    futureCube,
                    true);
        }
    }

    /**
     * Clears the link's Future cube record only when the Past cube still matches the link and the
     * given Future cube is the recorded one. Otherwise the record is left alone.
     */
    static void clearMirroredFutureCube(
            ServerWorld world,
            Entity pastCube,
            Entity futureCube) {
        BlockPos pastDropper = TemporalCubeSynchronizer.getPastCubeDropper(pastCube);
        if (pastDropper == null)
            return;

        TimelineData data = TimelineData.get(world);
        TimelineData.CubeDropperLink link = data.getCubeDropperLinkForPast(pastDropper);
        if (link != null &&
                hasIdentity(pastCube, link) && futureCube.func_110124_au().equals(link.futureCubeUuid))
            data.rememberDropperFutureCube(link, null);
    }

    /**
     * Opens the linked Future dropper only when both its tile entity and block are cube droppers
     * and it is not already open.
     */
    private static void activateLinkedFutureDropper(
            ServerWorld world,
            CubeDropperTileEntity pastDropper,
            TimelineData.CubeDropperLink link) {
        TileEntity tile = world.func_175625_s(link.futureDropper);
        BlockState state = world.func_180495_p(link.futureDropper);
        if (!(tile instanceof CubeDropperTileEntity) ||
                !(state.func_177230_c() instanceof CubeDropperBlock))
            return;

        CubeDropperTileEntity futureDropper = (CubeDropperTileEntity)tile;
        // No DrivenFutureOpening is recorded when skipping, so no stale entry waits for a later
        // opening.
        if (futureDropper.openTicks != 0) {
            LOGGER.info("Linked Future Cube Dropper at {} is already open; native trigger skipped.",
                    link.futureDropper);
            return;
        }
        // Recorded before openDropper, so the entry already exists if that call reaches
        // onDropperOpened for the Future dropper. pastCubeUuid here is the cube the link held
        // before this Past dispense.
        DRIVEN_FUTURE_OPENINGS.put(
                futureDropper,
                new DrivenFutureOpening(link, link.pastCubeUuid));
        LOGGER.info("Triggering native Future Cube Dropper at {} from linked Past Dropper at {}.",
                link.futureDropper, pastDropper.func_174877_v());
        futureDropper.openDropper((CubeDropperBlock)state.func_177230_c());
    }

    /**
     * Takes the parked Future cube out even when it can no longer be adopted (missing, flagged, or
     * the Future tile is gone). The entry is then dropped for good.
     */
    private static void adoptPendingFutureCube(
            ServerWorld world,
            TimelineData.CubeDropperLink link,
            Entity source) {
        UUID uuid = PENDING_FUTURE_CUBES.remove(link);
        if (uuid == null)
            return;
        Entity future = world.func_217461_a(uuid);
        TileEntity tile = world.func_175625_s(link.futureDropper);
        if (future != null && !future.field_70128_L &&
                tile instanceof CubeDropperTileEntity)
            adoptFutureCube(world, (CubeDropperTileEntity)tile, link, source, future);
    }

    /**
     * Drops the previously recorded Future cube from the dropper's list, copies the identity and
     * records the new Future cube. The dropper is then rebuilt without creating a reserve.
     */
    private static void adoptFutureCube(
            ServerWorld world,
            CubeDropperTileEntity dropper,
            TimelineData.CubeDropperLink link,
            Entity source,
            Entity future) {
        if (link.futureCubeUuid != null)
            dropper.entityUUIDs.remove(link.futureCubeUuid);
        copyPastIdentity(source, future);
        TemporalCubeSynchronizer.adoptManualFutureCube(
                world,
                source,
                future,
                link.timelineKey,
                link.pastDropper,
                link.futureDropper);
        TimelineData.get(world).rememberDropperFutureCube(link, future.func_110124_au());
        EntityType<?> futureType = TemporalCubeSynchronizer.getFutureCubeType(source);
        if (futureType != null)
            prepareFutureDropper(world, link, dropper, futureType, future, false);
    }

    /**
     * False when the link has no identity, the cube has no identity tag, or the two values differ.
     */
    private static boolean hasIdentity(
            Entity pastCube,
            TimelineData.CubeDropperLink link) {
        CompoundNBT data = pastCube.getPersistentData();
        return link.pastCubeIdentity != null &&
                data.func_186855_b(PAST_CUBE_ID) &&
                link.pastCubeIdentity.equals(data.func_186857_a(PAST_CUBE_ID));
    }

    /**
     * Does nothing when the Past cube has no identity, so the Future cube keeps any tag it already
     * had.
     */
    private static void copyPastIdentity(Entity pastCube, Entity futureCube) {
        CompoundNBT sourceData = pastCube.getPersistentData();
        if (sourceData.func_186855_b(PAST_CUBE_ID)) {
            futureCube.getPersistentData().func_186854_a(
                    PAST_CUBE_ID,
                    sourceData.func_186857_a(PAST_CUBE_ID));
        }
    }

    /**
     * Returns the link's current Past cube only while it is loaded, not flagged by field_70128_L,
     * and still carries the link's identity.
     */
    private static @Nullable Entity activePastCube(
            ServerWorld world,
            TimelineData.CubeDropperLink link) {
        if (link.pastCubeUuid == null || link.pastCubeIdentity == null)
            return null;
        Entity source = world.func_217461_a(link.pastCubeUuid);
        return source == null || source.field_70128_L || !hasIdentity(source, link) ?
                null :
                source;
    }

    private static @Nullable Entity activeFutureCube(
            ServerWorld world,
            TimelineData.CubeDropperLink link,
            Entity source) {
        if (link.futureCubeUuid == null)
            return null;
        Entity future = world.func_217461_a(link.futureCubeUuid);
        if (future == null || future.field_70128_L || !hasIdentity(source, link))
            return null;
        CompoundNBT data = future.getPersistentData();
        return data.func_186855_b(PAST_CUBE_ID) &&
                link.pastCubeIdentity.equals(data.func_186857_a(PAST_CUBE_ID)) ?
                future :
                null;
    }

    /**
     * Rebuilds the dropper's UUID list as the active Future cube followed by at most one reserve
     * cube. The dropper is also set to spawn futureType.
     */
    private static void prepareFutureDropper(
            ServerWorld world,
            TimelineData.CubeDropperLink link,
            CubeDropperTileEntity dropper,
            EntityType<?> futureType,
            @Nullable Entity active,
            boolean createReserve) {
        if (futureType == null)
            return;
        dropper.setEntityNBT(futureType);

        UUID activeUuid = active != null && !active.field_70128_L ?
                active.func_110124_au() :
                null;
        UUID reserveUuid = link.futureReserveUuid;
        Entity reserve = reserveUuid == null ? null : world.func_217461_a(reserveUuid);
        // A stored reserve is dropped if it is missing, flagged, the same as the active cube, or
        // of another type. For example, if the reserve R equals the active cube F, the list
        // becomes just F and a new reserve may be created.
        if (reserveUuid != null &&
                (reserve == null ||
                        reserve.field_70128_L ||
                        reserveUuid.equals(activeUuid) ||
                        reserve.func_200600_R() != futureType)) {
            reserveUuid = null;
            TimelineData.get(world).rememberDropperReserve(link, null);
        }

        // Clearing first removes any UUIDs the native dropper had tracked, leaving only the active
        // cube and the reserve.
        dropper.entityUUIDs.clear();
        if (activeUuid != null)
            dropper.entityUUIDs.add(activeUuid);
        if (reserveUuid != null) {
            dropper.entityUUIDs.add(reserveUuid);
        } else if (createReserve) {
            // The snapshot holds only the active UUID, so the single entry addEntity adds becomes
            // the new reserve. If none or several are added, nothing is recorded.
            Set<UUID> before = new HashSet<>(dropper.entityUUIDs);
            dropper.addEntity();
            UUID created = addedUuid(dropper, before);
            if (created != null)
                TimelineData.get(world).rememberDropperReserve(link, created);
        }
        dropper.func_70296_d();
    }

    // Returns the one UUID not in before, or null when none or several were added.
    private static @Nullable UUID addedUuid(
            CubeDropperTileEntity dropper,
            Set<UUID> before) {
        // For example, with before {A, B}: a list {A, B, C} gives C, {A, B, C, D} gives null, and
        // {A} gives null.
        UUID result = null;
        for (UUID uuid : dropper.entityUUIDs) {
            if (before.contains(uuid))
                continue;
            if (result != null)
                return null;
            result = uuid;
        }
        return result;
    }

    /**
     * Returns the multiblock's main position for a cube-dropper block, or null for any other
     * block.
     */
    public static @Nullable BlockPos getDropperMain(ServerWorld world, BlockPos clicked) {
        BlockState state = world.func_180495_p(clicked);
        return isCubeDropper(state) && state.func_177230_c() instanceof MultiBlock ?
                ((MultiBlock)state.func_177230_c()).getMainPosition(state, clicked) :
                null;
    }

    /**
     * Matched by registry namespace and path, so only these two block ids count as cube droppers.
     */
    public static boolean isCubeDropper(BlockState state) {
        ResourceLocation id = state.func_177230_c().getRegistryName();
        return id != null &&
                (("bridazo".equals(id.func_110624_b()) &&
                        "cube_dropper".equals(id.func_110623_a())) ||
                        ("portalmodexpanded".equals(id.func_110624_b()) &&
                                "arbored_cube_dropper".equals(id.func_110623_a())));
    }

    private static void message(
            ServerPlayerEntity player,
            String text,
            TextFormatting colour) {
        player.func_146105_b(
                new StringTextComponent(text).func_240699_a_(colour),
                true);
    }

    /**
     * A player's pending Past choice, held until the Future dropper in the same timeline is
     * clicked.
     */
    private static final class Selection {
        private final BlockPos pastDropper;
        private final String timelineKey;

        private Selection(
                BlockPos pastDropper, String timelineKey) {
            this.pastDropper = pastDropper;
            this.timelineKey = timelineKey;
        }
    }

    /**
     * One opening of a linked dropper. beforeAdd stays null until onDropperClosing fills it, and
     * the dispense handler needs it to be set.
     */
    private static final class Activation {
        private final TimelineData.CubeDropperLink link;
        private final TimelinePeriod period;
        private final @Nullable UUID previousPastCube;
        private @Nullable Set<UUID> beforeAdd;

        private Activation(
                TimelineData.CubeDropperLink link,
                TimelinePeriod period,
                @Nullable UUID previousPastCube) {
            this.link = link;
            this.period = period;
            this.previousPastCube = previousPastCube;
        }

        /**
         * True when the active Past cube is still the one that existed before the driven opening.
         * For example, previousPastCube P1 with current P1 gives true, and with current P2 gives
         * false.
         */
        private boolean waitsForNewPastCube(Entity currentPastCube) {
            return previousPastCube != null &&
                    previousPastCube.equals(currentPastCube.func_110124_au());
        }
    }

    /**
     * Records that a Past opening triggered this Future opening, with the Past cube UUID the link
     * held at that moment.
     */
    private static final class DrivenFutureOpening {
        private final TimelineData.CubeDropperLink link;
        private final @Nullable UUID previousPastCube;

        private DrivenFutureOpening(
                TimelineData.CubeDropperLink link,
                @Nullable UUID previousPastCube) {
            this.link = link;
            this.previousPastCube = previousPastCube;
        }
    }
}
