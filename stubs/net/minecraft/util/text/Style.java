// Stand-in for Minecraft 1.16.5's Style: the colour of a text component.
package net.minecraft.util.text;

import javax.annotation.Nullable;

public final class Style {
    public static final Style field_240709_b_ = new Style(null);
    @Nullable
    private final Color color;

    private Style(@Nullable Color color) {
        this.color = color;
    }

    public Style func_240718_a_(@Nullable Color color) {
        return new Style(color);
    }

    /** applyFormatting: a colour formatting sets the colour. */
    public Style func_240712_a_(TextFormatting formatting) {
        return formatting.func_211163_e() == null ? this : new Style(Color.func_240743_a_(formatting.func_211163_e()));
    }
}
