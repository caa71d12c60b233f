// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, filled by its generator (if it has one) when made.
package net.minecraft.server.level;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class ServerChunkCache extends ChunkSource {
    private final RandomState randomState;
    private ChunkGenerator generator;

    public ServerChunkCache(int minY, int height, long seed) {
        super(minY, height);
        randomState = RandomState.create(seed);
    }

    public RandomState randomState() { return randomState; }

    /** The level's generator; null until one is set (the host's stand-in levels start without). */
    public ChunkGenerator getGenerator() { return generator; }

    /** Stand-in: the game reads the generator from the dimension's settings. */
    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }

    /** Noise only: decoration would reach into neighbours and make them, without end. */
    @Override
    protected void made(LevelChunk chunk) {
        if (generator != null) generator.fillFromNoise(Blender.empty(), randomState, new StructureManager(null), chunk).join();
    }
}
