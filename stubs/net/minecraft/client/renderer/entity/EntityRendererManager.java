// Stand-in for Minecraft 1.16.5's EntityRendererManager: one renderer per entity type, made once
// from the factory registered through Forge's RenderingRegistry.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraftforge.fml.client.registry.IRenderFactory;
import net.minecraftforge.fml.client.registry.RenderingRegistry;

public class EntityRendererManager {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** getRenderer: null when no renderer is registered for the entity's type. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.func_200600_R();
        if (!renderers.containsKey(type)) {
            IRenderFactory<?> factory = type == null ? null : RenderingRegistry.factoryFor(type);
            renderers.put(type, factory == null ? null : factory.createRenderFor(this));
        }
        return (EntityRenderer<? super T>) renderers.get(type);
    }
}
