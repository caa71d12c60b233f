// Stand-in for Minecraft's Biome: named only, as the key type of biome ids.
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
