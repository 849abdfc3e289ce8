// Stand-in for the base mod's PortalGunModifyRecipe: a crafting rule that changes a portal gun. Here:
// a grid holding one portal gun and, directly above it, one dye (nothing else) gives a copy of the gun
// whose "AccentColor" is that dye.
package net.bridazo.common.sorted.portalgun;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.DyeItem;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class PortalGunModifyRecipe {
    public boolean matches(CraftingInventory inventory, World world) {
        return gunUnderDye(inventory) >= 0;
    }

    public ItemStack assemble(CraftingInventory inventory) {
        int gun = gunUnderDye(inventory);
        if (gun < 0) return ItemStack.field_190927_a;
        ItemStack result = inventory.func_70301_a(gun).func_77946_l();
        DyeItem dye = (DyeItem) inventory.func_70301_a(gun - inventory.func_174922_i()).func_77973_b();
        result.func_196082_o().func_74778_a("AccentColor", dye.func_195962_g().func_176762_d());
        return result;
    }

    /** The gun's slot when the grid holds just a portal gun and a dye right above it, else -1. */
    private static int gunUnderDye(CraftingInventory inventory) {
        int gun = -1;
        int filled = 0;
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++) {
            ItemStack stack = inventory.func_70301_a(slot);
            if (stack.func_190926_b()) continue;
            filled++;
            if (stack.func_77973_b() instanceof PortalGun) gun = slot;
        }
        int dye = gun - inventory.func_174922_i();
        return filled == 2 && dye >= 0 && inventory.func_70301_a(dye).func_77973_b() instanceof DyeItem ? gun : -1;
    }
}
