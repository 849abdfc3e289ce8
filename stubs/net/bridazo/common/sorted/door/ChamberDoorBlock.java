// Stand-in for the base mod's chamber doors (bridazo:chamber_door, bridazo:push_door): a two-high door
// (lower half is the main part) that is open, without outline or collision, while either half is powered.
package net.bridazo.common.sorted.door;

import javax.annotation.Nullable;
import net.bridazo.common.blocks.DoubleBlock;
import net.bridazo.common.blocks.MultiBlock;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class ChamberDoorBlock extends DoubleBlock implements MultiBlock {
    public static final DirectionProperty FACING = DirectionProperty.func_177712_a("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty OPEN = BooleanProperty.func_177716_a("open");

    public ChamberDoorBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(FACING, Direction.NORTH).func_206870_a(OPEN, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(FACING, OPEN);
    }

    @Override
    public Direction getUpperDirection(BlockState state) {
        return Direction.UP;
    }

    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        return withRoom(context, func_176223_P().func_206870_a(FACING, context.func_195992_f()));
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return state.func_177229_b(OPEN) ? VoxelShapes.func_197880_a() : VoxelShapes.func_197868_b();
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        if (world.field_72995_K) return;
        boolean powered = false;
        for (BlockPos part : getAllPositions(state, pos)) {
            powered |= world.func_175640_z(part);
        }
        for (BlockPos part : getAllPositions(state, pos)) {
            BlockState partState = world.func_180495_p(part);
            if (partState.func_177230_c() == this && partState.func_177229_b(OPEN) != powered) {
                world.func_180501_a(part, partState.func_206870_a(OPEN, powered), 2);
            }
        }
    }
}
