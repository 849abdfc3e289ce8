// Stand-in for Minecraft 1.16.5's WorldRenderer: the box-outline helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import java.util.Locale;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.vector.Vector3d;

public class WorldRenderer {
    /**
     * drawBoundingBox: buffers the box as given (world coordinates when the caller translated by
     * minus the camera) with the matrix translation that moves it into view space.
     */
    public static void func_228430_a_(MatrixStack matrixStack, IVertexBuilder buffer, AxisAlignedBB box, float red,
            float green, float blue, float alpha) {
        Vector3d t = matrixStack.translation();
        buffer.record(String.format(Locale.ROOT,
                "box %.3f,%.3f,%.3f -> %.3f,%.3f,%.3f rgba=%.2f,%.2f,%.2f,%.2f translate=%.3f,%.3f,%.3f",
                box.field_72340_a, box.field_72338_b, box.field_72339_c, box.field_72336_d, box.field_72337_e,
                box.field_72334_f, red, green, blue, alpha, t.field_72450_a, t.field_72448_b, t.field_72449_c));
    }
}
