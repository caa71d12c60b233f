// Stand-in for Minecraft's BiomeManager: biome lookups during carving, which this project does not make.
package net.minecraft.world.level.biome;

public final class BiomeManager {
    private BiomeManager() {}
}
