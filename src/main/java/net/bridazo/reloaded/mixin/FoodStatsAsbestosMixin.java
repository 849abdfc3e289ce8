/*
 * Replaces the heal invocation inside the food stats tick with a guarded call. The rest of the
 * tick's hunger and saturation bookkeeping still runs, and only the health gain is withheld.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.FoodStats;
import net.bridazo.reloaded.registry.ModEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Skips the natural food-based healing call in FoodStats while the player has
 * Asbestos Poisoning.
 */
@Mixin(FoodStats.class)
public final class FoodStatsAsbestosMixin {
    @Redirect(
            method = "func_75118_a",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/entity/player/PlayerEntity;func_70691_i(F)V"))
    private void portalmodreloaded$blockNaturalHealing(PlayerEntity player, float amount) {
        // When the effect is absent, the original amount is passed through unchanged, so normal
        // regeneration rates are kept.
        if (!player.func_70644_a(ModEffects.ASBESTOS_POISONING.get())) {
            player.func_70691_i(amount);
        }
    }
}
