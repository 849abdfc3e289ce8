// Stand-in for Minecraft 1.16.5's LeverBlock: using it toggles POWERED, which powers its neighbours.
package net.minecraft.block;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class LeverBlock extends Block {
    public static final BooleanProperty field_176359_b = BooleanProperty.func_177716_a("powered");

    public LeverBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176194_O().func_177621_b().func_206870_a(field_176359_b, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_176359_b);
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {
        // The state is toggled on the server only and SUCCESS is returned on both sides; Minecraft
        // also plays the click sound, updates the neighbours of the attached block and returns
        // CONSUME on the server.
        if (!world.field_72995_K) {
            world.func_180501_a(pos, state.func_206870_a(field_176359_b, !state.func_177229_b(field_176359_b)), 3);
        }
        return ActionResultType.SUCCESS;
    }

    @Override
    public int func_180656_a(BlockState state, IBlockReader world, BlockPos pos, Direction side) {
        return state.func_177229_b(field_176359_b) ? 15 : 0;
    }
}
