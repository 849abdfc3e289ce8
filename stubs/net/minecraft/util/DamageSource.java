// Stand-in for Minecraft 1.16.5's DamageSource: a damage type with its death message key.
package net.minecraft.util;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class DamageSource {
    /**
     * Here inWall does not bypass armour, unlike the game's.
     */
    public static final DamageSource field_76368_d = new DamageSource("inWall");
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld").func_76348_h();
    public static final DamageSource field_76366_f = new DamageSource("starve").func_76348_h();
    public final String field_76373_n;
    private boolean bypassesArmor;
    private boolean magic;

    public DamageSource(String damageType) {
        this.field_76373_n = damageType;
    }

    public DamageSource func_76348_h() {
        bypassesArmor = true;
        return this;
    }

    public DamageSource func_82726_p() {
        magic = true;
        return this;
    }

    /** getDeathMessage: "death.attack.<type>" with the victim's name. */
    public ITextComponent func_151519_b(LivingEntity entity) {
        // The game uses a ".player" key naming the attacker when there is one.
        return new TranslationTextComponent("death.attack." + field_76373_n, entity.func_200200_C_());
    }
}
