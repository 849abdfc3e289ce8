// Stand-in for Minecraft 1.16.5's IResourceManager: answers whether a resource exists.
package net.minecraft.resources;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    /** hasResource */
    boolean func_219533_b(ResourceLocation location);
}
