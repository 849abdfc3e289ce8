// Stand-in for Minecraft 1.16.5's TileEntityRendererDispatcher: one renderer per tile entity type,
// made once from the factory bound through Forge's ClientRegistry.
package net.minecraft.client.renderer.tileentity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraftforge.fml.client.registry.ClientRegistry;

public class TileEntityRendererDispatcher {
    private final Map<TileEntityType<?>, TileEntityRenderer<?>> renderers = new HashMap<>();

    /** getRenderer: null when no renderer is bound for the tile entity's type. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends TileEntity> TileEntityRenderer<T> getRenderer(T tile) {
        TileEntityType<?> type = tile.func_200662_C();
        if (!renderers.containsKey(type)) {
            Function<? super TileEntityRendererDispatcher, ? extends TileEntityRenderer<?>> factory =
                    ClientRegistry.factoryFor(type);
            renderers.put(type, factory == null ? null : factory.apply(this));
        }
        return (TileEntityRenderer<T>) renderers.get(type);
    }
}
