// Stand-in for Minecraft 1.16.5's RenderType: a named render layer / buffer kind.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /** getTranslucent */
    public static RenderType func_228645_f_() {
        return TRANSLUCENT;
    }

    /** getLines */
    public static RenderType func_228659_m_() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
