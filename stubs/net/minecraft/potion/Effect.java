// Stand-in for Minecraft 1.16.5's Effect: a status effect; the living entity asks isReady each tick
// with the remaining duration and then calls performEffect.
package net.minecraft.potion;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Effect extends ForgeRegistryEntry<Effect> {
    private final EffectType type;
    private final int liquidColor;

    protected Effect(EffectType type, int liquidColor) {
        this.type = type;
        this.liquidColor = liquidColor;
    }

    public void func_76394_a(LivingEntity entity, int amplifier) {
    }

    public boolean func_76397_a(int duration, int amplifier) {
        return false;
    }

    /** Forge: the items that cure this effect; milk by default. */
    public List<ItemStack> getCurativeItems() {
        List<ItemStack> items = new ArrayList<>();
        items.add(new ItemStack(Items.field_151117_aB));
        return items;
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
