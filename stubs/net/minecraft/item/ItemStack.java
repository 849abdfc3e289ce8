// Stand-in for Minecraft 1.16.5's ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TranslationTextComponent;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((IItemProvider) null);
    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundNBT tag;

    public ItemStack(@Nullable IItemProvider item) {
        this(item, 1);
    }

    public ItemStack(@Nullable IItemProvider item, int count) {
        this.item = item == null ? null : item.func_199767_j();
        this.count = count;
    }

    public Item func_77973_b() {
        return func_190926_b() ? Items.field_190931_a : item;
    }

    public boolean func_190926_b() {
        return this == field_190927_a || item == null || item == Items.field_190931_a || count <= 0;
    }

    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    public void func_190918_g(int amount) {
        count -= amount;
    }

    public boolean func_77942_o() {
        return !func_190926_b() && tag != null && !tag.isEmpty();
    }

    @Nullable
    public CompoundNBT func_77978_p() {
        return tag;
    }

    public CompoundNBT func_196082_o() {
        if (tag == null) tag = new CompoundNBT();
        return tag;
    }

    public ItemStack func_77946_l() {
        if (func_190926_b()) return field_190927_a;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.func_74737_b();
        return copy;
    }

    /** getTooltip: the item's translated name, then the lines its item adds. */
    public List<ITextComponent> func_82840_a(@Nullable PlayerEntity player, ITooltipFlag flag) {
        // Only the translated key and the item's addInformation lines; Minecraft starts from the
        // display name, so custom names and rarity colours show, and adds enchantment and
        // attribute lines.
        List<ITextComponent> lines = new ArrayList<>();
        ResourceLocation id = func_77973_b().getRegistryName();
        String kind = func_77973_b() instanceof BlockItem ? "block." : "item.";
        lines.add(new TranslationTextComponent(kind + id.func_110624_b() + "." + id.func_110623_a()));
        func_77973_b().func_77624_a(this, player == null ? null : player.field_70170_p, lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        // Prints 0 for an empty stack and appends the tag when one is set; Minecraft prints the
        // raw count and the item only.
        return func_190916_E() + " " + func_77973_b() + (func_77942_o() ? " " + tag : "");
    }
}
