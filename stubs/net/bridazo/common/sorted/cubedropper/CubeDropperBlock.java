// Stand-in for the base mod's CubeDropperBlock (bridazo:cube_dropper): a two-high dropper whose lower
// half is the main part with the tile entity; a rising redstone signal on either half opens it.
package net.bridazo.common.sorted.cubedropper;

import javax.annotation.Nullable;
import net.bridazo.common.blocks.DoubleBlock;
import net.bridazo.common.blocks.MultiBlock;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class CubeDropperBlock extends DoubleBlock implements MultiBlock {
    public static final BooleanProperty OPEN = BooleanProperty.func_177716_a("open");

    public CubeDropperBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(OPEN, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(OPEN);
    }

    @Override
    public Direction getUpperDirection(BlockState state) {
        return Direction.UP;
    }

    /** Hung under a ceiling, the clicked spot is the upper half; otherwise the lower one. */
    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        DoubleBlockHalf half = context.func_196000_l() == Direction.DOWN ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER;
        return withRoom(context, func_176223_P().func_206870_a(HALF, half));
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        return state.func_177229_b(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return new CubeDropperTileEntity();
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        BlockPos main = getMainPosition(state, pos);
        TileEntity tile = world.func_175625_s(main);
        if (world.field_72995_K || !(tile instanceof CubeDropperTileEntity)) return;
        CubeDropperTileEntity dropper = (CubeDropperTileEntity) tile;
        boolean powered = false;
        for (BlockPos part : getAllPositions(state, pos)) {
            powered |= world.func_175640_z(part);
        }
        if (powered && !dropper.powered) {
            dropper.openDropper(this);
        }
        dropper.powered = powered;
    }

    /** Opens or closes the hatch on both halves of the dropper whose main part is at main. */
    void setOpen(World world, BlockPos main, boolean open) {
        BlockState mainState = world.func_180495_p(main);
        if (mainState.func_177230_c() != this) return;
        for (BlockPos part : getAllPositions(mainState, main)) {
            BlockState state = world.func_180495_p(part);
            if (state.func_177230_c() == this && state.func_177229_b(OPEN) != open) {
                world.func_180501_a(part, state.func_206870_a(OPEN, open), 2);
            }
        }
    }
}
