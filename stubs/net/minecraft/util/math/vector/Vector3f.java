// Stand-in for Minecraft 1.16.5's Vector3f: a float vector (the camera's view vector).
package net.minecraft.util.math.vector;

public final class Vector3f {
    private final float x;
    private final float y;
    private final float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float func_195899_a() {
        return x;
    }

    public float func_195900_b() {
        return y;
    }

    public float func_195902_c() {
        return z;
    }
}
