// Stand-in for Minecraft 1.16.5's Material: whether a block is solid, blocks movement or can be replaced.
package net.minecraft.block.material;

public final class Material {
    public static final Material field_151579_a = new Material(false, false, true);
    public static final Material field_151576_e = new Material(true, true, false);
    public static final Material field_151573_f = new Material(true, true, false);
    public static final Material field_151592_s = new Material(true, true, false);
    public static final Material field_151567_E = new Material(false, false, false);
    public static final Material field_151582_l = new Material(false, false, true);
    public static final Material field_151594_q = new Material(false, false, false);

    private final boolean solid;
    private final boolean blocksMovement;
    private final boolean replaceable;

    /**
     * Holds no map colour or piston push reaction, which Minecraft's materials also carry.
     */
    private Material(boolean solid, boolean blocksMovement, boolean replaceable) {
        this.solid = solid;
        this.blocksMovement = blocksMovement;
        this.replaceable = replaceable;
    }

    public boolean func_76222_j() {
        return replaceable;
    }

    public boolean func_76220_a() {
        return solid;
    }

    public boolean func_76230_c() {
        return blocksMovement;
    }
}
