// Stand-in for Minecraft 1.16.5's CompoundNBT: a tree node of named tags with the game's typed access.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundNBT implements INBT {
    /**
     * Keys keep their insertion order in key sets and in toString here; Minecraft backs this map
     * with a HashMap, whose order is not defined.
     */
    private final Map<String, INBT> tags = new LinkedHashMap<>();

    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    /** contains with a type id; 99 matches any number. */
    public boolean func_150297_b(String key, int type) {
        INBT tag = tags.get(key);
        if (tag == null) return false;
        return tag.func_74732_a() == type || type == 99 && tag instanceof NumberNBT;
    }

    @Nullable
    public INBT func_74781_a(String key) {
        return tags.get(key);
    }

    public INBT func_218657_a(String key, INBT value) {
        return tags.put(key, value);
    }

    public void func_82580_o(String key) {
        tags.remove(key);
    }

    public Set<String> func_150296_c() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public String func_74779_i(String key) {
        INBT tag = tags.get(key);
        return tag instanceof StringNBT ? tag.func_150285_a_() : "";
    }

    public void func_74778_a(String key, String value) {
        tags.put(key, StringNBT.func_229705_a_(value));
    }

    public boolean func_74767_n(String key) {
        return number(key).byteValue() != 0;
    }

    public void func_74757_a(String key, boolean value) {
        tags.put(key, new NumberNBT((byte) 1, (byte) (value ? 1 : 0)));
    }

    public int func_74762_e(String key) {
        return number(key).intValue();
    }

    public void func_74768_a(String key, int value) {
        tags.put(key, new NumberNBT((byte) 3, value));
    }

    public long func_74763_f(String key) {
        return number(key).longValue();
    }

    public void func_74772_a(String key, long value) {
        tags.put(key, new NumberNBT((byte) 4, value));
    }

    /** getDouble */
    public double func_74769_h(String key) {
        return number(key).doubleValue();
    }

    /** putDouble */
    public void func_74780_a(String key, double value) {
        tags.put(key, new NumberNBT((byte) 6, value));
    }

    public boolean func_186855_b(String key) {
        INBT tag = tags.get(key);
        return tag instanceof IntArrayNBT && ((IntArrayNBT) tag).func_150302_c().length == 4;
    }

    public UUID func_186857_a(String key) {
        int[] ints = ((IntArrayNBT) tags.get(key)).func_150302_c();
        // A missing key, another tag type or an array shorter than four fails here with the JVM's
        // own exceptions, and a longer array is cut to its first four ints; Minecraft throws
        // IllegalArgumentException unless the tag is an int array of exactly four.
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public void func_186854_a(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayNBT(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public CompoundNBT func_74775_l(String key) {
        INBT tag = tags.get(key);
        return tag instanceof CompoundNBT ? (CompoundNBT) tag : new CompoundNBT();
    }

    public ListNBT func_150295_c(String key, int type) {
        INBT tag = tags.get(key);
        if (!(tag instanceof ListNBT)) return new ListNBT();
        ListNBT list = (ListNBT) tag;
        return list.isEmpty() || list.get(0).func_74732_a() == type ? list : new ListNBT();
    }

    private Number number(String key) {
        INBT tag = tags.get(key);
        return tag instanceof NumberNBT ? ((NumberNBT) tag).value() : 0;
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    @Override
    public CompoundNBT func_74737_b() {
        CompoundNBT copy = new CompoundNBT();
        tags.forEach((key, value) -> copy.tags.put(key, value.func_74737_b()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundNBT && ((CompoundNBT) other).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, INBT> entry : tags.entrySet()) {
            // Keys are written bare here; Minecraft quotes and escapes keys that hold characters
            // outside its simple set.
            text.append(text.length() == 1 ? "" : ",").append(entry.getKey()).append(':').append(entry.getValue());
        }
        return text.append('}').toString();
    }
}
