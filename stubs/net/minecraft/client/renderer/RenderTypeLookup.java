// Stand-in for Minecraft 1.16.5's RenderTypeLookup: the render layer chosen for each block.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.block.Block;

public class RenderTypeLookup {
    private static final Map<Block, RenderType> LAYERS = new HashMap<>();

    /** Forge's setRenderLayer */
    public static void setRenderLayer(Block block, RenderType type) {
        LAYERS.put(block, type);
    }

    /** The layer set for the block, or null for the default solid layer. */
    @Nullable
    public static RenderType layerOf(Block block) {
        return LAYERS.get(block);
    }
}
