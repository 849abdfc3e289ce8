// Stand-in for the base mod's RenderUtil: client render helpers.
package net.bridazo.core.util;

import com.mojang.blaze3d.systems.RenderSystem;
import net.bridazo.client.render.Shader;
import net.bridazo.core.BridaZo;
import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL13;

public final class RenderUtil {
    private RenderUtil() {
    }

    /** Binds the base mod's texture `name` (e.g. "textures/portal/open_blue") to texture unit `slot` for the shader's sampler `location`. */
    public static void bindTexture(Shader shader, String location, String name, int slot) {
        RenderSystem.activeTexture(GL13.GL_TEXTURE0 + slot);
        Minecraft.func_71410_x().func_110434_K().func_110577_a(new ResourceLocation(BridaZo.MOD_ID, name + ".png"));
        shader.setInt(location, slot);
    }
}
