// Stand-in for Minecraft 1.16.5's FoodStats: hunger, saturation and natural regeneration, which heals
// the player through PlayerEntity.func_70691_i as the game does.
package net.minecraft.util;

import net.minecraft.entity.player.PlayerEntity;

public class FoodStats {
    private int foodLevel = 20;
    private float foodSaturationLevel = 5.0F;
    private float foodExhaustionLevel;
    private int foodTimer;

    public void func_75122_a(int food, float saturation) {
        foodLevel = Math.min(food + foodLevel, 20);
        foodSaturationLevel = Math.min(foodSaturationLevel + food * saturation * 2.0F, foodLevel);
    }

    /** tick */
    public void func_75118_a(PlayerEntity player) {
        if (foodExhaustionLevel > 4.0F) {
            foodExhaustionLevel -= 4.0F;
            if (foodSaturationLevel > 0.0F) {
                foodSaturationLevel = Math.max(foodSaturationLevel - 1.0F, 0.0F);
            } else {
                // The game skips this drop on peaceful.
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        // Regeneration here ignores the naturalRegeneration game rule, which the game checks.
        if (foodSaturationLevel > 0.0F && player.func_70996_bM() && foodLevel >= 20) {
            ++foodTimer;
            if (foodTimer >= 10) {
                float amount = Math.min(foodSaturationLevel, 6.0F);
                player.func_70691_i(amount / 6.0F);
                func_75113_a(amount);
                foodTimer = 0;
            }
        } else if (foodLevel >= 18 && player.func_70996_bM()) {
            ++foodTimer;
            if (foodTimer >= 80) {
                player.func_70691_i(1.0F);
                func_75113_a(6.0F);
                foodTimer = 0;
            }
        } else if (foodLevel <= 0) {
            ++foodTimer;
            if (foodTimer >= 80) {
                // Starving stops at 10 health on any difficulty; the game starves down to 1 on
                // normal and kills on hard.
                if (player.func_110143_aJ() > 10.0F) player.func_70097_a(DamageSource.field_76366_f, 1.0F);
                foodTimer = 0;
            }
        } else {
            foodTimer = 0;
        }
    }

    public void func_75113_a(float exhaustion) {
        foodExhaustionLevel = Math.min(foodExhaustionLevel + exhaustion, 40.0F);
    }

    public int func_75116_a() {
        return foodLevel;
    }
}
