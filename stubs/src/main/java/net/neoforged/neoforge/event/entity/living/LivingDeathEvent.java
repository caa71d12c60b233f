// Stand-in for NeoForge's LivingDeathEvent: posted when a living entity dies; cancelling keeps it alive.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Holds no damage source, unlike NeoForge's, which gives getSource.
 */
public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
