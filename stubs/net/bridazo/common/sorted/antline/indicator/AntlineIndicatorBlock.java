// Stand-in for the base mod's AntlineIndicatorBlock: an indicator that is activated while it is powered.
package net.bridazo.common.sorted.antline.indicator;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class AntlineIndicatorBlock extends Block {
    public static final BooleanProperty ACTIVATED = BooleanProperty.func_177716_a("activated");

    public AntlineIndicatorBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(ACTIVATED, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(ACTIVATED);
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        boolean powered = world.func_175640_z(pos);
        if (!world.field_72995_K && powered != state.func_177229_b(ACTIVATED)) {
            onAntlineActivation(powered, state, world, pos);
        }
    }

    /** The indicator's signal changed. */
    public void onAntlineActivation(boolean activated, BlockState state, World world, BlockPos pos) {
        world.func_180501_a(pos, state.func_206870_a(ACTIVATED, activated), 3);
    }
}
