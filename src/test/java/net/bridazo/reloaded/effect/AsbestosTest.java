/*
 * Checks the asbestos food and its effect: the tooltip detail behind Ctrl, that only a player gets
 * poisoned, the periodic damage, reapplication after clearing or on login, removal only after
 * death and respawn, and no natural healing while poisoned. Poisoned state is read in two ways:
 * through the effect instance and through a persistent boolean under
 * portalmodreloaded_asbestos_poisoning.
 */
package net.bridazo.reloaded.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import host.Game;
import net.bridazo.reloaded.entity.DirtyRedirectionCube;
import net.bridazo.reloaded.registry.ModEffects;
import net.bridazo.reloaded.registry.ModEntities;
import net.bridazo.reloaded.registry.ModItems;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Eating asbestos poisons the player until death and stops natural healing. */
class AsbestosTest {
    private static EffectInstance poisoning(LivingEntity entity) {
        return entity.func_70660_b(ModEffects.ASBESTOS_POISONING.get());
    }

    private static boolean flagged(LivingEntity entity) {
        return entity.getPersistentData().func_74767_n("portalmodreloaded_asbestos_poisoning");
    }

    private static Game poisoned() {
        Game game = Game.start();
        game.run("hold portalmodreloaded:asbestos");
        game.run("eat");
        return game;
    }

    @Test
    void eatingInfectsOnlyAPlayerAndTheTooltipHidesBehindCtrl() {
        Game game = Game.start();
        game.run("hold portalmodreloaded:asbestos");
        // Without Ctrl the second tooltip line is a hint; with Ctrl held it is replaced by the
        // credit line.
        assertEquals(Arrays.asList("Asbestos", "Hold Ctrl for more info"), game.run("tooltip"));
        game.run("key ctrl down");
        assertEquals(Arrays.asList("Asbestos", "Model By: Alex Example"), game.run("tooltip"));
        game.run("key ctrl up");
        game.run("eat");
        assertTrue(flagged(game.player()));
        assertFalse(poisoning(game.player()).func_188418_e());

        // A cube finishing the food directly through the item's method gets neither the flag nor
        // the effect.
        DirtyRedirectionCube cube = new DirtyRedirectionCube(ModEntities.DIRTY_REDIRECTION_CUBE.get(), game.world);
        ItemStack food = new ItemStack(ModItems.ASBESTOS.get());
        food.func_77973_b().func_77654_b(food, game.world, cube);
        assertFalse(flagged(cube));
        assertNull(poisoning(cube));
    }

    @Test
    void poisoningHurtsEveryHundredTicksAndStaysUntilDeath() {
        Game game = poisoned();
        // Health holds at 20 through 47 ticks after eating and drops by 4 on the next tick.
        game.run("tick 47");
        assertEquals(20.0F, game.player().func_110143_aJ());
        game.run("tick");
        assertEquals(16.0F, game.player().func_110143_aJ());
        // Clearing effects removes the poisoning only until the next tick.
        game.run("/effect clear @s");
        assertNull(poisoning(game.player()));
        game.run("tick");
        assertNotNull(poisoning(game.player()));
        game.run("/effect clear @s");
        // After clearing again, posting a login event restores the effect at once, without a tick.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player()));
        assertNotNull(poisoning(game.player()));

        // After return and a tick, both flag and effect remain. Within 500 more ticks the player
        // dies with the asbestos message, and after respawn and a tick both are gone.
        game.run("return");
        game.run("tick");
        assertTrue(flagged(game.player()));
        assertNotNull(poisoning(game.player()));
        assertTrue(game.run("tick 500").contains("[chat] Player died of asbestos poisoning"));
        game.run("respawn");
        game.run("tick");
        assertFalse(flagged(game.player()));
        assertNull(poisoning(game.player()));
    }

    @Test
    void naturalHealingStopsWhilePoisoned() {
        Game game = Game.start();
        // Unpoisoned, health set to 10 rises within 10 ticks.
        game.player().func_70606_j(10.0F);
        game.run("tick 10");
        assertTrue(game.player().func_110143_aJ() > 10.0F);
        // Poisoned, health stays exactly at 10 for 40 ticks. Forty is below the 48 ticks before
        // the first hit seen above, so neither healing nor damage can occur in that window.
        game = poisoned();
        game.player().func_70606_j(10.0F);
        game.run("tick 40");
        assertEquals(10.0F, game.player().func_110143_aJ());
    }
}
