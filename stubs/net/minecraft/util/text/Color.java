// Stand-in for Minecraft 1.16.5's Color: an RGB text colour.
package net.minecraft.util.text;

public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color func_240743_a_(int rgb) {
        return new Color(rgb & 0xFFFFFF);
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
