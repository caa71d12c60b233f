// Stand-in for Minecraft's Feature: places blocks of one kind of decoration from a configuration.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * A subclass's place runs directly here; the game's Feature.place first asks the level whether it
 * may write at origin and returns false when it may not.
 */
public abstract class Feature<FC> {
    /** True if anything was placed. */
    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
