/*
 * Checks UndergroundBiomes, which carves caverns and repaints rock in a chunk for a given
 * dimension. rock() builds a solid test chunk, and changed() counts the cells that differ from a
 * fresh one, which measures what apply touched. The test checks that the deep floor is left alone
 * and that a second run with the same noise gives the same chunk. It also checks that an unknown
 * dimension or missing noise changes nothing.
 */
package net.miterix.conflux.common.dimension.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UndergroundBiomesTest {

    // A raised floor, so the deep limit (minY + 12) binds before the caverns' own ranges do.
    static final int MIN_Y = -48, TOP = 80;

    /** Bedrock floor, stone up to y 80. */
    static ChunkAccess rock(int cx, int cz) {
        // The chunk starts at y -48 and is 384 tall.
        ChunkAccess c = new ChunkAccess(new ChunkPos(cx, cz), MIN_Y, 384);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = MIN_Y; y <= TOP; y++) {
            // Bedrock fills y -48..-44 and stone fills -43..80; everything above that is left
            // empty.
            c.setBlockState(m.set(cx * 16 + x, y, cz * 16 + z),
                    (y < MIN_Y + 5 ? Blocks.BEDROCK : Blocks.STONE).defaultBlockState(), false);
        }
        return c;
    }

    /** How many cells differ between two chunks at the same spot, counted from y0 up. */
    static int changed(ChunkAccess a, ChunkAccess b, int y0) {
        int n = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int bx = a.getPos().getMinBlockX(), bz = a.getPos().getMinBlockZ();
        // Counting stops below y 320.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = y0; y < 320; y++) {
            BlockState s = a.getBlockState(m.set(bx + x, y, bz + z));
            // Block states are shared instances, so != compares them exactly.
            if (s != b.getBlockState(m)) n++;
        }
        return n;
    }

    @Test
    void cavesCarveAndPaintOnlyAboveTheDeep() {
        // The fixed seed 11 keeps the counts the same from run to run.
        SimplexNoise noise = new SimplexNoise(RandomSource.create(11));
        int carved = 0, touched = 0;
        // The chunks run 0..2 along x at cz 2, which puts z at 32..47 and explains the 32 + z
        // below.
        for (int cx = 0; cx < 3; cx++) {
            ChunkAccess c = rock(cx, 2);
            UndergroundBiomes.apply(c, "sculk", noise, 5, MIN_Y, 320);
            // nothing below minY + 11 is carved or painted
            assertEquals(0, changed(c, rock(cx, 2), MIN_Y) - changed(c, rock(cx, 2), MIN_Y + 11));
            touched += changed(c, rock(cx, 2), MIN_Y);
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = MIN_Y; y <= TOP; y++) {
                if (c.getBlockState(m.set(cx * 16 + x, y, 32 + z)).isAir()) carved++;
            }
            ChunkAccess again = rock(cx, 2);
            UndergroundBiomes.apply(again, "sculk", noise, 5, MIN_Y, 320);
            // The same noise gives the same chunk on a second run.
            assertEquals(0, changed(c, again, MIN_Y));
        }
        assertTrue(carved > 0);
        // More cells change than are carved, so some stone is repainted rather than emptied.
        assertTrue(touched > carved);

        // no caverns for the dimension, or no noise: the chunk is left alone
        ChunkAccess plain = rock(0, 0);
        // plain goes through both calls and must still match a fresh rock chunk afterwards.
        UndergroundBiomes.apply(plain, "overworld", noise, 5, MIN_Y, 320);
        UndergroundBiomes.apply(plain, "sculk", null, 5, MIN_Y, 320);
        assertEquals(0, changed(plain, rock(0, 0), MIN_Y));
    }
}
