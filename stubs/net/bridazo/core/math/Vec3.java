// Stand-in for the base mod's Vec3: a mutable double vector; add and mul change it and return it.
package net.bridazo.core.math;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

public class Vec3 implements Cloneable {
    public double x;
    public double y;
    public double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vector3d vector) {
        this(vector.field_72450_a, vector.field_72448_b, vector.field_72449_c);
    }

    public Vec3(Direction direction) {
        this(direction.func_82601_c(), direction.func_96559_d(), direction.func_82599_e());
    }

    public Vec3(BlockPos pos) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public Vec3 add(double amount) {
        x += amount;
        y += amount;
        z += amount;
        return this;
    }

    public Vec3 add(Vec3 other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vec3 mul(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    @Override
    public Vec3 clone() {
        return new Vec3(x, y, z);
    }

    public BlockPos toBlockPos() {
        return new BlockPos(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
