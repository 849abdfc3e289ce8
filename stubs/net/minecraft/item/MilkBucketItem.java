// Stand-in for Minecraft 1.16.5's MilkBucketItem: drinking it cures the effects that milk cures.
package net.minecraft.item;

import net.minecraft.entity.LivingEntity;
import net.minecraft.world.World;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, LivingEntity entity) {
        if (!world.field_72995_K) entity.curePotionEffects(stack);
        return stack;
    }
}
