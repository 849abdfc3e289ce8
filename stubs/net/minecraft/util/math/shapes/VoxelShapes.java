// Stand-in for Minecraft 1.16.5's VoxelShapes: the empty shape and the full cube.
package net.minecraft.util.math.shapes;

import java.util.Collections;
import net.minecraft.util.math.AxisAlignedBB;

public final class VoxelShapes {
    private static final VoxelShape EMPTY = new VoxelShape(Collections.<AxisAlignedBB>emptyList()) {
    };
    private static final VoxelShape FULL_CUBE =
            new VoxelShape(Collections.singletonList(new AxisAlignedBB(0, 0, 0, 1, 1, 1))) {
            };

    private VoxelShapes() {
    }

    public static VoxelShape func_197880_a() {
        return EMPTY;
    }

    public static VoxelShape func_197868_b() {
        return FULL_CUBE;
    }
}
