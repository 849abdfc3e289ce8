// Stand-in for Minecraft 1.16.5's RedstoneBlock: always powers its neighbours.
package net.minecraft.block;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;

/**
 * Weak power is 15 on every side.
 */
public class RedstoneBlock extends Block {
    public RedstoneBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public int func_180656_a(BlockState state, IBlockReader world, BlockPos pos, Direction side) {
        return 15;
    }
}
