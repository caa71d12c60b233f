// Stand-in for Minecraft's LivingEntity: an entity with health and mob effects.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(Level level) { super(level); }

    /** Nothing deals damage here, so health stays full. */
    public float getHealth() { return getMaxHealth(); }

    public float getMaxHealth() { return 20f; }

    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    /** Replaces the running instance of the same effect; true as the game does when it took. */
    public boolean addEffect(MobEffectInstance instance) {
        // The game merges a new instance into a running one of the same effect rather than
        // replacing it outright.
        effects.put(instance.getEffect(), instance);
        return true;
    }
}
