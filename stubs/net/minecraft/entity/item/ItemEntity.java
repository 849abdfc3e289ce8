// Stand-in for Minecraft 1.16.5's ItemEntity: a dropped item stack lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(World world, double x, double y, double z, ItemStack stack) {
        super(net.minecraft.entity.EntityType.field_200765_E, world);
        this.stack = stack;
        func_70107_b(x, y, z);
    }

    @Override
    public String toString() {
        return "ItemEntity[" + stack + "]";
    }
}
