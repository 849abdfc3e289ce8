/*
 * Defines a harmful status effect that hurts its holder with a dedicated damage source at a fixed
 * tick interval and lists no curative items.
 */
package net.bridazo.reloaded.effect;

import java.util.Collections;
import java.util.List;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectType;
import net.minecraft.util.DamageSource;

public final class AsbestosPoisoningEffect extends Effect {

    /**
     * One shared damage source is built once, so every hit from this effect carries the same
     * asbestos_poisoning identity.
     */
    private static final DamageSource ASBESTOS_POISONING =
            new DamageSource("asbestos_poisoning")
                    .func_76348_h()
                    .func_82726_p();

    public AsbestosPoisoningEffect() {
        super(EffectType.HARMFUL, 0x718650);
    }

    @Override
    public void func_76394_a(LivingEntity entity, int amplifier) {
        entity.func_70097_a(ASBESTOS_POISONING, 4.0f);
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        // True only when duration is a multiple of 100. For example, 2147483600 passes and
        // 2147483647 does not.
        return duration % 100 == 0;
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // An empty list means no item is registered to cure this effect.
        return Collections.emptyList();
    }

}
