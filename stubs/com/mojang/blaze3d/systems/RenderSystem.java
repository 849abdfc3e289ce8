// Stand-in for Mojang's blaze3d RenderSystem: nothing is rasterised; every draw and the useful state
// changes are recorded as text lines for the current frame, for the host to read.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RenderSystem {
    private static final List<String> LINES = new ArrayList<>();
    private static final float[] COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static String boundTexture = "none";

    private RenderSystem() {
    }

    /** Starts a new frame record. */
    public static void beginFrame() {
        LINES.clear();
    }

    /** Adds one line to the frame record. */
    public static void record(String line) {
        LINES.add(line);
    }

    /** The lines recorded since beginFrame. */
    public static List<String> frame() {
        return new ArrayList<>(LINES);
    }

    /** Remembers the texture that later blits draw from (set by TextureManager). */
    public static void bindTexture(String id) {
        boundTexture = id;
    }

    public static String boundTexture() {
        return boundTexture;
    }

    /** The colour set by color4f, as "r,g,b,a". */
    public static String color() {
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f,%.2f", COLOR[0], COLOR[1], COLOR[2], COLOR[3]);
    }

    public static void color4f(float red, float green, float blue, float alpha) {
        COLOR[0] = red;
        COLOR[1] = green;
        COLOR[2] = blue;
        COLOR[3] = alpha;
    }

    public static void activeTexture(int texture) {
        record("activeTexture unit " + (texture - org.lwjgl.opengl.GL13.GL_TEXTURE0));
    }

    public static void enableBlend() {
        record("enableBlend");
    }

    public static void disableBlend() {
        record("disableBlend");
    }

    public static void defaultBlendFunc() {
        record("defaultBlendFunc");
    }

    public static void enableDepthTest() {
        record("enableDepthTest");
    }

    public static void depthMask(boolean flag) {
        record("depthMask " + flag);
    }

    public static void lineWidth(float width) {
        record("lineWidth " + width);
    }
}
