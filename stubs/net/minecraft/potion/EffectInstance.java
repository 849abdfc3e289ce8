// Stand-in for Minecraft 1.16.5's EffectInstance: an active effect with its remaining duration.
package net.minecraft.potion;

import net.minecraft.entity.LivingEntity;

public class EffectInstance {
    private final Effect potion;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public EffectInstance(Effect potion, int duration, int amplifier, boolean ambient, boolean showParticles,
            boolean showIcon) {
        this.potion = potion;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public Effect func_188419_a() {
        return potion;
    }

    public boolean func_188418_e() {
        return showParticles;
    }

    /** tick: performs the effect when ready, counts down, and answers whether it is still active. */
    public boolean func_76455_a(LivingEntity entity) {
        if (duration > 0) {
            if (potion.func_76397_a(duration, amplifier)) {
                potion.func_76394_a(entity, amplifier);
            }
            --duration;
        }
        return duration > 0;
    }

    /** combine: a stronger or longer instance of the same effect takes over. */
    public void func_199308_a(EffectInstance other) {
        if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) {
            amplifier = other.amplifier;
            duration = other.duration;
        }
    }

    @Override
    public String toString() {
        return potion + " x " + (amplifier + 1) + ", Duration: " + duration + ", Particles: " + showParticles;
    }
}
