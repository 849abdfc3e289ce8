// Stand-in for Minecraft 1.16.5's CraftingInventory: a width x height grid of stacks.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class CraftingInventory {
    private final NonNullList<ItemStack> stacks;
    private final int width;

    public CraftingInventory(int width, int height) {
        this.stacks = NonNullList.func_191197_a(width * height, ItemStack.field_190927_a);
        this.width = width;
    }

    public int func_70302_i_() {
        return stacks.size();
    }

    public ItemStack func_70301_a(int index) {
        return index >= 0 && index < stacks.size() ? stacks.get(index) : ItemStack.field_190927_a;
    }

    /** setInventorySlotContents */
    public void func_70299_a(int index, ItemStack stack) {
        // Unlike Minecraft, no menu is notified, so nothing recomputes a crafting result.
        stacks.set(index, stack);
    }

    public int func_174922_i() {
        return width;
    }
}
