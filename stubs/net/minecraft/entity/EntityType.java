// Stand-in for Minecraft 1.16.5's EntityType: a registered entity kind with its factory and size.
package net.minecraft.entity;

import javax.annotation.Nullable;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class EntityType<T extends Entity> extends ForgeRegistryEntry<EntityType<?>> {
    /**
     * The item type gets no factory here, so func_200721_a gives null for it. Minecraft's item
     * type creates an ItemEntity.
     */
    public static final EntityType<ItemEntity> field_200765_E =
            vanilla("item", new EntityType<>(null, EntityClassification.MISC, 0.25F, 0.25F));
    public static final EntityType<PlayerEntity> field_200729_aH =
            vanilla("player", new EntityType<>(null, EntityClassification.MISC, 0.6F, 1.8F));
    private final EntityType.IFactory<T> factory;
    private final EntityClassification classification;
    private final float width;
    private final float height;

    public EntityType(EntityType.IFactory<T> factory, EntityClassification classification, float width, float height) {
        this.factory = factory;
        this.classification = classification;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityType<T> type) {
        type.setRegistryName(new ResourceLocation("minecraft", id));
        ForgeRegistries.ENTITIES.register(type);
        return type;
    }

    /** create; null for types that cannot be made from a world alone (players, items). */
    @Nullable
    public T func_200721_a(World world) {
        return factory == null ? null : factory.create(this, world);
    }

    public float func_220333_h() {
        return width;
    }

    public float func_220334_j() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }

    public interface IFactory<T extends Entity> {
        T create(EntityType<T> type, World world);
    }

    public static class Builder<T extends Entity> {
        private final EntityType.IFactory<T> factory;
        private final EntityClassification classification;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityType.IFactory<T> factory, EntityClassification classification) {
            this.factory = factory;
            this.classification = classification;
        }

        public static <T extends Entity> EntityType.Builder<T> func_220322_a(EntityType.IFactory<T> factory,
                EntityClassification classification) {
            return new EntityType.Builder<>(factory, classification);
        }

        public EntityType.Builder<T> func_220321_a(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The id is ignored here; Minecraft uses it for a data-fixer lookup.
         */
        public EntityType<T> func_206830_a(String id) {
            return new EntityType<>(factory, classification, width, height);
        }
    }
}
