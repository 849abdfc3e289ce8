// Stand-in for Minecraft 1.16.5's INBT: one value of an NBT tree.
package net.minecraft.nbt;

public interface INBT {
    /** getId: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte func_74732_a();

    /** copy */
    INBT func_74737_b();

    /** getString: the value as text. */
    default String func_150285_a_() {
        return toString();
    }
}
