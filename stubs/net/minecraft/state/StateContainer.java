// Stand-in for Minecraft 1.16.5's StateContainer: every state of a block, one per combination of its
// property values, built once so that states compare by identity and "with" is a table lookup.
package net.minecraft.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class StateContainer<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final List<S> states;

    private StateContainer(O owner, List<Property<?>> properties,
            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        // Properties keep the order they were added in, whereas the game sorts them by name, which
        // changes the order of states and of toString.
        this.properties = Collections.unmodifiableList(properties);
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.func_177700_c()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combination);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
        List<S> built = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combination : combinations) {
            S state = factory.apply(owner, Collections.unmodifiableMap(combination));
            byValues.put(combination, state);
            built.add(state);
        }
        for (S state : built) {
            @SuppressWarnings("unchecked")
            StateHolder<O, S> holder = (StateHolder<O, S>) state;
            holder.buildTable(byValues);
        }
        this.states = Collections.unmodifiableList(built);
    }

    public S func_177621_b() {
        return states.get(0);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public StateContainer.Builder<O, S> func_206894_a(Property<?>... added) {
            for (Property<?> property : added) {
                for (Property<?> existing : properties) {
                    // Only duplicate names are rejected; the game also rejects names or values
                    // outside lowercase letters, digits and underscores, and properties with fewer
                    // than two values.
                    if (existing.func_177701_a().equals(property.func_177701_a())) {
                        throw new IllegalArgumentException("Duplicate property " + property.func_177701_a() + " on " + owner);
                    }
                }
                properties.add(property);
            }
            return this;
        }

        /** create */
        public StateContainer<O, S> func_235882_a_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateContainer<>(owner, new ArrayList<>(properties), factory);
        }
    }
}
