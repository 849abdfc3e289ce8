// Stand-in for Forge's LivingDropsEvent: cancelling it drops nothing.
package net.minecraftforge.event.entity.living;

import java.util.Collection;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.util.DamageSource;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDropsEvent extends LivingEvent {
    private final DamageSource source;
    /**
     * Stored without a getter, unlike Forge's getDrops.
     */
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops) {
        super(entity);
        this.source = source;
        this.drops = drops;
    }

    public DamageSource getSource() {
        return source;
    }
}
