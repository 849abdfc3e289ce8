// Stand-in for the base mod's FizzlerEmitterBlock: a two-block emitter facing along FACING; its main
// (lower) half carries the tile entity of subclasses. Fields are built by subclasses (the time gate).
package net.bridazo.common.sorted.fizzler;

import javax.annotation.Nullable;
import net.bridazo.common.blocks.DoubleBlock;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.util.Direction;

public class FizzlerEmitterBlock extends DoubleBlock {
    public static final DirectionProperty FACING = DirectionProperty.func_177712_a("facing", Direction.values());
    public static final BooleanProperty ROTATED = FizzlerFieldBlock.ROTATED;
    public static final BooleanProperty ACTIVE = BooleanProperty.func_177716_a("active");

    public FizzlerEmitterBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(FACING, Direction.NORTH).func_206870_a(ROTATED, false)
                .func_206870_a(ACTIVE, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(FACING, ROTATED, ACTIVE);
    }

    /** Same layout as the field it emits, so emitter halves and field halves line up. */
    @Override
    public Direction getUpperDirection(BlockState state) {
        return FizzlerFieldBlock.upperDirection(state.func_177229_b(FACING).func_176740_k(), state.func_177229_b(ROTATED));
    }

    /** Faces away from the clicked surface. */
    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        return withRoom(context, func_176223_P().func_206870_a(FACING, context.func_196000_l()));
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        return state.func_177229_b(HALF) == DoubleBlockHalf.LOWER;
    }

    /** Whether a field block continues this emitter's field: same axis, rotation and half. */
    public boolean isValidConnection(BlockState emitterState, BlockState neighbourState) {
        return neighbourState.func_177230_c() instanceof FizzlerFieldBlock
                && neighbourState.func_177229_b(FizzlerFieldBlock.AXIS) == emitterState.func_177229_b(FACING).func_176740_k()
                && neighbourState.func_177229_b(FizzlerFieldBlock.ROTATED) == emitterState.func_177229_b(ROTATED)
                && neighbourState.func_177229_b(HALF) == emitterState.func_177229_b(HALF);
    }
}
