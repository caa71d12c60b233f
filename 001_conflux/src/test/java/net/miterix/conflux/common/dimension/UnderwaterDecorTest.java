/*
 * Builds a small flooded chunk by hand and runs UnderwaterDecor over it for two disciplines. It
 * checks which floor block each discipline lays and that plants grow only on a soft floor. The
 * noise is passed as null, so each discipline's plain floor block is used.
 */
package net.miterix.conflux.common.dimension;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UnderwaterDecorTest {

    /**
     * The sea level given to apply; the water in sea() fills up to it.
     */
    static final int SEA = 63;

    /** Stone to y 50 and water to sea level, but the first two rows of x are dry land to y 70. */
    static ChunkAccess sea() {
        // Chunk 4,-3 spans x 64..79 and z -48..-33, which is why sea() and at() add 64 and -48.
        ChunkAccess c = new ChunkAccess(new ChunkPos(4, -3), -64, 384);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 40; y <= 70; y++) {
            // Only y 40..70 is filled: stone up to 50, water from 51 to SEA, and air above. The
            // rows with x < 2 stay stone the whole way up.
            Block b = y <= 50 || x < 2 ? Blocks.STONE : y <= SEA ? Blocks.WATER : Blocks.AIR;
            c.setBlockState(m.set(64 + x, y, -48 + z), b.defaultBlockState(), false);
        }
        return c;
    }

    static Block at(ChunkAccess c, int x, int y, int z) {
        return c.getBlockState(new BlockPos(64 + x, y, -48 + z)).getBlock();
    }

    @Test
    void repaintsWetFloorsAndPlantsOnlySoftOnes() {
        ChunkAccess phoenix = sea();
        // without noise the phoenix floor is gravel: soft, so seagrass and pickles may grow
        UnderwaterDecor.apply(phoenix, "phoenix", null, 9, -64, 320, SEA);
        int plants = 0;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            if (x < 2) {
                assertEquals(Blocks.STONE, at(phoenix, x, 50, z));
                assertEquals(Blocks.STONE, at(phoenix, x, 70, z));
                continue;
            }
            // The top three floor layers, y 48..50, turn to gravel, and y 47 keeps its stone.
            for (int y = 48; y <= 50; y++) assertEquals(Blocks.GRAVEL, at(phoenix, x, y, z));
            assertEquals(Blocks.STONE, at(phoenix, x, 47, z));
            Block above = at(phoenix, x, 51, z);
            assertTrue(Set.of(Blocks.WATER, Blocks.SEAGRASS, Blocks.TALL_SEAGRASS, Blocks.SEA_PICKLE).contains(above));
            if (above != Blocks.WATER) plants++;
            // y 52 is not checked, because a tall seagrass rooted at 51 can reach it.
            for (int y = 53; y <= SEA; y++) assertEquals(Blocks.WATER, at(phoenix, x, y, z));
        }
        // 14 wet rows of 16 columns give 224 columns, and some but not all of them get a plant.
        assertTrue(plants > 0 && plants < 224);

        // the sculk floor is deepslate, which is hard: nothing is planted
        ChunkAccess sculk = sea();
        UnderwaterDecor.apply(sculk, "sculk", null, 9, -64, 320, SEA);
        for (int x = 2; x < 16; x++) for (int z = 0; z < 16; z++) {
            // Only the top floor block is checked for deepslate.
            assertEquals(Blocks.DEEPSLATE, at(sculk, x, 50, z));
            assertEquals(Blocks.WATER, at(sculk, x, 51, z));
        }
    }
}
