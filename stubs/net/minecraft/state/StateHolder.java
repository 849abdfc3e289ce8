// Stand-in for Minecraft 1.16.5's StateHolder: one combination of property values, with the table of
// its neighbours for "with".
package net.minecraft.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    void buildTable(Map<Map<Property<?>, Comparable<?>>, S> byValues) {
        // Calling this again silently rebuilds the table, where the game throws
        // IllegalStateException.
        neighbours = new HashMap<>();
        for (Property<?> property : values.keySet()) {
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> value : property.func_177700_c()) {
                Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
                changed.put(property, value);
                row.put(value, byValues.get(changed));
            }
            neighbours.put(property, row);
        }
    }

    public <T extends Comparable<T>> T func_177229_b(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.func_177699_b().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S func_206870_a(Property<T> property, V value) {
        Map<Comparable<?>, S> row = neighbours.get(property);
        if (row == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        S state = row.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return state;
    }

    public boolean func_235901_b_(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> func_235904_r_() {
        return values.keySet();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            text.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                text.append(first ? "" : ",").append(entry.getKey().func_177701_a()).append('=').append(name(entry));
                first = false;
            }
            text.append(']');
        }
        return text.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Map.Entry<Property<?>, Comparable<?>> entry) {
        return ((Property) entry.getKey()).func_177702_a(entry.getValue());
    }
}
