/*
 * Ages the Future copy of a linked Past/Future area, and can also restore that copy on request. A
 * player first picks a link with rememberTarget. apply or refresh then finds that link again,
 * rebuilds the Future copy through TimelineLinkService and converts door hardware from the Past
 * area. After that it rewrites Future blocks with deterministic per-position rolls, whose strength
 * follows the player's decay level. Player preferences sit in a thread-local only for the length
 * of one apply, so the palette helpers can check enabled blocks without passing them along. undo
 * rebuilds the copy and clears the applied flag.
 */
package net.bridazo.reloaded.autodecay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.state.Property;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.common.blocks.MultiBlock;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.timeline.TimelineData;
import net.bridazo.reloaded.timeline.TimelineLinkService;
import net.bridazo.reloaded.timeline.TimelineSynchronizer;

/**
 * Static utility with no instances; every entry point takes the acting player, and all state
 * between calls lives in the player's persistent data and in AutoDecayData.
 */
public final class AutoDecayService {
    /**
     * Upper bound on how many cells connectedPanel groups into one panel, so one roll never
     * restyles a whole wall.
     */
    private static final int MAX_PANEL_PARTS = 4;
    /**
     * Keys in the player's persistent data under which rememberTarget stores the four corner longs
     * that selectedLink later matches against the world's links.
     */
    private static final String TARGET_PAST_MIN = "portalmodreloaded:auto_decay_past_min";
    private static final String TARGET_PAST_MAX = "portalmodreloaded:auto_decay_past_max";
    private static final String TARGET_FUTURE_MIN = "portalmodreloaded:auto_decay_future_min";
    private static final String TARGET_FUTURE_MAX = "portalmodreloaded:auto_decay_future_max";
    /**
     * Holds the acting player's preferences only between set and remove in apply; blockState and
     * addVines read it because they do not take preferences as a parameter.
     */
    private static final ThreadLocal<CompoundNBT> ACTIVE_PREFERENCES = new ThreadLocal<>();

    /**
     * Ages the selected Future using the current design version, so repeating it gives the same
     * rolls.
     */
    public static void apply(ServerPlayerEntity player) {
        apply(player, false);
    }

    /**
     * Same as apply, but first asks AutoDecayData for a new design for this link, which changes
     * the seed behind every roll.
     */
    public static void refresh(ServerPlayerEntity player) {
        apply(player, true);
    }

    /**
     * Order matters: the design refresh happens before designVersion is read, the rebuild happens
     * before any aging, and hardware conversion runs before the block aging passes.
     */
    private static void apply(ServerPlayerEntity player, boolean refreshDesign) {
        ServerWorld world = player.func_71121_q();
        // A null link means no target was remembered or the remembered corners no longer match any
        // link; the player is told and nothing is changed.
        TimelineData.TimelineLink link = selectedLink(player, world);
        if (link == null) {
            status(player, "Select a linked Future anchor before applying Auto Decay.", TextFormatting.RED);
            return;
        }

        AutoDecayData decayData = AutoDecayData.get(world);
        if (refreshDesign) {
            decayData.refreshDesign(link.stableKey());
        }
        // Feeds seededSalt in every roll; when the version changes, each salt changes, so the
        // whole layout of decay moves while staying reproducible for that version.
        int designSeed = decayData.designVersion(link.stableKey());
        // Runs before the aging passes, so they operate on the area as this rebuild leaves it.
        TimelineLinkService.rebuildFutureCopy(world, link);
        // The same tag is both passed explicitly and published through ACTIVE_PREFERENCES, so
        // checks made deep inside palette helpers agree with the ones made here.
        CompoundNBT preferences = player.getPersistentData();
        String level = AutoDecayConfig.level(preferences);
        int changed = 0;
        // Set just before the passes and cleared in finally, so a thrown exception cannot leave
        // one player's preferences visible to a later call on this thread.
        ACTIVE_PREFERENCES.set(preferences);
        try {
            changed = convertPuzzleHardware(world, link, preferences);
            changed += ageFuture(world, link, level, preferences, designSeed);
        } finally {
            ACTIVE_PREFERENCES.remove();
        }
        // Marked applied even when zero blocks changed; the reported count sums hardware
        // conversions and every aging pass.
        decayData.setApplied(link.stableKey(), true);
        status(player, (refreshDesign ? "Auto Decay design refreshed: " : "Auto Decay applied to Future: ") + changed + " blocks updated.", TextFormatting.GREEN);
    }

    /**
     * Restore path: the same link lookup as apply, then a rebuild with no aging afterwards.
     */
    public static void undo(ServerPlayerEntity player) {
        ServerWorld world = player.func_71121_q();
        TimelineData.TimelineLink link = selectedLink(player, world);
        if (link == null) {
            status(player, "Select a linked Future anchor before restoring it.", TextFormatting.RED);
            return;
        }

        TimelineLinkService.rebuildFutureCopy(world, link);
        // Clears the applied flag so AutoDecayData reflects that this Future is undecayed.
        AutoDecayData.get(world).setApplied(link.stableKey(), false);
        status(player, "Future timeline restored from its Past blueprint.", TextFormatting.YELLOW);
    }

