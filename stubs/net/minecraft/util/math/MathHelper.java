// Stand-in for Minecraft 1.16.5's MathHelper.
package net.minecraft.util.math;

public final class MathHelper {
    private MathHelper() {
    }

    public static int func_76128_c(double value) {
        return (int) Math.floor(value);
    }
}
