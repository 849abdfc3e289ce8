// Stand-in for Minecraft 1.16.5's ActiveRenderInfo: the camera, placed at the viewer's eyes each frame.
package net.minecraft.client.renderer;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3f;

public class ActiveRenderInfo {
    private Vector3d position = Vector3d.field_186680_a;
    private Vector3f look = new Vector3f(0.0F, 0.0F, 1.0F);

    /** Moves the camera to the entity's eyes, looking where it looks. */
    public void update(Entity viewer, float partialTicks) {
        position = viewer.func_174824_e(partialTicks);
        Vector3d view = viewer.func_70676_i(partialTicks);
        look = new Vector3f((float) view.field_72450_a, (float) view.field_72448_b, (float) view.field_72449_c);
    }

    /** getProjectedView */
    public Vector3d func_216785_c() {
        return position;
    }

    /** getViewVector */
    public Vector3f func_227996_l_() {
        return look;
    }
}
