// Stand-in for Minecraft 1.16.5's Items: the vanilla items the mod and the host use, registered under
// their minecraft ids when this class loads.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /**
     * Air is a plain BlockItem and chain a plain Item, not Minecraft's AirItem and chain
     * BlockItem; no item here gets a creative tab.
     */
    public static final Item field_190931_a = register("air", new BlockItem(Blocks.field_150350_a, new Item.Properties()));
    public static final Item field_234729_dO_ = register("chain", new Item(new Item.Properties()));
    public static final Item field_151117_aB = register("milk_bucket",
            new MilkBucketItem(new Item.Properties().func_200917_a(1)));
    public static final Item field_221585_m = block(Blocks.field_150348_b);
    public static final Item field_221650_am = block(Blocks.field_150359_w);
    public static final Item field_221761_cs = block(Blocks.field_150442_at);
    public static final Item field_221858_em = block(Blocks.field_150451_bX);
    public static final Item field_221796_dh = block(Blocks.field_150395_bd);

    static {
        for (DyeColor colour : DyeColor.values()) {
            register(colour.func_176762_d() + "_dye", new DyeItem(colour, new Item.Properties()));
        }
    }

    private Items() {
    }

    private static Item block(Block block) {
        return register(block.getRegistryName().func_110623_a(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        item.setRegistryName(new ResourceLocation("minecraft", id));
        ForgeRegistries.ITEMS.register(item);
        return item;
    }
}
