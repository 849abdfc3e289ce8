// Stand-in for Mojang's blaze3d MatrixStack: a stack of translations (no rotation or scale).
package com.mojang.blaze3d.matrix;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.util.math.vector.Vector3d;

public class MatrixStack {
    private final Deque<Vector3d> stack = new ArrayDeque<>();

    public MatrixStack() {
        stack.push(Vector3d.field_186680_a);
    }

    /** push */
    public void func_227860_a_() {
        stack.push(stack.peek());
    }

    /** translate */
    public void func_227861_a_(double x, double y, double z) {
        stack.push(stack.pop().func_72441_c(x, y, z));
    }

    /** pop */
    public void func_227865_b_() {
        stack.pop();
    }

    /** The current translation (what the top entry adds to drawn coordinates). */
    public Vector3d translation() {
        return stack.peek();
    }
}
