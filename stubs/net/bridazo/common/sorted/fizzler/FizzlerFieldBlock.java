// Stand-in for the base mod's FizzlerFieldBlock: a two-block field column between two emitters that
// destroys Fizzleable entities touching it; it has no outline, so rays and entities pass through.
package net.bridazo.common.sorted.fizzler;

import net.bridazo.common.blocks.DoubleBlock;
import net.bridazo.common.entities.Fizzleable;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.EnumProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class FizzlerFieldBlock extends DoubleBlock {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.func_177709_a("axis", Direction.Axis.class);
    public static final BooleanProperty ROTATED = BooleanProperty.func_177716_a("rotated");

    public FizzlerFieldBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(AXIS, Direction.Axis.X).func_206870_a(ROTATED, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(AXIS, ROTATED);
    }

    /**
     * The second half of a field (and of its emitters) for the axis the field spans: upright (UP) unless
     * rotated; a vertical field lies flat towards SOUTH, or EAST when rotated.
     */
    public static Direction upperDirection(Direction.Axis axis, boolean rotated) {
        if (axis == Direction.Axis.Y) return rotated ? Direction.EAST : Direction.SOUTH;
        if (axis == Direction.Axis.X) return rotated ? Direction.SOUTH : Direction.UP;
        return rotated ? Direction.EAST : Direction.UP;
    }

    @Override
    public Direction getUpperDirection(BlockState state) {
        return upperDirection(state.func_177229_b(AXIS), state.func_177229_b(ROTATED));
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return VoxelShapes.func_197880_a();
    }

    @Override
    public void func_196262_a(BlockState state, World world, BlockPos pos, Entity entity) {
        if (!world.field_72995_K && entity instanceof Fizzleable) {
            ((Fizzleable) entity).onTouchingFizzler();
        }
    }
}
