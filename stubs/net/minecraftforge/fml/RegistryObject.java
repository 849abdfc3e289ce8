// Stand-in for Forge's RegistryObject: a handle filled in when its entry is registered.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraft.util.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    public RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    /**
     * Takes the value itself, unlike Forge, which looks the id up in a registry.
     */
    public void updateReference(Object value) {
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        this.value = typed;
    }
}
