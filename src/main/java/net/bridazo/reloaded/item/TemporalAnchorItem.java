/*
 * A block item whose whole tooltip comes from ModUtil.addTooltip under the key temporal_anchor.
 */
package net.bridazo.reloaded.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.bridazo.core.util.ModUtil;

public final class TemporalAnchorItem extends BlockItem {

    public TemporalAnchorItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        // The parent tooltip method is not called, so only the lines ModUtil adds appear, and
        // there is no hold-Ctrl gate here.
        ModUtil.addTooltip("temporal_anchor", tooltip);
    }

}
