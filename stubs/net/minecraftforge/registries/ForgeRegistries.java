// Stand-in for Forge's ForgeRegistries: the game registries the mod registers into and looks up.
package net.minecraftforge.registries;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityType;
import net.minecraft.item.Item;
import net.minecraft.potion.Effect;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

/**
 * These registries start empty, so an air default gives null until air is registered; Forge's
 * already hold the game's entries.
 */
public final class ForgeRegistries {
    /** Unknown block ids answer air, as the vanilla-backed block registry does. */
    public static final IForgeRegistry<Block> BLOCKS =
            new ForgeRegistry<>(new ResourceLocation("block"), new ResourceLocation("air"));
    public static final IForgeRegistry<Item> ITEMS =
            new ForgeRegistry<>(new ResourceLocation("item"), new ResourceLocation("air"));
    public static final IForgeRegistry<EntityType<?>> ENTITIES =
            new ForgeRegistry<>(new ResourceLocation("entity_type"), null);
    public static final IForgeRegistry<Effect> POTIONS =
            new ForgeRegistry<>(new ResourceLocation("mob_effect"), null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS =
            new ForgeRegistry<>(new ResourceLocation("sound_event"), null);
    public static final IForgeRegistry<TileEntityType<?>> TILE_ENTITIES =
            new ForgeRegistry<>(new ResourceLocation("block_entity_type"), null);

    private ForgeRegistries() {
    }
}
