// Stand-in for Minecraft 1.16.5's VoxelShape: a block's shape as a list of boxes in block space.
package net.minecraft.util.math.shapes;

import java.util.Collections;
import java.util.List;
import net.minecraft.util.math.AxisAlignedBB;

public abstract class VoxelShape {
    private final List<AxisAlignedBB> boxes;

    VoxelShape(List<AxisAlignedBB> boxes) {
        this.boxes = Collections.unmodifiableList(boxes);
    }

    /** toBoundingBoxList */
    public List<AxisAlignedBB> func_197756_d() {
        return boxes;
    }
}
