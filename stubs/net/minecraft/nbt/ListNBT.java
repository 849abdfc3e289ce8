// Stand-in for Minecraft 1.16.5's ListNBT: an ordered list of tags that is also a java.util.List.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends AbstractList<INBT> implements INBT {
    private final List<INBT> values = new ArrayList<>();

    @Override
    public INBT get(int index) {
        return values.get(index);
    }

    @Override
    public INBT set(int index, INBT value) {
        return values.set(index, value);
    }

    @Override
    public void add(int index, INBT value) {
        // Any tag type is accepted here; Minecraft throws UnsupportedOperationException when an
        // added tag's type differs from the list's.
        values.add(index, value);
    }

    @Override
    public INBT remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    public CompoundNBT func_150305_b(int index) {
        INBT value = index >= 0 && index < values.size() ? values.get(index) : null;
        return value instanceof CompoundNBT ? (CompoundNBT) value : new CompoundNBT();
    }

    public String func_150307_f(int index) {
        INBT value = index >= 0 && index < values.size() ? values.get(index) : null;
        return value instanceof StringNBT ? value.func_150285_a_() : value == null ? "" : value.toString();
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    @Override
    public ListNBT func_74737_b() {
        ListNBT copy = new ListNBT();
        for (INBT value : values) {
            copy.add(value.func_74737_b());
        }
        return copy;
    }

    @Override
    public String toString() {
        // Java's list text puts a space after each comma; Minecraft's list text has no space.
        return values.toString();
    }
}
