/*
 * Decides whether landform physics should skip an entity. The scoreboard tag is checked first,
 * then each registered rule in registration order, stopping at the first rule that accepts the
 * entity.
 */
package net.miterix.conflux.common.dimension.physics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

/**
 * Lets entities opt out of landform physics: any entity with the scoreboard tag
 * {@link #TAG} ({@code /tag @s add conflux_no_physics}), or any entity a registered rule
 * exempts (another mod's vehicles, say).
 */
public final class PhysicsHook {

    public static final String TAG = "conflux_no_physics";

    /**
     * Copy-on-write lets rules be added from any thread while exempt() iterates, without a
     * ConcurrentModificationException.
     */
    private static final List<Predicate<Entity>> RULES = new CopyOnWriteArrayList<>();

    private PhysicsHook() {}

    /** Add a rule; entities it accepts are left alone. */
    public static void register(Predicate<Entity> rule) {
        RULES.add(rule);
    }

    public static boolean exempt(Entity entity) {
        if (entity.getTags().contains(TAG)) return true;
        for (Predicate<Entity> rule : RULES) {
            if (rule.test(entity)) return true;
        }
        return false;
    }
}
