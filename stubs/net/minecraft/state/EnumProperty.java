// Stand-in for Minecraft 1.16.5's EnumProperty: a property over (some of) an enum's constants.
package net.minecraft.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.util.IStringSerializable;

public class EnumProperty<T extends Enum<T> & IStringSerializable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> valueClass, Collection<T> values) {
        super(name, valueClass);
        // Two values with the same serialised name are accepted here, while the game's constructor
        // rejects them.
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public static <T extends Enum<T> & IStringSerializable> EnumProperty<T> func_177709_a(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    /** create with only the constants the filter accepts. */
    public static <T extends Enum<T> & IStringSerializable> EnumProperty<T> func_177708_a(String name, Class<T> type,
            Predicate<T> filter) {
        List<T> kept = new ArrayList<>();
        for (T value : type.getEnumConstants()) {
            if (filter.test(value)) kept.add(value);
        }
        return new EnumProperty<>(name, type, kept);
    }

    @Override
    public Collection<T> func_177700_c() {
        return values;
    }

    @Override
    public String func_177702_a(T value) {
        return value.func_176610_l();
    }
}
