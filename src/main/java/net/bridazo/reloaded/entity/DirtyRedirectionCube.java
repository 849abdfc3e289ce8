/*
 * A RedirectionCube variant whose pick result is its own item, so picking the entity yields a
 * DIRTY_REDIRECTION_CUBE stack.
 */
package net.bridazo.reloaded.entity;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.bridazo.common.sorted.cube.glacier.RedirectionCube;
import net.bridazo.reloaded.registry.ModItems;

public final class DirtyRedirectionCube extends RedirectionCube {

    public DirtyRedirectionCube(EntityType<? extends LivingEntity> type, World world) {
        // Passes the type through a raw EntityType cast to the parent constructor.
        super((EntityType) type, world);
    }

    @Override
    public ItemStack getPickedResult(RayTraceResult target) {
        return new ItemStack(ModItems.DIRTY_REDIRECTION_CUBE.get());
    }

}
