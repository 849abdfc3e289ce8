// Stand-in for the base mod's AntlineTimerBlock: an indicator that a rising signal activates for
// DURATION ticks, counted down by its tile entity.
package net.bridazo.common.sorted.antline.indicator;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class AntlineTimerBlock extends Block {
    public static final BooleanProperty ACTIVATED = AntlineIndicatorBlock.ACTIVATED;
    /** Ticks the timer stays activated after its signal rises. */
    public static final int DURATION = 100;

    public AntlineTimerBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(ACTIVATED, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(ACTIVATED);
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return new AntlineTimerTileEntity();
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        TileEntity tile = world.func_175625_s(pos);
        if (world.field_72995_K || !(tile instanceof AntlineTimerTileEntity)) return;
        boolean powered = world.func_175640_z(pos);
        if (powered != ((AntlineTimerTileEntity) tile).powered) {
            ((AntlineTimerTileEntity) tile).powered = powered;
            onAntlineActivation(powered, state, world, pos);
        }
    }

    /** A rising signal (re)starts the countdown; a falling one leaves it running. */
    public void onAntlineActivation(boolean activated, BlockState state, World world, BlockPos pos) {
        TileEntity tile = world.func_175625_s(pos);
        if (!activated || !(tile instanceof AntlineTimerTileEntity)) return;
        ((AntlineTimerTileEntity) tile).remaining = DURATION;
        if (!state.func_177229_b(ACTIVATED)) {
            world.func_180501_a(pos, state.func_206870_a(ACTIVATED, true), 3);
        }
    }

    /** One tick of the countdown; the timer deactivates when it reaches 0. */
    public void count(World world, BlockPos pos, BlockState state) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof AntlineTimerTileEntity)) return;
        if (--((AntlineTimerTileEntity) tile).remaining <= 0) {
            ((AntlineTimerTileEntity) tile).remaining = 0;
            world.func_180501_a(pos, state.func_206870_a(ACTIVATED, false), 3);
        }
    }
}
