// Stand-in for the base mod's IndicatorActivated: a device switched by the antline indicators and
// timers at its indicator spots.
package net.bridazo.common.sorted.antline.indicator;

import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IndicatorActivated {
    List<BlockPos> getIndicatorPositions(BlockState state, World world, BlockPos pos);

    /** Whether any of the positions holds an indicator or timer, and whether all of those are activated. */
    static IndicatorInfo checkPositions(World world, List<BlockPos> positions) {
        boolean found = false;
        boolean allActivated = true;
        for (BlockPos pos : positions) {
            BlockState state = world.func_180495_p(pos);
            Block block = state.func_177230_c();
            if (block instanceof AntlineIndicatorBlock || block instanceof AntlineTimerBlock) {
                found = true;
                allActivated &= state.func_177229_b(AntlineIndicatorBlock.ACTIVATED);
            }
        }
        return new IndicatorInfo(found, found && allActivated);
    }
}
