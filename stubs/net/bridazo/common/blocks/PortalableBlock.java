// Stand-in for the base mod's PortalableBlock: a block that portals may be placed on, face by face.
package net.bridazo.common.blocks;

import net.minecraft.block.BlockState;
import net.minecraft.util.Direction;
import net.minecraft.world.World;

public interface PortalableBlock {
    boolean isPortalableOnFace(BlockState state, Direction face);

    /** Whether a portal may sit on that face of the block in that state. */
    static boolean isPortalable(BlockState state, Direction face, World world) {
        return state.func_177230_c() instanceof PortalableBlock
                && ((PortalableBlock) state.func_177230_c()).isPortalableOnFace(state, face);
    }
}
