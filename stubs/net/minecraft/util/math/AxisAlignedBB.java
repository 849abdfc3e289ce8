// Stand-in for Minecraft 1.16.5's AxisAlignedBB: an axis-aligned box.
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public class AxisAlignedBB {
    public final double field_72340_a;
    public final double field_72338_b;
    public final double field_72339_c;
    public final double field_72336_d;
    public final double field_72337_e;
    public final double field_72334_f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_72340_a = Math.min(x1, x2);
        this.field_72338_b = Math.min(y1, y2);
        this.field_72339_c = Math.min(z1, z2);
        this.field_72336_d = Math.max(x1, x2);
        this.field_72337_e = Math.max(y1, y2);
        this.field_72334_f = Math.max(z1, z2);
    }

    public AxisAlignedBB(BlockPos pos) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                pos.func_177958_n() + 1, pos.func_177956_o() + 1, pos.func_177952_p() + 1);
    }

    public AxisAlignedBB func_186662_g(double amount) {
        return new AxisAlignedBB(field_72340_a - amount, field_72338_b - amount, field_72339_c - amount,
                field_72336_d + amount, field_72337_e + amount, field_72334_f + amount);
    }

    public boolean func_72326_a(AxisAlignedBB other) {
        return field_72340_a < other.field_72336_d && field_72336_d > other.field_72340_a
                && field_72338_b < other.field_72337_e && field_72337_e > other.field_72338_b
                && field_72339_c < other.field_72334_f && field_72334_f > other.field_72339_c;
    }

    public boolean func_72318_a(Vector3d point) {
        return point.field_72450_a >= field_72340_a && point.field_72450_a < field_72336_d
                && point.field_72448_b >= field_72338_b && point.field_72448_b < field_72337_e
                && point.field_72449_c >= field_72339_c && point.field_72449_c < field_72334_f;
    }

    /** Where, as a fraction 0..1 of ray, a ray from start enters this box: 0 when it starts inside, -1 when it misses. */
    public double enterFraction(Vector3d start, Vector3d ray) {
        double[] min = {field_72340_a, field_72338_b, field_72339_c};
        double[] max = {field_72336_d, field_72337_e, field_72334_f};
        double[] origin = {start.field_72450_a, start.field_72448_b, start.field_72449_c};
        double[] direction = {ray.field_72450_a, ray.field_72448_b, ray.field_72449_c};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (direction[i] == 0.0D) {
                if (origin[i] < min[i] || origin[i] > max[i]) return -1.0D;
                continue;
            }
            double t1 = (min[i] - origin[i]) / direction[i];
            double t2 = (max[i] - origin[i]) / direction[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return -1.0D;
        }
        return enter;
    }

    /** offset: the same box moved. */
    public AxisAlignedBB func_72317_d(double x, double y, double z) {
        return new AxisAlignedBB(field_72340_a + x, field_72338_b + y, field_72339_c + z,
                field_72336_d + x, field_72337_e + y, field_72334_f + z);
    }

    @Override
    public String toString() {
        // Prints box[min -> max] inside one pair of brackets, unlike Minecraft, whose form is
        // AABB[min] -> [max].
        return "box[" + field_72340_a + ", " + field_72338_b + ", " + field_72339_c + " -> "
                + field_72336_d + ", " + field_72337_e + ", " + field_72334_f + "]";
    }
}
