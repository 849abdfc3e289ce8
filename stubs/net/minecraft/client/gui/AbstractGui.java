// Stand-in for Minecraft 1.16.5's AbstractGui: the GUI drawing helpers, recorded instead of drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

public abstract class AbstractGui {
    /** blit: a width x height part of the bound texture at (u, v), unscaled. */
    public static void func_238463_a_(MatrixStack matrixStack, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        RenderSystem.record(String.format("blit texture=%s x=%d y=%d u=%s v=%s w=%d h=%d size=%dx%d color=%s",
                RenderSystem.boundTexture(), x, y, u, v, width, height, textureWidth, textureHeight, RenderSystem.color()));
    }

    /** blit: the uWidth x vHeight part of the bound texture at (u, v), scaled to width x height. */
    public static void func_238466_a_(MatrixStack matrixStack, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        RenderSystem.record(String.format("blit texture=%s x=%d y=%d u=%s v=%s w=%d h=%d from=%dx%d size=%dx%d color=%s",
                RenderSystem.boundTexture(), x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight,
                RenderSystem.color()));
    }

    /** fill */
    public static void func_238467_a_(MatrixStack matrixStack, int x1, int y1, int x2, int y2, int argb) {
        RenderSystem.record(String.format("fill x1=%d y1=%d x2=%d y2=%d argb=%08X", x1, y1, x2, y2, argb));
    }

    /** drawCenteredString: text with a shadow, centred on centreX. */
    public static void func_238471_a_(MatrixStack matrixStack, FontRenderer font, String text, int centreX, int y,
            int color) {
        font.draw(text, centreX - font.func_78256_a(text) / 2, y, color, true);
    }
}
