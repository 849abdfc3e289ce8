/*
 * Extends the portal gun modify recipe to accept a time portal gun. A grid matches when a dye sits
 * directly below the time gun, or a chain sits left of, right of or below it. The result then gets
 * the dye colour and lock flags written onto it. matches only widens a result that had failed, and
 * assemble copies the time gun from the grid when the original result is empty. Every helper scans
 * slots in index order, so the lowest-index time gun is the one used.
 */
package net.bridazo.reloaded.mixin;

import javax.annotation.Nullable;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.DyeColor;
import net.minecraft.item.DyeItem;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.world.World;
import net.bridazo.common.sorted.portalgun.PortalGunModifyRecipe;
import net.bridazo.reloaded.item.TimePortalGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PortalGunModifyRecipe.class, remap = false)
public abstract class PortalGunModifyRecipeMixin {

    @Inject(
            method = "matches",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void portalmodreloaded$acceptTimeDye(CraftingInventory inv, World level,
            CallbackInfoReturnable<Boolean> cir) {

        // A grid the original recipe already accepts is left as is; this hook only adds matches.
        if (cir.getReturnValueZ()) {
            return;
        }
        // For example, in a 3x3 grid with the gun in slot 4, a dye in slot 7, or a chain in slot
        // 3, 5 or 7, makes the grid match.
        if (getTimeDye(inv) != null || getPortalLocks(inv) != null) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "assemble",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void portalmodreloaded$storeTimeDye(CraftingInventory inv,
            CallbackInfoReturnable<ItemStack> cir) {

        final DyeColor dye = getTimeDye(inv);
        if (dye == null) {
            // Without a dye, only locks can change the result, and with neither the original
            // result is returned untouched.
            final PortalLocks locks = getPortalLocks(inv);
            if (locks == null) {
                return;
            }
            ItemStack item = cir.getReturnValue();
            // A non-null locks value means a time gun is in the grid, so an empty original result
            // is replaced by a copy of that gun and the ingredient stack itself is not modified.
            if (item.func_190926_b()) {
                item = getTimeGun(inv).func_77946_l();
            }
            TimePortalGunItem.applyPortalLocks(item, locks.primaryLocked,
                    locks.secondaryLocked, locks.timeOnly, locks.timeDisabled);
            cir.setReturnValue(item);
            return;
        }

        ItemStack item = cir.getReturnValue();
        if (item.func_190926_b()) {
            final ItemStack timeGun = getTimeGun(inv);
            // An empty stack here leaves the original empty result in place.
            if (timeGun.func_190926_b()) {
                return;
            }
            item = timeGun.func_77946_l();
        }
        // The dye is applied first and then any locks, so a grid holding both sets the colour and
        // the lock flags on the same stack.
        TimePortalGunItem.setTimeDyeColour(item, dye);
        final PortalLocks locks = getPortalLocks(inv);
        if (locks != null) {
            TimePortalGunItem.applyPortalLocks(item, locks.primaryLocked,
                    locks.secondaryLocked, locks.timeOnly, locks.timeDisabled);
        }
        cir.setReturnValue(item);
    }

    /**
     * Returns the colour of a dye in the slot one row below the first time gun, or null when there
     * is no gun, the gun is on the bottom row, or that slot holds something other than a dye.
     */
    private static DyeColor getTimeDye(CraftingInventory inv) {

        final ItemStack timeGun = getTimeGun(inv);
        if (timeGun.func_190926_b()) {
            return null;
        }
        int timeGunIndex = -1;
        for (int i = 0; i < inv.func_70302_i_(); i++) {
            // Compares by reference, so it finds the exact stack getTimeGun returned rather than
            // any equal one.
            if (inv.func_70301_a(i) == timeGun) {
                timeGunIndex = i;
                break;
            }
        }
        // Adding the grid width moves one row down. In a 3x3 grid a gun in slot 1 gives slot 4,
        // while a gun in slot 7 gives 10, past the last slot 8, so the result is null. The index
        // check is needed because -1 plus the width could land on a valid slot.
        final int dyeIndex = timeGunIndex + inv.func_174922_i();
        if (timeGunIndex < 0 || dyeIndex >= inv.func_70302_i_()) {
            return null;
        }
        final ItemStack dye = inv.func_70301_a(dyeIndex);
        return dye.func_77973_b() instanceof DyeItem
                ? ((DyeItem) dye.func_77973_b()).func_195962_g()
                : null;
    }

    /**
     * Returns the first time gun stack in slot order, or the shared empty stack when there is
     * none.
     */
    private static ItemStack getTimeGun(CraftingInventory inv) {

        for (int i = 0; i < inv.func_70302_i_(); i++) {
            final ItemStack item = inv.func_70301_a(i);
            if (item.func_77973_b() instanceof TimePortalGunItem) {
                return item;
            }
        }
        return ItemStack.field_190927_a;
    }

    /**
     * Reads chains around the first time gun. A chain on the left locks the primary end, one on
     * the right locks the secondary end, and one below disables time. Returns null when none of
     * these is present.
     */
    @Nullable
    private static PortalLocks getPortalLocks(CraftingInventory inv) {

        final int gunIndex = getTimeGunSlot(inv);
        if (gunIndex < 0) {
            return null;
        }
        final int width = inv.func_174922_i();
        // x is the gun's column and blocks wrap-around between rows. For example, in a 3-wide grid
        // a gun in slot 3 is at column 0, so slot 2, which is the end of the previous row, is
        // never read as its left neighbour.
        final int x = gunIndex % width;
        final int primaryIndex = x > 0 ? gunIndex - 1 : -1;
        final int secondaryIndex = x < width - 1 ? gunIndex + 1 : -1;
        final int timeIndex = gunIndex + width < inv.func_70302_i_()
                ? gunIndex + width : -1;

        final boolean primaryLocked =
                primaryIndex >= 0 && isChain(inv.func_70301_a(primaryIndex));
        final boolean secondaryLocked =
                secondaryIndex >= 0 && isChain(inv.func_70301_a(secondaryIndex));
        // timeOnly is never set on its own; it is true exactly when both side chains are present.
        final boolean timeOnly = primaryLocked && secondaryLocked;
        final boolean timeDisabled =
                timeIndex >= 0 && isChain(inv.func_70301_a(timeIndex));
        if (!primaryLocked && !secondaryLocked && !timeDisabled) {
            return null;
        }
        return new PortalLocks(primaryLocked, secondaryLocked, timeOnly,
                timeDisabled);
    }

    /**
     * Uses the same scan as getTimeGun but returns the slot index, or -1 when no time gun is
     * present.
     */
    private static int getTimeGunSlot(CraftingInventory inv) {

        for (int i = 0; i < inv.func_70302_i_(); i++) {
            if (inv.func_70301_a(i).func_77973_b() instanceof TimePortalGunItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches only the vanilla chain item, by item identity.
     */
    private static boolean isChain(ItemStack item) {
        return item.func_77973_b() == Items.field_234729_dO_;
    }

    /**
     * Immutable holder for the four flags, passed to TimePortalGunItem.applyPortalLocks in field
     * order.
     */
    private static final class PortalLocks {
        private final boolean primaryLocked;
        private final boolean secondaryLocked;
        private final boolean timeOnly;
        private final boolean timeDisabled;

        private PortalLocks(boolean primaryLocked, boolean secondaryLocked,
                boolean timeOnly, boolean timeDisabled) {

            this.primaryLocked = primaryLocked;
            this.secondaryLocked = secondaryLocked;
            this.timeOnly = timeOnly;
            this.timeDisabled = timeDisabled;
        }
    }
}
