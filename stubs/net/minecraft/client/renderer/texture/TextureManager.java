// Stand-in for Minecraft 1.16.5's TextureManager: records which texture is bound and whether its file
// exists on the class path.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final IResourceManager resources;

    public TextureManager(IResourceManager resources) {
        this.resources = resources;
    }

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        RenderSystem.bindTexture(location.toString());
        RenderSystem.record("bindTexture " + location + " exists=" + resources.func_219533_b(location));
    }
}
