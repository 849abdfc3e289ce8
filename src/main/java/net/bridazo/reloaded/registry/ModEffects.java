/*
 * Registers one effect, AsbestosPoisoningEffect, in a deferred register under the
 * portalmodreloaded namespace, built through its no-argument constructor when the potions registry
 * fires.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.potion.Effect;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.reloaded.effect.AsbestosPoisoningEffect;

public final class ModEffects {
    public static final DeferredRegister<Effect> EFFECTS =
        DeferredRegister.create(ForgeRegistries.POTIONS, "portalmodreloaded");

    public static final RegistryObject<Effect> ASBESTOS_POISONING =
        EFFECTS.register("asbestos_poisoning", AsbestosPoisoningEffect::new);

    private ModEffects() {}
}
