// Stand-in for Minecraft 1.16.5's LivingEntity: health, held items, status effects, gravity and
// death with Forge's update, death and drops events.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.entity.ai.attributes.AttributeModifierMap;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    public float field_70759_as;
    public float field_70758_at;
    private final Map<Effect, EffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.field_190927_a;
    private ItemStack offHand = ItemStack.field_190927_a;
    private float health;
    private final float maxHealth;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, World world) {
        super(type, world);
        AttributeModifierMap attributes = type == null ? null : AttributeModifierMap.get(type);
        // Max health is read once from the type's base value and then stays fixed. In Minecraft it
        // is a live attribute that modifiers can change.
        this.maxHealth = attributes == null ? 20.0F : (float) attributes.maxHealth();
        this.health = maxHealth;
    }

    public float func_110143_aJ() {
        return health;
    }

    public void func_70606_j(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float func_110138_aP() {
        return maxHealth;
    }

    public void func_70691_i(float amount) {
        if (health > 0.0F) func_70606_j(health + amount);
    }

    @Override
    public boolean func_70089_S() {
        return super.func_70089_S() && health > 0.0F;
    }

    @Override
    public boolean func_70067_L() {
        return func_70089_S();
    }

    @Override
    public float func_70079_am() {
        return field_70759_as;
    }

    @Override
    public void func_70034_d(float yaw) {
        field_70759_as = yaw;
    }

    public ItemStack func_184586_b(Hand hand) {
        return hand == Hand.MAIN_HAND ? mainHand : offHand;
    }

    public void func_184611_a(Hand hand, ItemStack stack) {
        if (hand == Hand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack func_184614_ca() {
        return func_184586_b(Hand.MAIN_HAND);
    }

    public ItemStack func_184592_cb() {
        return func_184586_b(Hand.OFF_HAND);
    }

    public boolean func_70644_a(Effect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public EffectInstance func_70660_b(Effect effect) {
        return activeEffects.get(effect);
    }

    public Collection<EffectInstance> func_70651_bq() {
        return activeEffects.values();
    }

    /**
     * Always accepts the effect and fires no Forge event. Minecraft can refuse an effect that the
     * entity cannot be affected by.
     */
    public boolean func_195064_c(EffectInstance effect) {
        EffectInstance current = activeEffects.get(effect.func_188419_a());
        if (current == null) {
            activeEffects.put(effect.func_188419_a(), effect);
        } else {
            current.func_199308_a(effect);
        }
        return true;
    }

    public boolean func_184596_c(Effect effect) {
        return activeEffects.remove(effect) != null;
    }

    /** Forge: removes the effects that this item cures (milk). */
    public boolean curePotionEffects(ItemStack curativeItem) {
        boolean cured = false;
        Iterator<EffectInstance> effects = activeEffects.values().iterator();
        while (effects.hasNext()) {
            for (ItemStack cure : effects.next().func_188419_a().getCurativeItems()) {
                if (cure.func_77973_b() == curativeItem.func_77973_b()) {
                    effects.remove();
                    cured = true;
                    break;
                }
            }
        }
        return cured;
    }

    /** onFoodEaten: one item is used up. */
    public ItemStack func_213357_a(World world, ItemStack food) {
        food.func_190918_g(1);
        return food;
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p.field_72995_K || !func_70089_S() || dead) return false;
        func_70606_j(health - amount);
        if (health <= 0.0F) func_70645_a(source);
        return true;
    }

    /** onDeath: Forge's LivingDeathEvent, then the drops through LivingDropsEvent. */
    public void func_70645_a(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // Health is raised to 1 when death is cancelled; Minecraft leaves it as it is.
            if (health <= 0.0F) func_70606_j(1.0F);
            return;
        }
        dead = true;
        if (!field_70170_p.field_72995_K) {
            List<ItemEntity> drops = new ArrayList<>();
            for (ItemStack stack : getDeathDrops()) {
                drops.add(new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack));
            }
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
                for (ItemEntity drop : drops) {
                    field_70170_p.func_217376_c(drop);
                }
            }
            onDied();
        }
    }

    /** What this entity drops when it dies. */
    protected List<ItemStack> getDeathDrops() {
        return new ArrayList<>();
    }

    /** After death: a creature goes away; a player waits for its respawn. */
    protected void onDied() {
        // Removed at once; Minecraft removes a dying creature only after its death animation.
        func_70106_y();
    }

    @Override
    public void func_70071_h_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
        field_70758_at = field_70759_as;
        if (!field_70170_p.field_72995_K) {
            Iterator<EffectInstance> effects = new ArrayList<>(activeEffects.values()).iterator();
            while (effects.hasNext()) {
                EffectInstance effect = effects.next();
                if (!effect.func_76455_a(this)) activeEffects.remove(effect.func_188419_a(), effect);
            }
        }
        if (!func_189652_ae() && !func_184218_aH() && func_70089_S()) {
            Vector3d motion = func_213322_ci();
            func_213293_j(motion.field_72450_a, motion.field_72448_b - 0.08D, motion.field_72449_c);
            func_213315_a(func_213322_ci());
            Vector3d after = func_213322_ci();
            double friction = field_70122_E ? 0.546D : 0.91D;
            func_213293_j(after.field_72450_a * friction, after.field_72448_b * 0.98D, after.field_72449_c * friction);
        }
    }
}
