// Stand-in for Minecraft's EntityType: a kind of entity that can make new ones of its kind.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<WanderingTrader> WANDERING_TRADER = new EntityType<>("wandering_trader", WanderingTrader::new);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** A new entity of this kind in the level (not yet added to it). */
    public T create(Level level) { return factory.apply(this, level); }

    @Override
    public String toString() { return id; }
}
