/*
 * Runs a two-block-tall time gate from the server side of one emitter. Each tick, an emitter
 * facing a positive axis direction looks along its facing for an opposite emitter within
 * MAX_DISTANCE. It gathers the indicator positions beside both ends and turns the gate on when
 * there are no indicators or all of them are activated. It then keeps the ACTIVE and INVERTED
 * properties of both emitter assemblies in step and fills, repairs or clears the field blocks
 * between them. The colour is cached in colourInverted, read once from the block's INVERTED
 * property and stored in NBT; the partner end always gets the opposite colour.
 */
package net.bridazo.reloaded.timeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.world.World;
import net.bridazo.common.sorted.antline.indicator.IndicatorActivated;
import net.bridazo.common.sorted.antline.indicator.IndicatorInfo;
import net.bridazo.common.sorted.fizzler.FizzlerEmitterBlock;
import net.bridazo.common.sorted.fizzler.FizzlerFieldBlock;
import net.bridazo.core.init.SoundInit;
import net.bridazo.core.util.ModUtil;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.registry.ModTileEntities;

/**
 * Implements IndicatorActivated so the tick can pass the neighbour positions of both emitters to
 * the shared indicator check.
 */
public final class TimeGateEmitterTileEntity extends TileEntity implements ITickableTileEntity, IndicatorActivated {

    /**
     * Farthest offset along the facing at which distanceToOtherSide accepts a partner; with no
     * partner by then the gate gets distance 0 and stays unformed.
     */
    public static final int MAX_DISTANCE = 16;
    /**
     * NBT key for the cached colour; a second key with "_loaded" appended stores whether the cache
     * has been filled.
     */
    private static final String COLOUR_INVERTED = "portalmodreloaded:time_gate_colour_inverted";
    /**
     * Cached colour, meaningful only once colourStateLoaded is true; until then it is read from
     * the block's INVERTED property.
     */
    private boolean colourInverted;
    private boolean colourStateLoaded;
    /**
     * Null until the first sound plays and not saved to NBT, so the first setActive after a load
     * always plays a sound.
     */
    private Boolean lastPlayedActiveState;

    public TimeGateEmitterTileEntity() {
        super(ModTileEntities.TIME_GATE_EMITTER.get());
    }

    // ── Main tick logic ───────────────────────────────────────────────────────

    @Override
    public void func_73660_a() {
        // Gate logic runs only on the server, and only once the tile entity has a world.
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K) return;

        BlockState state = func_195044_w();
        // Stops here if the block at this position is no longer a time gate emitter.
        if (!(state.func_177230_c() instanceof TimeGateEmitterBlock)) return;

