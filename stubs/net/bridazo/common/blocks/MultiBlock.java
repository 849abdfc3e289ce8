// Stand-in for the base mod's MultiBlock: a block made of several parts around one main position.
package net.bridazo.common.blocks;

import java.util.Collection;
import java.util.Map;
import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface MultiBlock {
    BlockPos getMainPosition(BlockState state, BlockPos pos);

    /** All parts, the main one included; throws IllegalArgumentException when the state is not a part. */
    Collection<BlockPos> getAllPositions(BlockState state, BlockPos pos);

    /** The parts other than the main one, with the state each has when the main part has mainState. */
    Map<BlockPos, BlockState> getOtherParts(BlockState mainState, BlockPos main);

    void updateAllNeighbors(World world, BlockPos pos, BlockState state);
}
