// Stand-in for Minecraft's RandomState: the seed-derived random streams of one level's generation.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RandomState {
    private final long seed;
    private final Map<ResourceLocation, PositionalRandomFactory> factories = new ConcurrentHashMap<>();

    private RandomState(long seed) { this.seed = seed; }

    /** Stand-in: the game makes it from noise settings and the seed; here the seed is all there is. */
    public static RandomState create(long seed) { return new RandomState(seed); }

    /** One stream of its own per id, mixed from the world seed and the id. */
    public PositionalRandomFactory getOrCreateRandomFactory(ResourceLocation id) {
        return factories.computeIfAbsent(id, k -> new PositionalRandomFactory(seed * 31L + k.toString().hashCode() * 0x9E3779B97F4A7C15L));
    }
}
