// Stand-in for Minecraft 1.16.5's StringNBT.
package net.minecraft.nbt;

public final class StringNBT implements INBT {
    private final String value;

    private StringNBT(String value) {
        this.value = value;
    }

    public static StringNBT func_229705_a_(String value) {
        return new StringNBT(value);
    }

    @Override
    public byte func_74732_a() {
        return 8;
    }

    @Override
    public INBT func_74737_b() {
        return this;
    }

    @Override
    public String func_150285_a_() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringNBT && ((StringNBT) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Always uses double quotes and escapes only double quotes; Minecraft also escapes
        // backslashes and may pick single quotes.
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
