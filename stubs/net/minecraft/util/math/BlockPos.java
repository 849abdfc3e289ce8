// Stand-in for Minecraft 1.16.5's BlockPos: an immutable block position, packed into a long as the game does.
package net.minecraft.util.math;

import net.minecraft.dispenser.IPosition;
import net.minecraft.util.Direction;
import net.minecraft.util.math.vector.Vector3i;

public class BlockPos extends Vector3i {
    public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;
    private static final int Z_SHIFT = Y_BITS;
    private static final int X_SHIFT = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(double x, double y, double z) {
        super(MathHelper.func_76128_c(x), MathHelper.func_76128_c(y), MathHelper.func_76128_c(z));
    }

    public BlockPos(IPosition position) {
        this(position.func_82615_a(), position.func_82617_b(), position.func_82616_c());
    }

    public long func_218275_a() {
        return ((long) func_177958_n() & XZ_MASK) << X_SHIFT
                | ((long) func_177956_o() & Y_MASK)
                | ((long) func_177952_p() & XZ_MASK) << Z_SHIFT;
    }

    public static BlockPos func_218283_e(long packed) {
        int x = (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos func_177982_a(int x, int y, int z) {
        return x == 0 && y == 0 && z == 0 ? this
                : new BlockPos(func_177958_n() + x, func_177956_o() + y, func_177952_p() + z);
    }

    public BlockPos func_177972_a(Direction direction) {
        return func_177967_a(direction, 1);
    }

    public BlockPos func_177967_a(Direction direction, int n) {
        return func_177982_a(direction.func_82601_c() * n, direction.func_96559_d() * n, direction.func_82599_e() * n);
    }

    public BlockPos func_177984_a() {
        return func_177972_a(Direction.UP);
    }

    public BlockPos func_177977_b() {
        return func_177972_a(Direction.DOWN);
    }

    public BlockPos func_185334_h() {
        return this;
    }
}
