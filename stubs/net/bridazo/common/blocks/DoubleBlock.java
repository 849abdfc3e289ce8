// Stand-in for the base mod's DoubleBlock: a main (lower) half and a second half one step along
// getUpperDirection; placing one half places the other, removing one removes the other.
package net.bridazo.common.blocks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.ItemStack;
import net.minecraft.state.EnumProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class DoubleBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.func_177709_a("half", DoubleBlockHalf.class);

    public DoubleBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(HALF);
    }

    /** Direction from the main (lower) half to the other half. */
    public abstract Direction getUpperDirection(BlockState state);

    public BlockPos getMainPosition(BlockState state, BlockPos pos) {
        return state.func_177229_b(HALF) == DoubleBlockHalf.LOWER ? pos : pos.func_177972_a(getUpperDirection(state).func_176734_d());
    }

    /** Where the other half of the half at pos is. */
    protected BlockPos getOtherPosition(BlockState state, BlockPos pos) {
        Direction up = getUpperDirection(state);
        return pos.func_177972_a(state.func_177229_b(HALF) == DoubleBlockHalf.LOWER ? up : up.func_176734_d());
    }

    /** The state unchanged when the other half has room next to the placement, else null. */
    @Nullable
    protected BlockState withRoom(BlockItemUseContext context, BlockState state) {
        BlockState other = context.func_195991_k().func_180495_p(getOtherPosition(state, context.func_195995_a()));
        return other.func_185904_a().func_76222_j() ? state : null;
    }

    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        return withRoom(context, func_176223_P());
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        DoubleBlockHalf half = state.func_177229_b(HALF);
        world.func_180501_a(getOtherPosition(state, pos),
                state.func_206870_a(HALF, half == DoubleBlockHalf.LOWER ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER), 3);
    }

    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean isMoving) {
        if (newState.func_177230_c() != this) {
            BlockPos other = getOtherPosition(state, pos);
            BlockState otherState = world.func_180495_p(other);
            if (otherState.func_177230_c() == this && otherState.func_177229_b(HALF) != state.func_177229_b(HALF)) {
                world.func_180501_a(other, Blocks.field_150350_a.func_176223_P(), 3);
            }
        }
        super.func_196243_a(state, world, pos, newState, isMoving);
    }

    /** MultiBlock.getAllPositions for subclasses that are multiblocks: the main half first. */
    public Collection<BlockPos> getAllPositions(BlockState state, BlockPos pos) {
        if (state.func_177230_c() != this) throw new IllegalArgumentException("Not a part of " + this + ": " + state);
        BlockPos main = getMainPosition(state, pos);
        return Arrays.asList(main, main.func_177972_a(getUpperDirection(state)));
    }

    /** MultiBlock.getOtherParts: the upper half, as the main state lays it out. */
    public Map<BlockPos, BlockState> getOtherParts(BlockState mainState, BlockPos main) {
        return Collections.singletonMap(main.func_177972_a(getUpperDirection(mainState)),
                mainState.func_206870_a(HALF, DoubleBlockHalf.UPPER));
    }

    /** MultiBlock.updateAllNeighbors: notifies the neighbours of both halves. */
    public void updateAllNeighbors(World world, BlockPos pos, BlockState state) {
        for (BlockPos part : getAllPositions(state, pos)) {
            world.func_195593_d(part, this);
        }
    }
}
