// Stand-in for Minecraft's StructureSet: structures that share one random-spread placement grid.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;

public record StructureSet(List<Structure> structures, int spacing, int separation, int salt) {

    /** As the game's linear random spread: one chunk per spacing x spacing cell may start a structure of the set. */
    public ChunkPos potentialChunk(long seed, int chunkX, int chunkZ) {
        int cx = Math.floorDiv(chunkX, spacing), cz = Math.floorDiv(chunkZ, spacing);
        RandomSource r = RandomSource.create(cx * 341873128712L + cz * 132897987541L + seed + salt);
        int room = spacing - separation;
        return new ChunkPos(cx * spacing + r.nextInt(room), cz * spacing + r.nextInt(room));
    }

    /** The game keeps a set for a generator when one of its structures may be in the generator's biomes. */
    public boolean placesIn(BiomeSource biomes) {
        // Tests equality with the source's one biome. The game instead asks whether any biome the
        // source can place is in a structure's biome set.
        return structures.stream().anyMatch(s -> s.biomes().equals(biomes.biome()));
    }
}
