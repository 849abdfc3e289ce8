// Stand-in for Minecraft 1.16.5's Blocks: the vanilla blocks the mod and the host use, registered
// under their minecraft ids when this class loads.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block field_150350_a = register("air",
            new AirBlock(AbstractBlock.Properties.func_200945_a(Material.field_151579_a).func_200942_a()));
    /**
     * No hardness or resistance is set here, so both stay 0, unlike Minecraft's stone with 1.5 and
     * 6.0.
     */
    public static final Block field_150348_b = register("stone",
            new Block(AbstractBlock.Properties.func_200949_a(Material.field_151576_e, MaterialColor.field_151665_m)));
    public static final Block field_150359_w = register("glass",
            new Block(AbstractBlock.Properties.func_200945_a(Material.field_151592_s).func_226896_b_()));
    public static final Block field_150395_bd = register("vine",
            new VineBlock(AbstractBlock.Properties.func_200945_a(Material.field_151582_l).func_200942_a()));
    public static final Block field_150442_at = register("lever",
            new LeverBlock(AbstractBlock.Properties.func_200945_a(Material.field_151594_q).func_200942_a()));
    public static final Block field_150451_bX = register("redstone_block",
            new RedstoneBlock(AbstractBlock.Properties.func_200945_a(Material.field_151573_f)));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        block.setRegistryName(new ResourceLocation("minecraft", id));
        ForgeRegistries.BLOCKS.register(block);
        return block;
    }
}
