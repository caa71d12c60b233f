// Stand-in for Minecraft's WanderingTrader: a trader entity that may be kept from despawning.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WanderingTrader extends LivingEntity {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(level); }

    /** Nothing despawns here. */
    public void setPersistenceRequired() {}
}
