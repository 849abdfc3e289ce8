// Stand-in for Minecraft 1.16.5's IPosition: anything with a double x, y, z.
package net.minecraft.dispenser;

public interface IPosition {
    double func_82615_a();

    double func_82617_b();

    double func_82616_c();
}
