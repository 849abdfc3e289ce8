// Stand-in for Forge's ClientRegistry: the tile entity renderer factories by tile entity type.
package net.minecraftforge.fml.client.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

public class ClientRegistry {
    private static final Map<TileEntityType<?>,
            Function<? super TileEntityRendererDispatcher, ? extends TileEntityRenderer<?>>> FACTORIES = new HashMap<>();

    public static <T extends TileEntity> void bindTileEntityRenderer(TileEntityType<T> type,
            Function<? super TileEntityRendererDispatcher, ? extends TileEntityRenderer<? super T>> factory) {
        // Only stores the factory; Forge's method builds the renderer at once and hands it to the
        // dispatcher.
        FACTORIES.put(type, factory);
    }

    /** The factory bound for the type, or null. */
    @Nullable
    public static Function<? super TileEntityRendererDispatcher, ? extends TileEntityRenderer<?>> factoryFor(
            TileEntityType<?> type) {
        return FACTORIES.get(type);
    }
}