    /**
     * Walks every Future position once, choosing per block among a fixed replacement, a
     * whole-panel restyle, a generic aged variant or nothing, then runs the level-specific extra
     * passes over the result.
     */
    private static int ageFuture(ServerWorld world, TimelineData.TimelineLink link, String level, CompoundNBT preferences, int designSeed) {
        // Any level other than Heavy or Medium falls to the lowest coverage, 0.34.
        float materialChance = coverageFor(level);
        // Separate sets of longs from func_218275_a for each panel material, so a cell already
        // grouped into a panel (aged or not) is not rolled again when the loop reaches it.
        Set<Long> handledLunecast = new HashSet<>();
        Set<Long> handledBlackplate = new HashSet<>();
        int changed = 0;
        for (int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); x++) {
            for (int y = link.futureMin.func_177956_o(); y <= link.futureMax.func_177956_o(); y++) {
                for (int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState current = world.func_180495_p(pos);
                    ResourceLocation currentId = current.func_177230_c().getRegistryName();
                    // A block without a registry name passes this check; it is rejected later by
                    // the other tests, which all need an id.
                    if (currentId != null && !AutoDecayConfig.isBlockEnabled(preferences, currentId)) {
                        continue;
                    }

                    // Fixed replacements bypass the coverage roll and also run before the
                    // protected, MultiBlock and tile-entity checks below.
                    BlockState fixed = fixedDecayVariant(current, preferences);
                    if (fixed != null) {
                        world.func_180501_a(pos, fixed, 3);
                        changed++;
                        continue;
                    }

                    // Protected timeline blocks, multi-block parts and tile-entity blocks are
                    // never aged by the generic or panel paths.
                    if (isProtected(current) || current.func_177230_c() instanceof MultiBlock || current.hasTileEntity()) {
                        continue;
                    }

                    // A clean lunecast cell either ages its whole panel or, when the roll fails,
                    // marks the panel as handled, so the other cells never get their own chance to
                    // age.
                    if (isCleanLunecast(current)) {
                        if (!handledLunecast.contains(pos.func_218275_a())) {
                            // Salt 7 is the panel's coverage roll, taken at the first cell the
                            // loop reaches, which is the one with the lowest x, then y, then z.
                            if (chance(link, pos, seededSalt(designSeed, 7)) < materialChance) {
                                changed += ageLunecastPanel(world, link, pos, current, handledLunecast, designSeed);
                            } else {
                                markConnectedPanel(world, link, pos, current.func_177230_c(), handledLunecast);
                            }
                        }
                        continue;
                    }

                    if (isCleanBlackplate(current)) {
                        if (!handledBlackplate.contains(pos.func_218275_a())) {
                            if (chance(link, pos, seededSalt(designSeed, 8)) < materialChance) {
                                changed += ageBlackplatePanel(world, link, pos, current, handledBlackplate, designSeed);
                            } else {
                                markConnectedPanel(world, link, pos, current.func_177230_c(), handledBlackplate);
                            }
                        }
                        continue;
                    }

                    // Salt 0 decides whether this block ages at all, and salt 1 picks which
                    // variant, so a block's coverage and its look come from different rolls.
                    if (current.func_196958_f() || chance(link, pos, seededSalt(designSeed, 0)) >= materialChance) {
                        continue;
                    }

                    BlockState aged = agedVariant(current, chance(link, pos, seededSalt(designSeed, 1)), preferences);
                    // agedVariant returns null for ids it has no mapping for, and such blocks are
                    // left as they are.
                    if (aged != null && aged != current) {
                        world.func_180501_a(pos, aged, 2);
                        changed++;
                    }
                }
            }
        }
        // Vines are added at every level; Medium adds frame wear, and Heavy adds structural damage
        // followed by debris, each pass seeing what the earlier passes wrote.
        changed += addVines(world, link, level, designSeed);
        if ("Medium".equals(level)) {
            changed += addMediumFrameWear(world, link, preferences, designSeed);
        } else if ("Heavy".equals(level)) {
            changed += addHeavyStructuralDamage(world, link, preferences, designSeed);
            changed += addHeavyDebris(world, link, designSeed);
        }
        return changed;
    }

    /** Panels stay as a unit; the chosen material appears on every cell in that panel. */
    private static int ageLunecastPanel(ServerWorld world, TimelineData.TimelineLink link, BlockPos start, BlockState source, Set<Long> handled, int designSeed) {
        // One material roll (salt 9, at the start cell) is shared by all parts, but each part
        // keeps its own shape properties via copySharedProperties against its own current state.
        List<BlockPos> parts = connectedPanel(world, link, start, source.func_177230_c(), handled);
        BlockState target = overgrownLunecastVariant(source, chance(link, start, seededSalt(designSeed, 9)));
        // A null target means no lunecast palette block is enabled or registered; the parts are
        // still marked handled, so they stay clean for this pass.
        if (target == null) {
            return 0;
        }
        int changed = 0;
        for (BlockPos part : parts) {
            BlockState current = world.func_180495_p(part);
            world.func_180501_a(part, copySharedProperties(current, target), 2);
            changed++;
        }
        return changed;
    }

    /** Blackplate panels are selected with adjacent same-material cells but never above four blocks. */
    private static int ageBlackplatePanel(ServerWorld world, TimelineData.TimelineLink link, BlockPos start, BlockState source, Set<Long> handled, int designSeed) {
        // The material pool is wider when the panel is one cell, because the standalone dirty,
        // vintage, eroded and fractured blocks are then allowed.
        List<BlockPos> parts = connectedPanel(world, link, start, source.func_177230_c(), handled);
        BlockState target = overgrownBlackplateVariant(source, "blackplate", blackplateVariation(link, start, designSeed), parts.size() == 1);
        if (target == null) {
            return 0;
        }
        int changed = 0;
        for (BlockPos part : parts) {
            BlockState current = world.func_180495_p(part);
            world.func_180501_a(part, copySharedProperties(current, target), 2);
            changed++;
        }
        return changed;
    }

    /**
     * Runs the same flood fill only for its side effect on handled, so a panel that lost its roll
     * is skipped as a unit.
     */
    private static void markConnectedPanel(ServerWorld world, TimelineData.TimelineLink link, BlockPos start, Block block, Set<Long> handled) {
        connectedPanel(world, link, start, block, handled);
    }

    /**
     * Finds same-kind, same-surface cells as one decorative panel, capped at
     * MAX_PANEL_PARTS cells.
     */
    private static List<BlockPos> connectedPanel(ServerWorld world, TimelineData.TimelineLink link, BlockPos start, Block block, Set<Long> handled) {
        // Breadth-first from start, comparing every cell with the start's state for layer. Cells
        // reached after four parts are collected are skipped before handled.add, so they stay
        // unmarked and get their own roll later. In a 3x3 lunecast wall, for example, four cells
        // form this panel and the other five are rolled separately.
        List<BlockPos> parts = new ArrayList<>();
        Deque<BlockPos> pending = new ArrayDeque<>();
        BlockState startState = world.func_180495_p(start);
        pending.add(start);
        while (!pending.isEmpty()) {
            BlockPos current = pending.removeFirst();
            // handled.add at dequeue time also drops duplicates, since a cell can be queued from
            // two neighbours before it is processed.
            if (parts.size() >= MAX_PANEL_PARTS || !link.containsFuture(current) || !handled.add(current.func_218275_a())) {
                continue;
            }
            BlockState currentState = world.func_180495_p(current);
            if (currentState.func_177230_c() != block || !samePanelLayer(startState, currentState)) {
                continue;
            }
            parts.add(current);
            for (Direction direction : Direction.values()) {
                BlockPos adjacent = current.func_177972_a(direction);
                if (!link.containsFuture(adjacent) || handled.contains(adjacent.func_218275_a())) {
                    continue;
                }
                if (world.func_180495_p(adjacent).func_177230_c() == block
                        && samePanelLayer(startState, world.func_180495_p(adjacent))) {
                    pending.addLast(adjacent);
                }
            }
        }
        return parts;
    }

    /** Prevent a wall from continuing onto the ceiling or floor just because the textures are equal. */
    private static boolean samePanelLayer(BlockState first, BlockState second) {
        // Axis values are compared only when both states have an axis property. Separately, both
        // must agree on whether their state value begins with floor_, so a floor_ cell and a
        // wall-style cell never join.
        String firstAxis = propertyText(first, "axis");
        String secondAxis = propertyText(second, "axis");
        if (firstAxis != null && secondAxis != null && !firstAxis.equals(secondAxis)) {
            return false;
        }
        String firstState = propertyText(first, "state");
        String secondState = propertyText(second, "state");
        boolean firstFloor = firstState != null && firstState.startsWith("floor_");
        boolean secondFloor = secondState != null && secondState.startsWith("floor_");
        return firstFloor == secondFloor;
    }

    /**
     * Returns the first property named propertyName as text, or null when the state has no such
     * property, which samePanelLayer treats as not conflicting.
     */
    @Nullable
    private static String propertyText(BlockState state, String propertyName) {
        for (Property<?> property : state.func_235904_r_()) {
            if (propertyName.equals(property.func_177701_a())) {
                return String.valueOf(state.func_177229_b(property));
            }
        }
        return null;
    }

    /**
     * Matches only the plain bridazo lunecast block; already-aged variants have other paths and so
     * are not regrouped as clean panels.
     */
    private static boolean isCleanLunecast(BlockState state) {
        ResourceLocation id = state.func_177230_c().getRegistryName();
        return id != null && "bridazo".equals(id.func_110624_b()) && "lunecast".equals(id.func_110623_a());
    }

    private static boolean isCleanBlackplate(BlockState state) {
        ResourceLocation id = state.func_177230_c().getRegistryName();
        return id != null && "bridazo".equals(id.func_110624_b()) && "blackplate".equals(id.func_110623_a());
    }

    /**
     * Repeated entries weight the draw. With every block present the pool has 9 entries: vintage
     * at indices 0 and 1, dirty_lunecast at 2 and 3, dirty_lunecast_2 at 4 and 5, then eroded,
     * fractured and arbored. A variation of 0.3 gives index 2, which is dirty_lunecast. Blocks
     * that are disabled or missing shrink the pool and shift the indices.
     */
    @Nullable
    private static BlockState overgrownLunecastVariant(BlockState source, float variation) {
        List<BlockState> pool = new ArrayList<>();
        addPaletteBlock(pool, "bridazo", "vintage_lunecast");
        addPaletteBlock(pool, "bridazo", "vintage_lunecast");
        addPaletteBlock(pool, "portalmodexpanded", "dirty_lunecast");
        addPaletteBlock(pool, "portalmodexpanded", "dirty_lunecast");
        addPaletteBlock(pool, "portalmodexpanded", "dirty_lunecast_2");
        addPaletteBlock(pool, "portalmodexpanded", "dirty_lunecast_2");
        addPaletteBlock(pool, "bridazo", "eroded_lunecast");
        addPaletteBlock(pool, "bridazo", "fractured_lunecast");
        addPaletteBlock(pool, "bridazo", "arbored_lunecast");
        if (pool.isEmpty()) {
            return null;
        }
        // Keep the clean panel's shape, facing, state, and axis while changing only the material.
        return copySharedProperties(source, choose(pool, variation));
    }

    @Nullable
    private static BlockState overgrownBlackplateVariant(BlockState source, String sourcePath, float variation, boolean allowStandaloneMaterials) {
        // The shape suffix is whatever follows blackplate. blackplate_platform gives _platform, so
        // the candidates become arbored_blackplate_platform_1 to _9, and plain blackplate gives an
        // empty suffix.
        String shape = sourcePath.startsWith("blackplate") ? sourcePath.substring("blackplate".length()) : "";
        List<BlockState> pool = new ArrayList<>();
        for (int variant = 1; variant <= 9; variant++) {
            addPaletteBlock(pool, "portalmodexpanded", "arbored_blackplate" + shape + "_" + variant);
        }
        // Standalone materials are added only for shapeless single-cell panels; slabs, stairs and
        // platforms stay within arbored shape variants.
        if (shape.isEmpty() && allowStandaloneMaterials) {
            // Single-block panels may also become dirty, vintage, eroded or fractured blackplate.
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate_1");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate_1");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate_2");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate_2");
            addPaletteBlock(pool, "portalmodexpanded", "dirty_blackplate_3");
            addPaletteBlock(pool, "portalmodexpanded", "dark_vintage_blackplate");
            addPaletteBlock(pool, "portalmodexpanded", "light_vintage_blackplate");
            addPaletteBlock(pool, "bridazo", "eroded_blackplate");
            addPaletteBlock(pool, "bridazo", "fractured_blackplate");
            addPaletteBlock(pool, "bridazo", "arbored_blackplate");
        }
        // Fallback when none of the numbered arbored variants exists: bridazo arbored_ and
        // vintage_ versions of the source path.
        if (pool.isEmpty()) {
            addPaletteBlock(pool, "bridazo", "arbored_" + sourcePath);
            addPaletteBlock(pool, "bridazo", "vintage_" + sourcePath);
        }
        if (pool.isEmpty()) {
            return null;
        }
        return copySharedProperties(source, choose(pool, variation));
    }
    /**
     * Converts doors in the Past area into their arbored counterparts at the mapped Future
     * positions, including every part of multi-block doors.
     */
    private static int convertPuzzleHardware(ServerWorld world, TimelineData.TimelineLink link, CompoundNBT preferences) {
        // Walks the Past area rather than the Future, because door hardware is identified on the
        // Past side and written to mapPastToFuture positions. Single blocks convert directly;
        // multi-block doors are converted once, through their main position.
        Set<Long> convertedMains = new HashSet<>();
        int changed = 0;
        for (int x = link.pastMin.func_177958_n(); x <= link.pastMax.func_177958_n(); x++) {
            for (int y = link.pastMin.func_177956_o(); y <= link.pastMax.func_177956_o(); y++) {
                for (int z = link.pastMin.func_177952_p(); z <= link.pastMax.func_177952_p(); z++) {
                    BlockPos sourcePos = new BlockPos(x, y, z);
                    BlockState source = world.func_180495_p(sourcePos);
                    Block targetBlock = arboredHardware(source, preferences);
                    if (targetBlock == null) {
                        continue;
                    }
                    if (source.func_177230_c() instanceof MultiBlock) {
                        MultiBlock sourceStructure = (MultiBlock) source.func_177230_c();
                        BlockPos sourceMain = sourceStructure.getMainPosition(source, sourcePos);
                        // convertedMains holds each door's main position, so a door met through
                        // any of its parts is converted only once.
                        if (convertedMains.add(sourceMain.func_218275_a())) {
                            changed += convertHardwareMultiBlock(world, link, sourceStructure, sourceMain, targetBlock);
                        }
                    } else {
                        BlockPos future = link.mapPastToFuture(sourcePos);
                        BlockState replacement = copySharedProperties(source, targetBlock.func_176223_P());
                        world.func_180501_a(future, replacement, 3);
                        copyCompatibleTileData(world, sourcePos, future, source);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Converts every part of one multi-block door, places all blocks first and copies tile data
     * only afterwards, then asks the new main block to update its neighbours.
     */
    private static int convertHardwareMultiBlock(ServerWorld world, TimelineData.TimelineLink link, MultiBlock sourceStructure, BlockPos sourceMain, Block targetBlock) {
        BlockState mainState = world.func_180495_p(sourceMain);
        List<BlockPos> sourceParts = new ArrayList<>(sourceStructure.getAllPositions(mainState, sourceMain));
        // The main position is forced into the list, even if getAllPositions omits it, and then
        // moved to index 0 so it is placed first.
        if (!sourceParts.contains(sourceMain)) {
            sourceParts.add(sourceMain);
        }
        sourceParts.remove(sourceMain);
        sourceParts.add(0, sourceMain);

        int changed = 0;
        List<BlockPos> copiedParts = new ArrayList<>();
        for (BlockPos sourcePart : sourceParts) {
            // Parts that fall outside the Past area, or that are protected at either end, are
            // skipped, so a door may be converted only partly.
            if (!link.containsPast(sourcePart)) {
                continue;
            }
            BlockPos futurePart = link.mapPastToFuture(sourcePart);
            BlockState sourceState = world.func_180495_p(sourcePart);
            if (isProtected(sourceState) || isProtected(world.func_180495_p(futurePart))) {
                continue;
            }
            world.func_180501_a(futurePart, copySharedProperties(sourceState, targetBlock.func_176223_P()), 18);
            copiedParts.add(sourcePart);
            changed++;
        }

        // A second loop, so tile data is loaded only after every part of the door has been placed.
        for (BlockPos sourcePart : copiedParts) {
            copyCompatibleTileData(world, sourcePart, link.mapPastToFuture(sourcePart), world.func_180495_p(sourcePart));
        }
        // Neighbour updates run only when the block now at the future main position is itself a
        // MultiBlock.
        BlockPos futureMain = link.mapPastToFuture(sourceMain);
        BlockState futureMainState = world.func_180495_p(futureMain);
        if (futureMainState.func_177230_c() instanceof MultiBlock) {
            ((MultiBlock) futureMainState.func_177230_c()).updateAllNeighbors(world, futureMain, futureMainState);
        }
        return changed;
    }

    /**
     * Maps the two bridazo door ids to their portalmodexpanded arbored replacements. Both the
     * source and the replacement must be enabled in preferences, and a replacement that is missing
     * or equal to Blocks.field_150350_a gives null.
     */
    @Nullable
    private static Block arboredHardware(BlockState source, CompoundNBT preferences) {
        ResourceLocation id = source.func_177230_c().getRegistryName();
        if (id == null || !"bridazo".equals(id.func_110624_b()) || !AutoDecayConfig.isBlockEnabled(preferences, id)) {
            return null;
        }
        String target;
        switch (id.func_110623_a()) {
            case "chamber_door": target = "arbored_chamber_door"; break;
            case "push_door": target = "arbored_chamber_door_p1"; break;
            default: return null;
        }
        Block replacement = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("portalmodexpanded", target));
        ResourceLocation replacementId = replacement == null || replacement == Blocks.field_150350_a ? null : replacement.getRegistryName();
        return replacementId != null && AutoDecayConfig.isBlockEnabled(preferences, replacementId)
                ? replacement : null;
    }

    /**
     * Needs tile entities at both positions and TimelineSynchronizer's approval for the source
     * state. The data is built by tileDataForFuture for the future position before it is loaded
     * into the target.
     */
    private static void copyCompatibleTileData(ServerWorld world, BlockPos sourcePos, BlockPos futurePos, BlockState sourceState) {
        TileEntity sourceTile = world.func_175625_s(sourcePos);
        TileEntity targetTile = world.func_175625_s(futurePos);
        if (sourceTile == null || targetTile == null || !TimelineSynchronizer.shouldCopyTileData(sourceState)) {
            return;
        }
        try {
            BlockState targetState = world.func_180495_p(futurePos);
            targetTile.func_230337_a_(targetState, TimelineSynchronizer.tileDataForFuture(sourceTile, futurePos));
            targetTile.func_70296_d();
            world.func_184138_a(futurePos, targetState, targetState, 3);
        } catch (RuntimeException ignored) {
            // Tile data that fails to load is left as it was.
        }
    }

    /** Fixed replacements that apply regardless of the coverage roll. */
    @Nullable
    private static BlockState fixedDecayVariant(BlockState source, CompoundNBT preferences) {
        // Only registry ids accepted by isEnabledDecaySource qualify; a replacement block that is
        // unavailable yields null, so the block falls through to the other paths in ageFuture.
        ResourceLocation id = source.func_177230_c().getRegistryName();
        if (id == null || !isEnabledDecaySource(id, preferences)) {
            return null;
        }
        String path = id.func_110623_a();
        if ("bridazo".equals(id.func_110624_b()) && "platform_beam".equals(path)) {
            BlockState rusty = blockState("bridazo", "rusty_platform_beam");
            return rusty == null ? null : copySharedProperties(source, rusty);
        }
        // Plain safety_window and any path ending in _safety_window use the first of the four
        // candidate damaged blocks that is enabled and registered.
        if ("apertureprops".equals(id.func_110624_b()) && ("safety_window".equals(path) || path.endsWith("_safety_window"))) {
            BlockState damaged = firstAvailableBlockState("apertureprops",
                    "damaged_safety_window", "safety_window_damaged", "damaged_window", "broken_safety_window");
            return damaged == null ? null : copySharedProperties(source, damaged);
        }
        return null;
    }

    /**
     * Maps clean or partly aged shaped blocks to an overgrown variant chosen by variation; every
     * id it does not list yields null.
     */
    @Nullable
    private static BlockState agedVariant(BlockState source, float variation, CompoundNBT preferences) {
        ResourceLocation id = source.func_177230_c().getRegistryName();
        if (id == null || !isEnabledDecaySource(id, preferences)) {
            return null;
        }
        String path = id.func_110623_a();
        if ("bridazo".equals(id.func_110624_b())) {
            // Platform prefixes are tested before slab and stairs, and platform variants always
            // use the fixed source path rather than the full id path.
            if (path.startsWith("blackplate_platform")) {
                return overgrownBlackplateVariant(source, "blackplate_platform", variation, false);
            }
            if (path.startsWith("lunecast_platform")) {
                return overgrownLunecastShapeVariant(source, "lunecast_platform", variation);
            }
            if (path.startsWith("blackplate_slab") || path.startsWith("blackplate_stairs")) {
                return overgrownBlackplateVariant(source, path, variation, false);
            }
            if (path.startsWith("lunecast_slab") || path.startsWith("lunecast_stairs")) {
                return overgrownLunecastShapeVariant(source, path, variation);
            }
        }
        if ("apertureprops".equals(id.func_110624_b())) {
            if ("blackplate_tiles".equals(path) || "arbored_blackplate_tiles".equals(path)) {
                return chooseExistingVariant(source, variation, "apertureprops",
                        "arbored_blackplate_tiles", "eroded_blackplate_tiles",
                        "fractured_blackplate_tiles", "vintage_blackplate_tiles");
            }
            if ("lunecast_tiles".equals(path) || "arbored_lunecast_tiles".equals(path)) {
                return chooseExistingVariant(source, variation, "apertureprops",
                        "arbored_lunecast_tiles", "eroded_lunecast_tiles", "fractured_lunecast_tiles");
            }
        }
        return null;
    }

    /**
     * Silently skips blocks that are disabled or unregistered, which is how every palette shrinks
     * to what is available.
     */
    private static void addPaletteBlock(List<BlockState> palette, String namespace, String path) {
        BlockState state = blockState(namespace, path);
        if (state != null) {
            palette.add(state);
        }
    }

    /**
     * Builds vintage_ and arbored_ versions of the same shaped path, for example lunecast_slab
     * gives vintage_lunecast_slab and arbored_lunecast_slab.
     */
    @Nullable
    private static BlockState overgrownLunecastShapeVariant(BlockState source, String path, float variation) {
        List<BlockState> pool = new ArrayList<>();
        addPaletteBlock(pool, "bridazo", "vintage_" + path);
        addPaletteBlock(pool, "bridazo", "arbored_" + path);
        if (pool.isEmpty()) {
            return null;
        }
        return copySharedProperties(source, choose(pool, variation));
    }

    /**
     * The candidates are ordered, so the same variation picks the same index only while the same
     * set of blocks is available.
     */
    @Nullable
    private static BlockState chooseExistingVariant(BlockState source, float variation, String namespace, String... paths) {
        List<BlockState> pool = new ArrayList<>();
        for (String path : paths) {
            addPaletteBlock(pool, namespace, path);
        }
        return pool.isEmpty() ? null : copySharedProperties(source, choose(pool, variation));
    }

    /**
     * Scales variation to an index and clamps it, because chance can return exactly 1.0. With 9
     * entries, 0.5 gives index 4, and 1.0 gives 9, clamped to 8.
     */
    private static BlockState choose(List<BlockState> pool, float variation) {
        return pool.get(Math.min(pool.size() - 1, (int) (variation * pool.size())));
    }

    /**
     * Salt 29 is kept apart from the coverage salt 8, so a panel's material does not follow from
     * whether it passed coverage.
     */
    private static float blackplateVariation(TimelineData.TimelineLink link, BlockPos pos, int designSeed) {
        return chance(link, pos, seededSalt(designSeed, 29));
    }

    /**
     * Chance threshold per block or panel: Heavy 0.82, Medium 0.64, anything else 0.34.
     */
    private static float coverageFor(String level) {
        return "Heavy".equals(level) ? 0.82F : ("Medium".equals(level) ? 0.64F : 0.34F);
    }

    /**
     * Blocks from bridazo and portalmodexpanded are always eligible. Three other namespaces
     * depend on player toggles, and any other namespace never is.
     */
    private static boolean isEnabledDecaySource(ResourceLocation id, CompoundNBT preferences) {
        // The three toggled namespaces each map to their own AutoDecayConfig switch.
        String namespace = id.func_110624_b();
        if ("bridazo".equals(namespace) || "portalmodexpanded".equals(namespace)) {
            return true;
        }
        if ("apertureprops".equals(namespace)) {
            return AutoDecayConfig.useApertureProps(preferences);
        }
        if ("portalmodadditions".equals(namespace)) {
            return AutoDecayConfig.useBridaZoAdditions(preferences);
        }
        return "portalmodbetterstuff".equals(namespace) && AutoDecayConfig.useBridaZoExtras(preferences);
    }

    /**
     * Places one-sided vines in positions that pass func_196958_f; the whole pass is skipped when
     * minecraft:vine is disabled in the active preferences.
     */
    private static int addVines(ServerWorld world, TimelineData.TimelineLink link, String level, int designSeed) {
        if (!AutoDecayConfig.isBlockEnabled(ACTIVE_PREFERENCES.get(), new ResourceLocation("minecraft", "vine"))) {
            return 0;
        }
        // For example, at Medium about 6.5% of qualifying positions draw a vine, subject to having
        // a supporting side.
        float density = "Heavy".equals(level) ? 0.095F : ("Medium".equals(level) ? 0.065F : 0.03F);
        int changed = 0;
        for (int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); x++) {
            // The loop starts one row above the Future minimum, so the bottom row never gets
            // vines.
            for (int y = link.futureMin.func_177956_o() + 1; y <= link.futureMax.func_177956_o(); y++) {
                for (int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!world.func_180495_p(pos).func_196958_f() || chance(link, pos, seededSalt(designSeed, 41)) >= density) {
                        continue;
                    }
                    BlockState vine = vineState(world, pos);
                    if (vine != null) {
                        world.func_180501_a(pos, vine, 2);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Uses the first horizontal neighbour that passes func_200132_m and sets the matching side
     * property to true; it returns null when no side qualifies, so that position gets no vine.
     */
    @Nullable
    private static BlockState vineState(ServerWorld world, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!world.func_180495_p(pos.func_177972_a(direction)).func_200132_m()) {
                continue;
            }
            return withProperty(Blocks.field_150395_bd.func_176223_P(), vineSideName(direction), Boolean.TRUE);
        }
        return null;
    }

    /**
     * Only horizontal directions arrive from vineState, so the north default is never used there.
     */
    private static String vineSideName(Direction direction) {
        switch (direction) {
            case NORTH: return "north";
            case EAST: return "east";
            case SOUTH: return "south";
            case WEST: return "west";
            default: return "north";
        }
    }

    /**
     * One roll (salt 47) picks the kind of damage: below 0.065 the block becomes fractured, from
     * 0.065 up to 0.165 it may become an exposed frame, and above that it is untouched. A roll of
     * 0.1, for example, takes the frame branch.
     */
    private static int addHeavyStructuralDamage(ServerWorld world, TimelineData.TimelineLink link, CompoundNBT preferences, int designSeed) {
        int changed = 0;
        for (int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); x++) {
            for (int y = link.futureMin.func_177956_o(); y <= link.futureMax.func_177956_o(); y++) {
                for (int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState current = world.func_180495_p(pos);
                    float damageRoll = chance(link, pos, seededSalt(designSeed, 47));
                    if (!isDamageableSurface(current) || current.hasTileEntity() || damageRoll >= 0.165F) {
                        continue;
                    }
                    if (damageRoll < 0.065F) {
                        BlockState fractured = fracturedVariant(current);
                        if (fractured != null) {
                            world.func_180501_a(pos, fractured, 2);
                            changed++;
                        }
                    } else if (!world.func_180495_p(pos.func_177984_a()).func_196958_f() && !world.func_180495_p(pos.func_177977_b()).func_196958_f()) {
                        // A frame is placed only when the blocks above and below both fail
                        // func_196958_f, so gaps appear inside walls and not on top or bottom
                        // edges.
                        BlockState gap = heavyGapState(world, pos, chance(link, pos, seededSalt(designSeed, 48)), preferences);
                        if (gap != null) {
                            world.func_180501_a(pos, gap, 2);
                            changed++;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * A lighter version of the Heavy frame branch: about 1.8% of damageable surfaces (salt 49)
     * that have blocks above and below get a frame, with the frame chosen by salt 50.
     */
    private static int addMediumFrameWear(ServerWorld world, TimelineData.TimelineLink link, CompoundNBT preferences, int designSeed) {
        int changed = 0;
        for (int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); x++) {
            for (int y = link.futureMin.func_177956_o(); y <= link.futureMax.func_177956_o(); y++) {
                for (int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState current = world.func_180495_p(pos);
                    if (!isDamageableSurface(current) || current.hasTileEntity() || chance(link, pos, seededSalt(designSeed, 49)) >= 0.018F) {
                        continue;
                    }
                    if (world.func_180495_p(pos.func_177984_a()).func_196958_f() || world.func_180495_p(pos.func_177977_b()).func_196958_f()) {
                        continue;
                    }
                    BlockState exposed = heavyGapState(world, pos, chance(link, pos, seededSalt(designSeed, 50)), preferences);
                    if (exposed != null) {
                        world.func_180501_a(pos, exposed, 2);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Only bridazo, portalmodexpanded and apertureprops blocks whose path contains blackplate,
     * lunecast or tile count; blocks that pass func_196958_f, protected blocks and MultiBlock
     * parts never do.
     */
    private static boolean isDamageableSurface(BlockState state) {
        if (state.func_196958_f() || isProtected(state) || state.func_177230_c() instanceof MultiBlock) {
            return false;
        }
        ResourceLocation id = state.func_177230_c().getRegistryName();
        if (id == null) {
            return false;
        }
        String path = id.func_110623_a();
        return ("bridazo".equals(id.func_110624_b()) || "portalmodexpanded".equals(id.func_110624_b()) || "apertureprops".equals(id.func_110624_b()))
                && (path.contains("blackplate") || path.contains("lunecast") || path.contains("tile"));
    }

    /**
     * The variation passed is fixed at 0.0 because each pool holds a single candidate; a tile path
     * without blackplate or lunecast returns null and stays unchanged.
     */
    @Nullable
    private static BlockState fracturedVariant(BlockState source) {
        ResourceLocation id = source.func_177230_c().getRegistryName();
        if (id == null) {
            return null;
        }
        String namespace = id.func_110624_b();
        String path = id.func_110623_a();
        if ("apertureprops".equals(namespace)) {
            if (path.contains("blackplate")) {
                return chooseExistingVariant(source, 0.0F, "apertureprops", "fractured_blackplate_tiles");
            }
            if (path.contains("lunecast")) {
                return chooseExistingVariant(source, 0.0F, "apertureprops", "fractured_lunecast_tiles");
            }
        }
        // Ids outside apertureprops fall back to the bridazo fractured blocks.
        if (path.contains("blackplate")) {
            BlockState result = blockState("bridazo", "fractured_blackplate");
            return result == null ? null : copySharedProperties(source, result);
        }
        if (path.contains("lunecast")) {
            BlockState result = blockState("bridazo", "fractured_lunecast");
            return result == null ? null : copySharedProperties(source, result);
        }
        return null;
    }

    /**
     * The frame pool always includes up to six bridazo frames, plus five apertureprops blocks only
     * when that toggle is on.
     */
    @Nullable
    private static BlockState heavyGapState(ServerWorld world, BlockPos pos, float variation, CompoundNBT preferences) {
        List<BlockState> pool = new ArrayList<>();
        addPaletteBlock(pool, "bridazo", "frame");
        addPaletteBlock(pool, "bridazo", "iron_frame");
        addPaletteBlock(pool, "bridazo", "rusty_iron_frame");
        addPaletteBlock(pool, "bridazo", "yellowed_iron_frame");
        addPaletteBlock(pool, "bridazo", "rusty_yellowed_iron_frame");
        addPaletteBlock(pool, "bridazo", "metal_frame");
        if (AutoDecayConfig.useApertureProps(preferences)) {
            addPaletteBlock(pool, "apertureprops", "rusty_black_insulation");
            addPaletteBlock(pool, "apertureprops", "rusty_dark_insulation");
            addPaletteBlock(pool, "apertureprops", "rusty_bright_insulation");
            addPaletteBlock(pool, "apertureprops", "advanced_frame");
            addPaletteBlock(pool, "apertureprops", "insulated_advanced_frame");
        }
        if (pool.isEmpty()) {
            return null;
        }
        // The frame keeps the replaced block's shared properties, then faces the first horizontal
        // air neighbour. When there is none, it keeps the facing it got.
        BlockState result = copySharedProperties(world.func_180495_p(pos), choose(pool, variation));
        Direction facing = openWallSide(world, pos);
        return facing == null ? result : withProperty(result, "facing", facing);
    }

    /**
     * Returns the first horizontal neighbour that passes func_196958_f, or null when all four fail
     * it.
     */
    @Nullable
    private static Direction openWallSide(ServerWorld world, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (world.func_180495_p(pos.func_177972_a(direction)).func_196958_f()) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Scatters debris on positions that pass func_196958_f, fail func_226660_f_ and sit on a block
     * below that passes func_200132_m, at a 14% rate (salt 53).
     */
    private static int addHeavyDebris(ServerWorld world, TimelineData.TimelineLink link, int designSeed) {
        int changed = 0;
        for (int x = link.futureMin.func_177958_n(); x <= link.futureMax.func_177958_n(); x++) {
            // Starts one row up so the block below is always read inside or just at the Future's
            // bottom row.
            for (int y = link.futureMin.func_177956_o() + 1; y <= link.futureMax.func_177956_o(); y++) {
                for (int z = link.futureMin.func_177952_p(); z <= link.futureMax.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!world.func_180495_p(pos).func_196958_f() || world.func_226660_f_(pos) || !world.func_180495_p(pos.func_177977_b()).func_200132_m()) {
                        continue;
                    }
                    if (chance(link, pos, seededSalt(designSeed, 53)) >= 0.14F) {
                        continue;
                    }
                    // Level is fixed to Heavy here, and three separate salts feed type, size and
                    // facing.
                    BlockState debris = decorationState("Heavy", chance(link, pos, seededSalt(designSeed, 54)),
                            chance(link, pos, seededSalt(designSeed, 55)), chance(link, pos, seededSalt(designSeed, 56)));
                    if (debris != null) {
                        world.func_180501_a(pos, debris, 2);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Plain debris block with size 1 when sizeRoll is under the level's large chance. Facing comes
     * from four slots, so a facingRoll of 0.6 gives index 2 (SOUTH), and 1.0 is clamped to WEST.
     */
    @Nullable
    private static BlockState debrisState(String level, float sizeRoll, float facingRoll) {
        BlockState state = blockState("portalmodexpanded", "debris");
        if (state == null) {
            return null;
        }
        // Levels other than Heavy or Medium get a 0.20 large chance.
        float largeChance = "Heavy".equals(level) ? 0.60F : ("Medium".equals(level) ? 0.40F : 0.20F);
        state = withProperty(state, "size", sizeRoll < largeChance ? 1 : 0);
        Direction[] directions = new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        return withProperty(state, "facing", directions[Math.min(3, (int) (facingRoll * directions.length))]);
    }

    /**
     * Below the loose-tile chance it uses tile_debris, otherwise, or when tile_debris is
     * unavailable, plain debris. At Heavy a typeRoll of 0.7 exceeds 0.65 and so falls to plain
     * debris.
     */
    @Nullable
    private static BlockState decorationState(String level, float typeRoll, float sizeRoll, float facingRoll) {
        float looseTileChance = "Heavy".equals(level) ? 0.65F : ("Medium".equals(level) ? 0.50F : 0.35F);
        if (typeRoll >= looseTileChance) {
            return debrisState(level, sizeRoll, facingRoll);
        }
        BlockState state = blockState("portalmodexpanded", "tile_debris");
        if (state == null) {
            return debrisState(level, sizeRoll, facingRoll);
        }
        // The same facingRoll sets both the tile index and the facing. At Heavy, a facingRoll of
        // 0.5 gives tile 3 and facing SOUTH.
        int tile = "Heavy".equals(level) ? Math.min(5, (int) (facingRoll * 6.0F)) : ("Medium".equals(level) ? Math.min(3, (int) (facingRoll * 4.0F)) : Math.min(1, (int) (facingRoll * 2.0F)));
        int size = sizeRoll < ("Heavy".equals(level) ? 0.60F : ("Medium".equals(level) ? 0.40F : 0.20F)) ? 1 : 0;
        Direction[] directions = new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        state = withProperty(state, "tile", tile);
        state = withProperty(state, "size", size);
        return withProperty(state, "facing", directions[Math.min(3, (int) (facingRoll * directions.length))]);
    }

    /**
     * Every palette lookup goes through here, so a block disabled in the active preferences never
     * enters any pool.
     */
    @Nullable
    private static BlockState blockState(String namespace, String path) {
        ResourceLocation id = new ResourceLocation(namespace, path);
        // Reads ACTIVE_PREFERENCES, so outside apply the preferences passed in are null.
        if (!AutoDecayConfig.isBlockEnabled(ACTIVE_PREFERENCES.get(), id)) {
            return null;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        return block == null || block == Blocks.field_150350_a ? null : block.func_176223_P();
    }

    /**
     * Tries the names in order and returns the first that is enabled and registered.
     */
    @Nullable
    private static BlockState firstAvailableBlockState(String namespace, String... paths) {
        for (String path : paths) {
            BlockState state = blockState(namespace, path);
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    /**
     * Starts from the target's default and copies each property whose name matches a source
     * property and whose value the target allows. For example, a facing of east carries over,
     * while a property only the source has is dropped.
     */
    private static BlockState copySharedProperties(BlockState source, BlockState target) {
        BlockState result = target;
        for (Property<?> targetProperty : target.func_235904_r_()) {
            for (Property<?> sourceProperty : source.func_235904_r_()) {
                if (targetProperty.func_177701_a().equals(sourceProperty.func_177701_a())) {
                    Comparable value = source.func_177229_b(sourceProperty);
                    // The allowed-value check keeps the set call from receiving a value the target
                    // property does not accept.
                    if (targetProperty.func_177700_c().contains(value)) {
                        result = (BlockState) result.func_206870_a((Property) targetProperty, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the state unchanged when no property has that name or the value is not allowed, so
     * callers can request properties a block may not have.
     */
    private static BlockState withProperty(BlockState state, String name, Comparable value) {
        for (Property<?> property : state.func_235904_r_()) {
            if (name.equals(property.func_177701_a()) && property.func_177700_c().contains(value)) {
                return (BlockState) state.func_206870_a((Property) property, value);
            }
        }
        return state;
    }

    /**
     * Deterministic hash of position, link key and salt; the same inputs always give the same
     * roll, which is what makes apply repeatable for one design.
     */
    private static float chance(TimelineData.TimelineLink link, BlockPos pos, int salt) {
        // Multiplication binds tighter than XOR, so this is the position long XOR the scaled link
        // hash XOR the scaled salt, with the int salt widened to long before scaling.
        long value = pos.func_218275_a() ^ link.stableKey().hashCode() * 341873128712L ^ salt * 132897987541L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        // Keeps the low 16 bits and divides by 65535, so the result runs from 0.0 up to and
        // including 1.0.
        return (value & 65535L) / 65535.0F;
    }

    /**
     * The multiplier is odd, so different design seeds give different salts for the same base
     * salt; design seed 0 leaves the salt unchanged.
     */
    private static int seededSalt(int designSeed, int salt) {
        return salt ^ (designSeed * 73244475);
    }

    /**
     * Temporal anchors, timeline markers and time portal surfaces are kept out of the panel,
     * generic-aging and damage paths.
     */
    private static boolean isProtected(BlockState state) { return state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get() || ModBlocks.isTimelineMarker(state.func_177230_c()) || state.func_177230_c() == ModBlocks.TIME_PORTAL_SURFACE.get(); }
    /**
     * Stores the link's four corner longs in the player's persistent data; selectedLink later
     * needs all four to match one link.
     */
    public static void rememberTarget(ServerPlayerEntity player, TimelineData.TimelineLink link) {
        CompoundNBT data = player.getPersistentData();
        data.func_74772_a(TARGET_PAST_MIN, link.pastMin.func_218275_a());
        data.func_74772_a(TARGET_PAST_MAX, link.pastMax.func_218275_a());
        data.func_74772_a(TARGET_FUTURE_MIN, link.futureMin.func_218275_a());
        data.func_74772_a(TARGET_FUTURE_MAX, link.futureMax.func_218275_a());
    }

    /**
     * Returns the first world link whose four corners all equal the stored longs, or null when any
     * key is missing or no link matches.
     */
    @Nullable
    private static TimelineData.TimelineLink selectedLink(ServerPlayerEntity player, ServerWorld world) {
        CompoundNBT data = player.getPersistentData();
        if (!data.func_74764_b(TARGET_PAST_MIN) || !data.func_74764_b(TARGET_PAST_MAX)
                || !data.func_74764_b(TARGET_FUTURE_MIN) || !data.func_74764_b(TARGET_FUTURE_MAX)) {
            return null;
        }
        for (TimelineData.TimelineLink link : TimelineData.get(world).getLinks()) {
            if (link.pastMin.func_218275_a() == data.func_74763_f(TARGET_PAST_MIN)
                    && link.pastMax.func_218275_a() == data.func_74763_f(TARGET_PAST_MAX)
                    && link.futureMin.func_218275_a() == data.func_74763_f(TARGET_FUTURE_MIN)
                    && link.futureMax.func_218275_a() == data.func_74763_f(TARGET_FUTURE_MAX)) {
                return link;
            }
        }
        return null;
    }

    /**
     * Sends the coloured message through func_146105_b with true as its second argument.
     */
    private static void status(ServerPlayerEntity player, String message, TextFormatting colour) {
        player.func_146105_b(new StringTextComponent(message).func_240699_a_(colour), true);
    }

    private AutoDecayService() {}
}
