/*
 * Registers the dirty redirection cube entity type in a deferred register under the
 * portalmodreloaded namespace. The builder takes the DirtyRedirectionCube constructor reference
 * and the AMBIENT classification, then a step given 0.8f twice.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.reloaded.entity.DirtyRedirectionCube;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITIES, "portalmodreloaded");

    public static final RegistryObject<EntityType<DirtyRedirectionCube>> DIRTY_REDIRECTION_CUBE =
        ENTITIES.register("dirty_redirection_cube", () -> EntityType.Builder
            .func_220322_a(DirtyRedirectionCube::new, EntityClassification.AMBIENT)
            .func_220321_a(0.8f, 0.8f)
            .func_206830_a("portalmodreloaded:dirty_redirection_cube"));

    private ModEntities() {}
}
