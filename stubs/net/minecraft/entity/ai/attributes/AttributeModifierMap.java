// Stand-in for Minecraft 1.16.5's AttributeModifierMap: base attribute values of a living entity
// type (only max health and movement speed here), and the global table Forge fills from
// EntityAttributeCreationEvent.
package net.minecraft.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.entity.EntityType;

/**
 * Only max health and movement speed are held; Minecraft's map holds any registered attribute.
 */
public class AttributeModifierMap {
    private static final Map<EntityType<?>, AttributeModifierMap> BY_TYPE = new HashMap<>();
    private final double maxHealth;
    private final double movementSpeed;

    private AttributeModifierMap(double maxHealth, double movementSpeed) {
        this.maxHealth = maxHealth;
        this.movementSpeed = movementSpeed;
    }

    public double maxHealth() {
        return maxHealth;
    }

    public double movementSpeed() {
        return movementSpeed;
    }

    public static void put(EntityType<?> type, AttributeModifierMap map) {
        BY_TYPE.put(type, map);
    }

    @Nullable
    public static AttributeModifierMap get(EntityType<?> type) {
        return BY_TYPE.get(type);
    }

    public static class MutableAttribute {
        private double maxHealth = 20.0D;
        private double movementSpeed = 0.1D;

        public MutableAttribute maxHealth(double value) {
            maxHealth = value;
            return this;
        }

        public MutableAttribute movementSpeed(double value) {
            movementSpeed = value;
            return this;
        }

        public AttributeModifierMap func_233813_a_() {
            return new AttributeModifierMap(maxHealth, movementSpeed);
        }
    }
}
