// Stand-in for Minecraft 1.16.5's Direction: the six block faces with their axes and offsets.
package net.minecraft.util;

import java.util.Arrays;
import java.util.Iterator;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.vector.Vector3i;

public enum Direction implements IStringSerializable {
    DOWN(0, 1, "down", Direction.AxisDirection.NEGATIVE, Direction.Axis.Y, 0, -1, 0),
    UP(1, 0, "up", Direction.AxisDirection.POSITIVE, Direction.Axis.Y, 0, 1, 0),
    NORTH(2, 3, "north", Direction.AxisDirection.NEGATIVE, Direction.Axis.Z, 0, 0, -1),
    SOUTH(3, 2, "south", Direction.AxisDirection.POSITIVE, Direction.Axis.Z, 0, 0, 1),
    WEST(4, 5, "west", Direction.AxisDirection.NEGATIVE, Direction.Axis.X, -1, 0, 0),
    EAST(5, 4, "east", Direction.AxisDirection.POSITIVE, Direction.Axis.X, 1, 0, 0);

    private final int index;
    private final int opposite;
    private final String name;
    private final Direction.AxisDirection axisDirection;
    private final Direction.Axis axis;
    private final Vector3i vec;

    Direction(int index, int opposite, String name, Direction.AxisDirection axisDirection, Direction.Axis axis,
            int x, int y, int z) {
        this.index = index;
        this.opposite = opposite;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.vec = new Vector3i(x, y, z);
    }

    public static Direction func_82600_a(int index) {
        return values()[Math.abs(index % 6)];
    }

    /** getFacingFromVector: the direction closest to the vector. */
    public static Direction func_176737_a(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction direction : values()) {
            float dot = x * direction.vec.func_177958_n() + y * direction.vec.func_177956_o()
                    + z * direction.vec.func_177952_p();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    /** getFacingDirections: the six directions ordered by how closely the entity looks along them. */
    public static Direction[] func_196054_a(Entity entity) {
        double pitch = Math.toRadians(entity.field_70125_A);
        double yaw = Math.toRadians(-entity.field_70177_z);
        double[] look = {Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        Direction[] ordered = values().clone();
        Arrays.sort(ordered, (a, b) -> Double.compare(b.dot(look), a.dot(look)));
        return ordered;
    }

    private double dot(double[] look) {
        return look[0] * vec.func_177958_n() + look[1] * vec.func_177956_o() + look[2] * vec.func_177952_p();
    }

    /** getHorizontalFacing for a yaw, as the game computes it. */
    public static Direction func_176733_a(double yaw) {
        int horizontal = (int) Math.floor(yaw / 90.0D + 0.5D) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[horizontal];
    }

    public int func_176745_a() {
        return index;
    }

    public Direction func_176734_d() {
        return values()[opposite];
    }

    public Direction.Axis func_176740_k() {
        return axis;
    }

    public Direction.AxisDirection func_176743_c() {
        return axisDirection;
    }

    public int func_82601_c() {
        return vec.func_177958_n();
    }

    public int func_96559_d() {
        return vec.func_177956_o();
    }

    public int func_82599_e() {
        return vec.func_177952_p();
    }

    public Vector3i func_176730_m() {
        return vec;
    }

    @Override
    public String func_176610_l() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements IStringSerializable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public boolean func_176722_c() {
            return this != Y;
        }

        @Override
        public String func_176610_l() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE,
        NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] directions;

        Plane(Direction... directions) {
            this.directions = directions;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(directions).iterator();
        }
    }
}
