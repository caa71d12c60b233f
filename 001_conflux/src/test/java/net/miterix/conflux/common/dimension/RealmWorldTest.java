/*
 * Checks the realms' terrain through console block lookups, and checks the /conflux world
 * commands. The terrain test also runs DisciplineChunkGenerator again by hand on a fresh chunk
 * with the level's seed and compares one column, so generation there must depend only on the seed
 * and the position.
 */
package net.miterix.conflux.common.dimension;

import static net.miterix.conflux.common.dimension.EtherealSpawnTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.RandomState;
import standin.Host;

/** The discipline realms' terrain and the world commands, from the console. */
class RealmWorldTest {

    private final Host host = Host.start(false);

    @Test
    void realmsGenerateGroundLandformsAndTreesTheSameEachTime() {
        // Each lookup names its own dimension, so both realms are read in one run.
        String out = run(host, "block 0 60 0 phoenixconflux:conflux/sculk", "block -59 67 -263 phoenixconflux:conflux/phoenix",
                "block -100 85 -89 phoenixconflux:conflux/phoenix", "block -7385 180 3533 phoenixconflux:conflux/phoenix");
        assertTrue(out.contains("0, 60, 0 in phoenixconflux:conflux/sculk: Block{minecraft:stone}"), out);
        // a phoenix plateau's banded wall, a generated tree's trunk, the Wings of the First Flame
        assertTrue(out.contains("Block{minecraft:smooth_basalt}"), out);
        assertTrue(out.contains("Block{minecraft:stripped_dark_oak_log}"), out);
        assertTrue(out.contains("Block{minecraft:magma_block}"), out);
        // a second run of the generator with the same seed lays the same blocks under the plateau
        var level = host.server.getLevel(ConfluxDimensionFactory.key("phoenix"));
        // -59 >> 4 is -4 and -263 >> 4 is -17, which is the chunk that holds the looked-up column.
        // The chunk is built from y -64 with a height of 384.
        ProtoChunk again = new ProtoChunk(new ChunkPos(-59 >> 4, -263 >> 4), -64, 384);
        // Only the random state and the chunk are passed in; the other arguments are null.
        new DisciplineChunkGenerator(null, "phoenix").fillFromNoise(null, RandomState.create(level.getSeed()), null, again);
        // The compared column, y -64 to 79, includes the smooth_basalt wall at y 67 found above.
        for (int y = -64; y < 80; y++) {
            BlockPos p = new BlockPos(-59, y, -263);
            assertEquals(level.getBlockState(p), again.getBlockState(p), "y " + y);
        }
    }

    @Test
    void treeGiantTreeAndColossusCommands() {
        String out = run(host, "op 2", "tp 100 100 60 phoenixconflux:conflux/phoenix", "/conflux tree nosuch",
                "/conflux tree ember_tree", "block 100 95 60", "/conflux gianttree phoenix towering 40 72 40 7",
                "/conflux colossus list", "/conflux colossus locate megagear");
        assertTrue(out.contains("Unknown tree type 'nosuch'."), out);
        assertTrue(out.contains("Block{phoenixconflux:phoenix_log}"), out);
        // The giant tree command reports the height of the tree it placed.
        assertTrue(out.contains("Placed a towering phoenix tree, 63 blocks tall"), out);
        // Each list line reads: id - name (discipline, radius).
        assertTrue(out.contains("sleeping_giant - The Sleeping Giant (sealed_b, radius 310)"), out);
        assertTrue(out.contains("The Megagear: "), out);
        run(host, "/conflux colossus tp caldera_of_ash_and_sun");
        // Teleporting to a colossus puts the player high up, above y 200.
        assertTrue(host.player.getY() > 200);
    }
}
