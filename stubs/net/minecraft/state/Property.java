// Stand-in for Minecraft 1.16.5's Property: a named block-state property with its allowed values.
package net.minecraft.state;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String func_177701_a() {
        return name;
    }

    public Class<T> func_177699_b() {
        return valueClass;
    }

    public abstract Collection<T> func_177700_c();

    /** getName of a value: its serialised text. */
    public abstract String func_177702_a(T value);

    /** parseValue */
    public Optional<T> func_185929_b(String text) {
        for (T value : func_177700_c()) {
            if (func_177702_a(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + valueClass + ", values=" + func_177700_c() + "}";
    }
}