        Direction facing   = state.func_177229_b(FizzlerEmitterBlock.FACING);
        TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) state.func_177230_c();
        // Direction from the lower half to the upper half; field positions are offset by it, so it
        // need not be UP.
        Direction upperDir = emitter.getUpperDirection(state);

        // Of two facing emitters only the one facing a positive direction controls the gate, so
        // the shared field is written in one colour; the other needs no scan.
        if (facing.func_176743_c() == Direction.AxisDirection.NEGATIVE) return;
        // Zero means no matching partner within range or a blocker in between; the gate is then
        // left untouched this tick.
        int distance = distanceToOtherSide(facing, upperDir);
        if (distance == 0) return;

        // Partner position, e.g. facing east with distance 5 gives the block five steps east.
        BlockPos altEmitterPos = field_174879_c.func_177967_a(facing, distance);

        // Only this end runs the logic, so the partner's state is read from the world and its
        // indicator positions are appended to this list.
        List<BlockPos> indicatorPositions = this.getIndicatorPositions(
                state, this.field_145850_b, this.field_174879_c);
        indicatorPositions.addAll(this.getIndicatorPositions(
                this.field_145850_b.func_180495_p(altEmitterPos), this.field_145850_b, altEmitterPos));

        IndicatorInfo info = IndicatorActivated.checkPositions(this.field_145850_b, indicatorPositions);

        boolean isControllerActive     = state.func_177229_b(FizzlerEmitterBlock.ACTIVE);
        // The cached colour goes on this assembly and its opposite on the partner's, so a toggle
        // reaches both ends on the next tick.
        boolean isControllerInverted   = getColourInverted(state);
        updateEmitterAssemblyColour(this.field_174879_c, isControllerInverted);
        updateEmitterAssemblyColour(altEmitterPos, !isControllerInverted);
        // With no indicators the gate defaults to on; with two indicators and one of them off it
        // is off.
        boolean shouldBeActive         = !info.hasIndicators || info.allIndicatorsActivated;

        // A change of state goes through setActive so the sound plays; in the steady state the
        // assemblies are re-synced and the field is rebuilt whenever any block is missing or has
        // the wrong colour, such as after a colour toggle.
        if (isControllerActive != shouldBeActive) {
            setActive(shouldBeActive, distance, facing, upperDir);
        } else {
            updateEmitterAssemblyActive(this.field_174879_c, shouldBeActive);
            updateEmitterAssemblyActive(altEmitterPos, shouldBeActive);
            if (shouldBeActive && !isFieldComplete(distance, facing, upperDir, isControllerInverted)) {
                setField(true, distance, facing, upperDir, isControllerInverted);
            }
        }
    }

    // ── Activation ────────────────────────────────────────────────────────────

    public void setActive(boolean active, int distance, Direction facing, Direction upperDir) {
        // A distance of zero or less means no partner, so nothing is built or cleared.
        if (this.field_145850_b == null || distance <= 0) return;

        // This overload takes the colour from the block's INVERTED property, not from the cached
        // colourInverted.
        setField(active, distance, facing, upperDir);

        BlockPos alt = field_174879_c.func_177967_a(facing, distance);
        // With distance 1 and the gate turning on, flag 2 only sends the change to clients; every
        // other case uses 3, which also notifies neighbouring blocks.
        int updateFlags = (active && distance == 1) ? 2 : 3;
        updateEmitterAssemblyActive(this.field_174879_c, active, updateFlags);
        updateEmitterAssemblyActive(alt, active, updateFlags);

        // Plays only when the state differs from the last one played, so repeated calls with the
        // same value stay silent.
        if (lastPlayedActiveState == null || lastPlayedActiveState != active) {
            // Sound plays at the midpoint using integer division (distance 5 plays 2 blocks out);
            // (p + 2) / 3 equals 1 + (p - 1) / 3, so the pitch lies three times closer to 1 than
            // the random value.
            this.field_145850_b.func_184133_a(null,
                    field_174879_c.func_177967_a(facing, distance / 2),
                    active ? SoundInit.FIZZLER_ACTIVATE.get() : SoundInit.FIZZLER_DEACTIVATE.get(),
                    SoundCategory.BLOCKS,
                    1, (ModUtil.randomSoundPitch() + 2) / 3);
            lastPlayedActiveState = active;
        }
    }

    /**
     * Loads the colour from the block state on first use, flips it, marks the tile entity dirty
     * and returns the new value; the tick writes it to the blocks.
     */
    public boolean toggleColourDirection(BlockState state) {
        if (!this.colourStateLoaded) {
            this.colourInverted = state.func_177229_b(TimeGateEmitterBlock.INVERTED);
            this.colourStateLoaded = true;
        }
        this.colourInverted = !this.colourInverted;
        func_70296_d();
        return this.colourInverted;
    }

    /** Gives this emitter the colour its partner wrote to it, so a later toggle starts from it. */
    public void setColourInverted(boolean inverted) {
        this.colourInverted = inverted;
        // Marking it loaded stops getColourInverted from replacing this value with the block's
        // INVERTED property.
        this.colourStateLoaded = true;
        func_70296_d();
    }

    /**
     * The block property is read only on the first call; after that the cache wins even when the
     * block disagrees, and the tick writes the cache back into the block.
     */
    private boolean getColourInverted(BlockState state) {
        if (!this.colourStateLoaded) {
            this.colourInverted = state.func_177229_b(TimeGateEmitterBlock.INVERTED);
            this.colourStateLoaded = true;
        }
        return this.colourInverted;
    }

    /**
     * Saves the loaded flag as well, so a tile entity that never read its colour reads the block
     * state again after loading instead of trusting a default false.
     */
    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        CompoundNBT saved = super.func_189515_b(tag);
        saved.func_74757_a(COLOUR_INVERTED, this.colourInverted);
        saved.func_74757_a(COLOUR_INVERTED + "_loaded", this.colourStateLoaded);
        return saved;
    }

    @Override
    public void func_230337_a_(BlockState state, CompoundNBT tag) {
        super.func_230337_a_(state, tag);
        // A tag without these keys reads as false for both, which sends the next read back to the
        // block's INVERTED property.
        this.colourInverted = tag.func_74767_n(COLOUR_INVERTED);
        this.colourStateLoaded = tag.func_74767_n(COLOUR_INVERTED + "_loaded");
    }

    /**
     * Defaults to flag 3, which sends the change to clients and notifies neighbours.
     */
    private void updateEmitterAssemblyActive(BlockPos pos, boolean active) {
        updateEmitterAssemblyActive(pos, active, 3);
    }

    /**
     * Accepts either half: it resolves the main position, steps upperDir to the upper half, and
     * writes ACTIVE only where it differs, so no redundant block updates are made; anything that
     * is not an emitter is skipped silently.
     */
    private void updateEmitterAssemblyActive(BlockPos pos, boolean active, int updateFlags) {
        BlockState clickedState = this.field_145850_b.func_180495_p(pos);
        if (!(clickedState.func_177230_c() instanceof TimeGateEmitterBlock)) return;

        TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) clickedState.func_177230_c();
        BlockPos main = emitter.getMainPosition(clickedState, pos);
        BlockState mainState = this.field_145850_b.func_180495_p(main);
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) return;

        BlockPos upper = main.func_177972_a(emitter.getUpperDirection(mainState));
        for (BlockPos part : new BlockPos[] { main, upper }) {
            BlockState partState = this.field_145850_b.func_180495_p(part);
            if (partState.func_177230_c() instanceof TimeGateEmitterBlock
                    && partState.func_177229_b(FizzlerEmitterBlock.ACTIVE) != active) {
                this.field_145850_b.func_180501_a(part,
                        partState.func_206870_a(FizzlerEmitterBlock.ACTIVE, active), updateFlags);
            }
        }
    }

    /**
     * Same assembly walk as updateEmitterAssemblyActive, but for the INVERTED property and always
     * with flag 3.
     */
    private void updateEmitterAssemblyColour(BlockPos pos, boolean inverted) {
        BlockState clickedState = this.field_145850_b.func_180495_p(pos);
        if (!(clickedState.func_177230_c() instanceof TimeGateEmitterBlock)) return;

        TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) clickedState.func_177230_c();
        BlockPos main = emitter.getMainPosition(clickedState, pos);
        BlockState mainState = this.field_145850_b.func_180495_p(main);
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) return;

        BlockPos upper = main.func_177972_a(emitter.getUpperDirection(mainState));
        for (BlockPos part : new BlockPos[] { main, upper }) {
            BlockState partState = this.field_145850_b.func_180495_p(part);
            if (partState.func_177230_c() instanceof TimeGateEmitterBlock
                    && partState.func_177229_b(TimeGateEmitterBlock.INVERTED) != inverted) {
                this.field_145850_b.func_180501_a(part,
                        partState.func_206870_a(TimeGateEmitterBlock.INVERTED, inverted), 3);
            }
        }
    }

    /**
     * Colour comes from this block's current INVERTED property.
     */
    public void setField(boolean active, int distance, Direction facing, Direction upperDir) {
        boolean inverted = func_195044_w().func_177229_b(TimeGateEmitterBlock.INVERTED);
        setField(active, distance, facing, upperDir, inverted);
    }

    /**
     * Builds one template state from this emitter's ROTATED value, the facing axis and the colour,
     * then fills or clears offsets 1 to distance - 1; distance 4 covers offsets 1, 2 and 3, which
     * is six blocks across both halves.
     */
    public void setField(boolean active, int distance, Direction facing, Direction upperDir, boolean inverted) {
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K) return;

        boolean rotated = func_195044_w().func_177229_b(FizzlerEmitterBlock.ROTATED);
        BlockState fieldState = ModBlocks.TIME_GATE_FIELD.get().func_176223_P()
                .func_206870_a(FizzlerFieldBlock.ROTATED, rotated)
                .func_206870_a(FizzlerFieldBlock.AXIS, facing.func_176740_k())
                .func_206870_a(TimeGateFieldBlock.INVERTED, inverted);

        // Distance 1 makes this loop empty, so adjacent emitters get no field blocks here.
        for (int i = 1; i <= distance - 1; i++) {
            BlockPos lower = field_174879_c.func_177967_a(facing, i);
            BlockPos upper = lower.func_177972_a(upperDir);

            if (active) {
                this.field_145850_b.func_180501_a(lower,
                        fieldState.func_206870_a(FizzlerFieldBlock.HALF, DoubleBlockHalf.LOWER), 2);
                this.field_145850_b.func_180501_a(upper,
                        fieldState.func_206870_a(FizzlerFieldBlock.HALF, DoubleBlockHalf.UPPER), 2);
            } else {
                // Clearing removes only time gate field blocks and leaves any other block in the
                // gap as it is.
                clearFieldBlock(lower);
                clearFieldBlock(upper);
            }
        }

        // Same flag rule as setActive: 2 for an active gate at distance 1, otherwise 3.
        int updateFlags = (active && distance == 1) ? 2 : 3;
        updateEmitterAssemblyActive(this.field_174879_c, active, updateFlags);
        updateEmitterAssemblyActive(this.field_174879_c.func_177967_a(facing, distance), active, updateFlags);
    }

    /**
     * Returns false at the first missing or mismatched block; with distance 1 there is nothing to
     * check, so it returns true.
     */
    private boolean isFieldComplete(int distance, Direction facing, Direction upperDir, boolean inverted) {
        boolean rotated = func_195044_w().func_177229_b(FizzlerEmitterBlock.ROTATED);
        for (int i = 1; i <= distance - 1; i++) {
            if (!isExpectedField(field_174879_c.func_177967_a(facing, i), DoubleBlockHalf.LOWER, facing, rotated, inverted)) {
                return false;
            }
            if (!isExpectedField(field_174879_c.func_177967_a(facing, i).func_177972_a(upperDir), DoubleBlockHalf.UPPER, facing, rotated, inverted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the exact time gate field block and every property the template in setField sets,
     * including colour, so a colour change counts as incomplete.
     */
    private boolean isExpectedField(BlockPos pos, DoubleBlockHalf half, Direction facing,
                                    boolean rotated, boolean inverted) {
        BlockState fieldState = this.field_145850_b.func_180495_p(pos);
        return fieldState.func_177230_c() == ModBlocks.TIME_GATE_FIELD.get()
                && fieldState.func_177229_b(FizzlerFieldBlock.HALF) == half
                && fieldState.func_177229_b(FizzlerFieldBlock.AXIS) == facing.func_176740_k()
                && fieldState.func_177229_b(FizzlerFieldBlock.ROTATED) == rotated
                && fieldState.func_177229_b(TimeGateFieldBlock.INVERTED) == inverted;
    }

    private void clearFieldBlock(BlockPos pos) {
        if (this.field_145850_b.func_180495_p(pos).func_177230_c() == ModBlocks.TIME_GATE_FIELD.get()) {
            // Replaced with air using flag 2, which skips neighbour updates.
            this.field_145850_b.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 2);
        }
    }

    /**
     * Recolours only field blocks that already exist and creates none; it does nothing on the
     * client.
     */
    public void setFieldColours(boolean inverted, int distance, Direction facing, Direction upperDir) {
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K) return;

        for (int i = 1; i <= distance - 1; i++) {
            updateFieldColour(field_174879_c.func_177967_a(facing, i), inverted);
            updateFieldColour(field_174879_c.func_177967_a(facing, i).func_177972_a(upperDir), inverted);
        }
    }

    private void updateFieldColour(BlockPos pos, boolean inverted) {
        BlockState fieldState = this.field_145850_b.func_180495_p(pos);
        // Writes only when the colour differs, avoiding needless block changes.
        if (fieldState.func_177230_c() instanceof TimeGateFieldBlock
                && fieldState.func_177229_b(TimeGateFieldBlock.INVERTED) != inverted) {
            this.field_145850_b.func_180501_a(pos, fieldState.func_206870_a(TimeGateFieldBlock.INVERTED, inverted), 2);
        }
    }

    // ── Distance to other side ────────────────────────────────────────────────

    public int distanceToOtherSide(Direction facing, Direction upperDir) {
        // Steps out from 1 to MAX_DISTANCE. At each offset the partner test runs before the
        // blocking test, so the partner's own blocks are never counted as blockers; the first
        // offset where both halves match returns that offset, and the first blocker returns 0. For
        // example, air at offsets 1 and 2 with the partner at 3 returns 3.
        if (this.field_145850_b == null) return 0;
        for (int i = 1; i <= MAX_DISTANCE; i++) {
            BlockState loState = this.field_145850_b.func_180495_p(field_174879_c.func_177967_a(facing, i));
            BlockState hiState = this.field_145850_b.func_180495_p(field_174879_c.func_177967_a(facing, i).func_177972_a(upperDir));

            if (isOtherSide(loState, facing, false) && isOtherSide(hiState, facing, true))
                return i;

            if (isBlockingField(loState, facing, false) || isBlockingField(hiState, facing, true))
                return 0;
        }
        return 0;
    }

    /**
     * For a clicked emitter half, returns a field state only when the main emitter is active, its
     * partner sits exactly one block ahead and that partner is also active; every other case
     * returns null.
     */
    static BlockState getCompactGateState(World world, BlockPos clickedPos) {
        BlockState clickedState = world.func_180495_p(clickedPos);
        if (!(clickedState.func_177230_c() instanceof TimeGateEmitterBlock)) return null;

        TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) clickedState.func_177230_c();
        BlockPos mainPos = emitter.getMainPosition(clickedState, clickedPos);
        BlockState mainState = world.func_180495_p(mainPos);
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)
                || !mainState.func_177229_b(FizzlerEmitterBlock.ACTIVE)) {
            return null;
        }

        TileEntity te = world.func_175625_s(mainPos);
        if (!(te instanceof TimeGateEmitterTileEntity)) return null;

        Direction facing = mainState.func_177229_b(FizzlerEmitterBlock.FACING);
        Direction upperDir = emitter.getUpperDirection(mainState);
        TimeGateEmitterTileEntity teMain = (TimeGateEmitterTileEntity) te;
        // Distance is measured by the main emitter's own tile entity from the main position.
        if (teMain.distanceToOtherSide(facing, upperDir) != 1) return null;

        BlockState otherMainState = world.func_180495_p(mainPos.func_177972_a(facing));
        if (!(otherMainState.func_177230_c() instanceof TimeGateEmitterBlock)
                || !otherMainState.func_177229_b(FizzlerEmitterBlock.ACTIVE)) {
            return null;
        }

        // HALF is left at the block's default; axis, ROTATED and colour are copied from the main
        // emitter.
        return ModBlocks.TIME_GATE_FIELD.get().func_176223_P()
                .func_206870_a(FizzlerFieldBlock.AXIS, facing.func_176740_k())
                .func_206870_a(FizzlerFieldBlock.ROTATED, mainState.func_177229_b(FizzlerEmitterBlock.ROTATED))
                .func_206870_a(TimeGateFieldBlock.INVERTED, mainState.func_177229_b(TimeGateEmitterBlock.INVERTED));
    }

    /**
     * The comparison groups as (half == UPPER) == top, so the top position needs the partner's
     * UPPER half and the bottom one any other half, and the partner must face back at this
     * emitter.
     */
    private boolean isOtherSide(BlockState state, Direction facing, boolean top) {
        return state.func_177230_c() instanceof TimeGateEmitterBlock
                && state.func_177229_b(FizzlerEmitterBlock.FACING) == facing.func_176734_d()
                && state.func_177229_b(FizzlerEmitterBlock.HALF) == DoubleBlockHalf.UPPER == top;
    }

    /**
     * A time gate or fizzler field counts as a blocker when its axis differs from the facing axis
     * or its half is on the wrong level (same grouping as isOtherSide); aligned fields are
     * passable, so the gate's own field does not block a rescan.
     */
    private boolean isBlockingField(BlockState state, Direction facing, boolean top) {
        if (state.func_177230_c() instanceof TimeGateFieldBlock
                || state.func_177230_c() instanceof FizzlerFieldBlock) {
            return state.func_177229_b(FizzlerFieldBlock.AXIS) != facing.func_176740_k()
                    || state.func_177229_b(FizzlerFieldBlock.HALF) == DoubleBlockHalf.UPPER != top;
        }
        // Any other block blocks unless its material is replaceable, as air is.
        return !state.func_185904_a().func_76222_j();
    }

    // ── Indicator helpers ─────────────────────────────────────────────────────

    @Override
    public List<BlockPos> getIndicatorPositions(BlockState state, World level, BlockPos pos) {
        // Returns a new mutable list because the tick appends the partner's positions with addAll;
        // a non-emitter state yields an empty list.
        if (!(state.func_177230_c() instanceof TimeGateEmitterBlock)) return new ArrayList<>();

        // dir points behind the emitter, and side is the cross product of up and back: with
        // upperDir UP (0,1,0) and facing north, back is (0,0,1) and the product (1,0,0) gives
        // east.
        TimeGateEmitterBlock block = (TimeGateEmitterBlock) state.func_177230_c();
        Direction upperDir = block.getUpperDirection(state);
        Direction dir = state.func_177229_b(FizzlerEmitterBlock.FACING).func_176734_d();
        Vector3i up = upperDir.func_176730_m();
        Vector3i back = dir.func_176730_m();
        // Sideways direction: cross product of the up and back vectors
        Direction side = Direction.func_176737_a(
                up.func_177956_o() * back.func_177952_p() - up.func_177952_p() * back.func_177956_o(),
                up.func_177952_p() * back.func_177958_n() - up.func_177958_n() * back.func_177952_p(),
                up.func_177958_n() * back.func_177956_o() - up.func_177956_o() * back.func_177958_n());

        // Eight positions: both halves on each side of the emitter, then both halves on each side
        // of the block behind it.
        return new ArrayList<>(Arrays.asList(
                pos.func_177972_a(side), pos.func_177972_a(side).func_177972_a(upperDir),
                pos.func_177972_a(side.func_176734_d()), pos.func_177972_a(side.func_176734_d()).func_177972_a(upperDir),
                pos.func_177972_a(dir).func_177972_a(side), pos.func_177972_a(dir).func_177972_a(side).func_177972_a(upperDir),
                pos.func_177972_a(dir).func_177972_a(side.func_176734_d()), pos.func_177972_a(dir).func_177972_a(side.func_176734_d()).func_177972_a(upperDir)));
    }
}
