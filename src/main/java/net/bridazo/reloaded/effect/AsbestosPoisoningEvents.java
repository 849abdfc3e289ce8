/*
 * Keeps a player permanently poisoned once infected. infect stores a boolean under INFECTED_KEY in
 * the player's persistent data, and the tick and login handlers re-apply the effect through
 * ensureEffect whenever that flag is set. The flag, not the effect, decides infection, so removing
 * the effect alone lasts only until the next server tick. A clone after death clears both the flag
 * and the effect, while any other clone copies the flag to the new player.
 */
package net.bridazo.reloaded.effect;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.reloaded.registry.ModEffects;

@Mod.EventBusSubscriber(modid = "portalmodreloaded", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsbestosPoisoningEvents {

    private static final String INFECTED_KEY = "portalmodreloaded_asbestos_poisoning";

    private AsbestosPoisoningEvents() {
    }

    public static void infect(ServerPlayerEntity player) {
        player.getPersistentData().func_74757_a(INFECTED_KEY, true);
        ensureEffect(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side ticks for ServerPlayerEntity instances goes on, so the
        // cast below cannot fail.
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K || !(event.player instanceof ServerPlayerEntity)) return;
        if (!event.player.getPersistentData().func_74767_n(INFECTED_KEY)) return;

        ensureEffect((ServerPlayerEntity) event.player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        if (!event.getPlayer().getPersistentData().func_74767_n(INFECTED_KEY)) return;

        ensureEffect((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent
    public static void onPlayerCloned(PlayerEvent.Clone event) {
        // A death clone drops both the flag and the effect. Non-death clones carry only the flag,
        // and the tick handler then restores the effect.
        if (event.isWasDeath()) {
            event.getPlayer().getPersistentData().func_82580_o(INFECTED_KEY);
            event.getPlayer().func_184596_c(ModEffects.ASBESTOS_POISONING.get());
            return;
        }

        CompoundNBT originalData = event.getOriginal().getPersistentData();
        if (originalData.func_74767_n(INFECTED_KEY)) {
            event.getPlayer().getPersistentData().func_74757_a(INFECTED_KEY, true);
        }
    }

    private static void ensureEffect(ServerPlayerEntity player) {
        EffectInstance current = player.func_70660_b(ModEffects.ASBESTOS_POISONING.get());
        // Re-adds the effect only when it is absent or func_188418_e reports true, so ticks with a
        // valid instance do nothing. The old instance is removed before the maximum-duration,
        // amplifier-0 one is added.
        if (current == null || current.func_188418_e()) {
            player.func_184596_c(ModEffects.ASBESTOS_POISONING.get());
            player.func_195064_c(new EffectInstance(
                    ModEffects.ASBESTOS_POISONING.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    false,
                    true
            ));
        }
    }

}
