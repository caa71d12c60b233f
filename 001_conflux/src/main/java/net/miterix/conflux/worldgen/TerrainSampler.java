package net.miterix.conflux.worldgen;

/**
 * Terrain sampler — a function of world coordinates.
 */
@FunctionalInterface
public interface TerrainSampler {
    /**
     * TerrainRegions mixes values from two samplers linearly, so they share one scale.
     */
    double sample(int x, int y, int z);
}
