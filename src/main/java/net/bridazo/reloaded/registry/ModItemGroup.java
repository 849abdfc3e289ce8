/*
 * Defines one item group named portalmodreloaded, shared through INSTANCE, whose overridden method
 * returns a new ItemStack of ModItems.TIME_PORTAL_GUN on every call.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.item.ItemGroup;
import net.minecraft.item.ItemStack;

public final class ModItemGroup extends ItemGroup {
    public static final ModItemGroup INSTANCE = new ModItemGroup();

    private ModItemGroup() {
        super("portalmodreloaded");
    }

    @Override
    public ItemStack func_78016_d() {
        return new ItemStack(ModItems.TIME_PORTAL_GUN.get());
    }
}
