// Stand-in for Minecraft 1.16.5's numeric NBT tags (byte, int, long, double) in one class.
package net.minecraft.nbt;

public final class NumberNBT implements INBT {
    private final byte id;
    private final Number value;

    NumberNBT(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    Number value() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return id;
    }

    @Override
    public INBT func_74737_b() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Doubles compare with Double.equals here, so NaN equals itself and 0.0 differs from -0.0,
        // unlike Minecraft's == on the raw double.
        return other instanceof NumberNBT && ((NumberNBT) other).id == id && ((NumberNBT) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        switch (id) {
            case 1:
                return value + "b";
            case 4:
                return value + "L";
            case 6:
                return value + "d";
            default:
                return value.toString();
        }
    }
}
