// Stand-in for Mojang's Brigadier: the source and parsed arguments handed to a running command.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries no command, nodes, range, child context or fork state, unlike Brigadier's context.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    /**
     * Holds plain values, not Brigadier's parsed arguments with their input ranges, so an
     * argument's text span cannot be read.
     */
    private final Map<String, Object> arguments;

    /** arguments maps each argument node's name to its parsed value. */
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(arguments));
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object result = arguments.get(name);
        if (result == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Class<?> wanted = wrap(clazz);
        if (!wanted.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) result;
    }

    private static Class<?> wrap(Class<?> clazz) {
        if (!clazz.isPrimitive()) {
            return clazz;
        }
        if (clazz == int.class) {
            return Integer.class;
        }
        if (clazz == boolean.class) {
            return Boolean.class;
        }
        if (clazz == double.class) {
            return Double.class;
        }
        if (clazz == float.class) {
            return Float.class;
        }
        if (clazz == long.class) {
            return Long.class;
        }
        if (clazz == short.class) {
            return Short.class;
        }
        if (clazz == byte.class) {
            return Byte.class;
        }
        if (clazz == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
