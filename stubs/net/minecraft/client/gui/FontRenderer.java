// Stand-in for Minecraft 1.16.5's FontRenderer: records drawn text; every character is taken as
// 6 pixels wide (5 pixels of glyph and 1 of spacing).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

public class FontRenderer {
    private static final int CHAR_WIDTH = 6;

    /** getStringWidth */
    public int func_78256_a(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** drawString: returns the x after the text. */
    public int func_238421_b_(MatrixStack matrixStack, String text, float x, float y, int color) {
        return draw(text, x, y, color, false);
    }

    /** Records the text; a colour without alpha bits is drawn opaque, as in the game. */
    int draw(String text, float x, float y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        RenderSystem.record(String.format("text \"%s\" x=%d y=%d color=%08X%s", text, (int) x, (int) y, color,
                shadow ? " shadow" : ""));
        return (int) x + func_78256_a(text);
    }
}
