// Stand-in for Minecraft 1.16.5's PlayerInventory: 36 main slots (0-8 the hotbar) and the off hand.
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class PlayerInventory {
    public final NonNullList<ItemStack> field_70462_a = NonNullList.func_191197_a(36, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    public int field_70461_c;
    public final PlayerEntity field_70458_d;

    public PlayerInventory(PlayerEntity player) {
        this.field_70458_d = player;
    }

    public ItemStack func_70448_g() {
        return field_70462_a.get(field_70461_c);
    }

    /** addItemStackToInventory: the first empty main slot, hotbar first. */
    public boolean func_70441_a(ItemStack stack) {
        for (int slot = 0; slot < field_70462_a.size(); slot++) {
            if (field_70462_a.get(slot).func_190926_b()) {
                field_70462_a.set(slot, stack);
                return true;
            }
        }
        return false;
    }
}
