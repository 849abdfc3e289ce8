// Stand-in for Minecraft 1.16.5's IntArrayNBT (how UUIDs are stored).
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayNBT implements INBT {
    private final int[] value;

    public IntArrayNBT(int[] value) {
        // The array is cloned here and in getIntArray; Minecraft keeps and returns the caller's
        // array itself, so edits to it show in the tag.
        this.value = value.clone();
    }

    /** getIntArray */
    public int[] func_150302_c() {
        return value.clone();
    }

    @Override
    public byte func_74732_a() {
        return 11;
    }

    @Override
    public INBT func_74737_b() {
        return new IntArrayNBT(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayNBT && Arrays.equals(((IntArrayNBT) other).value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            text.append(i == 0 ? "" : ",").append(value[i]);
        }
        return text.append(']').toString();
    }
}
