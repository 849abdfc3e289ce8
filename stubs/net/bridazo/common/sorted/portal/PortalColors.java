// Stand-in for the base mod's PortalColors: the portal colours, one per dye colour, with their RGB values.
package net.bridazo.common.sorted.portal;

import java.util.Locale;

public enum PortalColors {
    WHITE(0xF0F0F0),
    ORANGE(0xF28A1E),
    MAGENTA(0xC44FBD),
    LIGHT_BLUE(0x5FB3E8),
    YELLOW(0xF5D33A),
    LIME(0x7ED321),
    PINK(0xF29EB7),
    GRAY(0x4A4F54),
    LIGHT_GRAY(0x9C9D97),
    CYAN(0x179C9C),
    PURPLE(0x8035B0),
    BLUE(0x2F6FE0),
    BROWN(0x825432),
    GREEN(0x5E7C16),
    RED(0xB82E27),
    BLACK(0x1E1E22);

    private final int rgb;

    PortalColors(int rgb) {
        this.rgb = rgb;
    }

    public int getRGBValue() {
        return rgb;
    }

    /** Index of a colour by its lower-case name, e.g. "lime". */
    public static int getIndex(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT)).ordinal();
    }
}
