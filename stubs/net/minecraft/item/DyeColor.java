// Stand-in for Minecraft 1.16.5's DyeColor: the 16 dye colours with their lower-case names.
package net.minecraft.item;

import java.util.Locale;
import net.minecraft.util.IStringSerializable;

/**
 * Only the names are held; Minecraft's colours also carry ids and colour values.
 */
public enum DyeColor implements IStringSerializable {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    public String func_176762_d() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** byTranslationKey, with a fallback. */
    public static DyeColor func_204271_a(String key, DyeColor fallback) {
        for (DyeColor colour : values()) {
            if (colour.func_176762_d().equals(key)) return colour;
        }
        return fallback;
    }

    @Override
    public String func_176610_l() {
        return func_176762_d();
    }

    @Override
    public String toString() {
        return func_176762_d();
    }
}
