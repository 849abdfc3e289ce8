// Stand-in for Minecraft 1.16.5's MaterialColor: a block's map colour.
package net.minecraft.block.material;

public final class MaterialColor {
    public static final MaterialColor field_151660_b = new MaterialColor(0x000000);
    public static final MaterialColor field_151665_m = new MaterialColor(0x707070);
    public static final MaterialColor field_151670_w = new MaterialColor(0x4C4C4C);
    public static final MaterialColor field_151677_p = new MaterialColor(0xFFFCF5);
    public static final MaterialColor field_151651_C = new MaterialColor(0x667F33);
    public static final MaterialColor field_151668_h = new MaterialColor(0xA7A7A7);
    public static final MaterialColor field_151679_y = new MaterialColor(0x4C7F99);
    public static final MaterialColor field_151676_q = new MaterialColor(0xD87F33);

    public final int field_76291_p;

    /**
     * Holds only the colour value, without the index and shared colour table that Minecraft keeps.
     */
    private MaterialColor(int colour) {
        this.field_76291_p = colour;
    }
}
