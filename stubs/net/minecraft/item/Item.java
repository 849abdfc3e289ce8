// Stand-in for Minecraft 1.16.5's Item: a registered item with its properties and use hooks.
package net.minecraft.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.block.Block;
import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> implements IItemProvider {
    static final Map<Block, Item> BLOCK_TO_ITEM = new HashMap<>();
    private final Item.Properties properties;

    public Item(Item.Properties properties) {
        // Keeps the Properties object itself, so later builder calls on it change this item's
        // food; Minecraft copies the food and other settings into the item when it is built.
        this.properties = properties;
    }

    /** getItemFromBlock */
    public static Item func_150898_a(Block block) {
        return BLOCK_TO_ITEM.getOrDefault(block, Items.field_190931_a);
    }

    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
    }

    /** onItemUseFinish: food is eaten. */
    public ItemStack func_77654_b(ItemStack stack, World world, LivingEntity entity) {
        return func_219971_r() ? entity.func_213357_a(world, stack) : stack;
    }

    public ActionResultType func_195939_a(ItemUseContext context) {
        return ActionResultType.PASS;
    }

    /** Forge: whether a sneaking player still uses the clicked block. */
    public boolean doesSneakBypassUse(ItemStack stack, IBlockReader world, BlockPos pos, PlayerEntity player) {
        return false;
    }

    public boolean func_219971_r() {
        return properties.food != null;
    }

    @Nullable
    public Food func_219967_s() {
        return properties.food;
    }

    @Override
    public Item func_199767_j() {
        return this;
    }

    @Override
    public String toString() {
        // Gives the full namespaced id, or "null" before registration; Minecraft gives only the
        // path of the id.
        return String.valueOf(getRegistryName());
    }

    public static class Properties {
        private int maxStackSize = 64;
        private ItemGroup group;
        private Food food;
        private Supplier<Callable<ItemStackTileEntityRenderer>> ister;

        public Item.Properties func_200916_a(ItemGroup group) {
            this.group = group;
            return this;
        }

        public Item.Properties func_200917_a(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties func_221540_a(Food food) {
            this.food = food;
            return this;
        }

        public Item.Properties setISTER(Supplier<Callable<ItemStackTileEntityRenderer>> ister) {
            this.ister = ister;
            return this;
        }
    }
}
