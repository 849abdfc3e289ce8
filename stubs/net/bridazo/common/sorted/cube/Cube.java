// Stand-in for the base mod's Cube: a weighted cube entity. It travels through portals, a fizzler
// destroys it, and it drops (and is picked as) the item registered under its entity type's id.
package net.bridazo.common.sorted.cube;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.bridazo.common.entities.Fizzleable;
import net.bridazo.common.sorted.portal.ITeleportable2;
import net.bridazo.core.init.SoundInit;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifierMap;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;

public class Cube extends LivingEntity implements Fizzleable, ITeleportable2 {
    private int justUsedPortal = -1;

    public Cube(EntityType<? extends Cube> type, World world) {
        super(type, world);
    }

    /** One hit breaks a cube (into its item). */
    public static AttributeModifierMap.MutableAttribute createAttributes() {
        return new AttributeModifierMap.MutableAttribute().maxHealth(1.0D);
    }

    @Override
    public void onTouchingFizzler() {
        if (field_70128_L) return;
        func_184210_p();
        field_70170_p.func_184148_a(null, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), SoundInit.ENTITY_FIZZLE.get(),
                SoundCategory.NEUTRAL, 1.0F, 1.0F);
        func_70106_y();
    }

    /** The item registered under the entity type's id. */
    @Override
    public ItemStack getPickedResult(@Nullable RayTraceResult target) {
        Item item = func_200600_R() == null ? null : ForgeRegistries.ITEMS.getValue(func_200600_R().getRegistryName());
        return item == null ? ItemStack.field_190927_a : new ItemStack(item);
    }

    @Override
    protected List<ItemStack> getDeathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        ItemStack item = getPickedResult(null);
        if (!item.func_190926_b()) drops.add(item);
        return drops;
    }

    @Override
    public int getJustUsedPortal() {
        return justUsedPortal;
    }

    @Override
    public void setJustUsedPortal(int portalEntityId) {
        justUsedPortal = portalEntityId;
    }
}
