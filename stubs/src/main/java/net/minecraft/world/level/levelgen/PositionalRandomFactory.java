// Stand-in for Minecraft's PositionalRandomFactory: a random source per block position, all from one seed.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public final class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) { this.seed = seed; }

    public RandomSource at(int x, int y, int z) {
        long h = seed ^ (x * 3129871L) ^ (z * 116129781L) ^ ((long) y << 1);
        return RandomSource.create(h * h * 42317861L + h * 11L);
    }
}
