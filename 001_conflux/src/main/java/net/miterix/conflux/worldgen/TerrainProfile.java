/*
 * A class that cannot be instantiated and holds only the Style enum. Each constant matches one of
 * PhoenixTerrainNoise's public builders of the same name.
 */
package net.miterix.conflux.worldgen;

/**
 * Terrain profile kinds a region can wear; {@link PhoenixTerrainNoise} builds the sampler of each.
 */
public final class TerrainProfile {

    private TerrainProfile() {}

    public enum Style {
        /** Sharp crests and broad valleys. */
        RIDGED,
        /** Rolling ground bent by domain warp. */
        WARPED,
        /** Flat steps with short risers. */
        TERRACED,
        /** Plain fractal heightmap. */
        HEIGHTMAP
    }
}
