// Stand-in for Minecraft 1.16.5's RegistryKey: a typed, interned id (used for dimensions).
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegistryKey<T> {
    private static final Map<String, RegistryKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private RegistryKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** getOrCreateKey */
    @SuppressWarnings("unchecked")
    public static <T> RegistryKey<T> func_240903_a_(ResourceLocation registry, ResourceLocation location) {
        return (RegistryKey<T>) KEYS.computeIfAbsent(registry + "/" + location,
                key -> new RegistryKey<>(registry, location));
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
