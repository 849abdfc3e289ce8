/*
 * An item that, after its inherited func_77654_b behaviour, marks a server-side player as infected
 * with asbestos poisoning, and that shows a tooltip with two states.
 */
package net.bridazo.reloaded.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.bridazo.reloaded.effect.AsbestosPoisoningEvents;

public final class AsbestosItem extends Item {

    public AsbestosItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, LivingEntity entity) {
        // The parent method runs first and its returned stack is passed back unchanged; the
        // infection is added on top.
        ItemStack result = super.func_77654_b(stack, world, entity);
        // Limiting this to the server and to ServerPlayerEntity matches infect's signature, and it
        // writes the persistent flag only where the tick handler reads it.
        if (!world.field_72995_K && entity instanceof ServerPlayerEntity) {
            AsbestosPoisoningEvents.infect((ServerPlayerEntity) entity);
        }
        return result;
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        // While func_231172_r_ is false, only a gray translated hint with the argument Ctrl is
        // shown. Otherwise the credit line appears instead.
        if (!Screen.func_231172_r_()) {
            tooltip.add(new TranslationTextComponent("tooltip.bridazo.hold_control", "Ctrl")
                    .func_240699_a_(TextFormatting.GRAY));
            return;
        }

        tooltip.add(new StringTextComponent("Model By: Alex Example")
                .func_240699_a_(TextFormatting.GRAY));
    }

}
