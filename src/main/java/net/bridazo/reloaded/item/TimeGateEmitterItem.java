/*
 * A block item whose tooltip shows a gray hold-Ctrl hint. When Screen.func_231172_r_ is true, it
 * shows gray usage lines plus a wrench line in two colours instead.
 */
package net.bridazo.reloaded.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;

public final class TimeGateEmitterItem extends BlockItem {

    public TimeGateEmitterItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        // The hint and the detail lines never appear together: returning here keeps the detail
        // lines out while the condition is false.
        if (!Screen.func_231172_r_()) {
            tooltip.add(new TranslationTextComponent("tooltip.bridazo.hold_control", "Ctrl")
                    .func_240699_a_(TextFormatting.GRAY));
            return;
        }

        addLine(tooltip, "- Walk through the green side to enable Time Portals");
        addLine(tooltip, "- Walk through the orange side to disable Time Portals");

        // The gray text is appended to the gold prefix so that one tooltip entry carries both
        // colours. Adding them as separate entries would put them on two lines.
        IFormattableTextComponent wrench = new StringTextComponent("- Wrench:")
                .func_240699_a_(TextFormatting.GOLD);
        wrench.func_230529_a_(new StringTextComponent(" Right Click to swap the green and orange sides")
                .func_240699_a_(TextFormatting.GRAY));
        tooltip.add(wrench);
    }

    /**
     * Adds one gray line per call, keeping the styling of both usage lines identical.
     */
    private static void addLine(List<ITextComponent> tooltip, String text) {
        tooltip.add(new StringTextComponent(text).func_240699_a_(TextFormatting.GRAY));
    }

}
