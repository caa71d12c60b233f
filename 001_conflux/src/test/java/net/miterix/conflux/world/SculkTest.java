/*
 * Checks the sculk world code on fixed inputs. SculkFamiliarity turns per-chunk points into levels
 * 0..5, reports level changes from add, counts chunks by level and saves parallel arrays.
 * SculkGrowth.grow runs on a small flat world built by world() and must keep clear of the wall in
 * chunk 0,0.
 */
package net.miterix.conflux.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SculkTest {

    /** Dirt over stone at y 60..63 across chunks -1..1, with a wall standing on the centre chunk. */
    static ServerLevel world() {
        ServerLevel level = new MinecraftServer().overworld();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // x and z run -16..31, the 48 blocks of chunks -1..1; y 60..62 get stone and 63 dirt, so
        // the top ground is always y 63.
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) for (int y = 60; y <= 63; y++) {
            level.setBlock(m.set(x, y, z), (y == 63 ? Blocks.DIRT : Blocks.STONE).defaultBlockState(), 3);
        }
        // Block 8,8 lies in the middle of chunk 0,0, which covers blocks 0..15.
        level.setBlock(new BlockPos(8, 64, 8), Blocks.ANDESITE_WALL.defaultBlockState(), 3);
        return level;
    }

    @Test
    void pointsCrossThresholdsIntoLevels() {
        // Pairs of {points, level}: negative points give 0, 6 is the first count at level 1, 260
        // the first at level 5, and nothing goes past 5.
        int[][] cases = {{-3, 0}, {5, 0}, {6, 1}, {259, 4}, {260, 5}, {9999, 5}};
        for (int[] c : cases) assertEquals(c[1], SculkFamiliarity.levelOf(c[0]), "points " + c[0]);

        SculkFamiliarity f = new SculkFamiliarity();
        ChunkPos a = new ChunkPos(3, -2), b = new ChunkPos(-1, 0);
        // add returns {level before, level after}: 6 points lift a from 0 to 1, 13 more (19) stay
        // at 1, one more (20) reaches 2.
        assertArrayEquals(new int[]{0, 1}, f.add(a, 6));
        assertArrayEquals(new int[]{1, 1}, f.add(a, 13));
        assertArrayEquals(new int[]{1, 2}, f.add(a, 1));
        f.setPoints(b, 120);
        assertEquals(4, f.level(b));
        // a at level 2 and b at level 4 both count for "at least 2"; only b counts for 3.
        assertEquals(2, f.countAtLeast(2));
        assertEquals(1, f.countAtLeast(3));
        f.setGrown(a, 2);
        assertEquals(2, f.grown(a));
        // A chunk never touched reads as grown 0.
        assertEquals(0, f.grown(new ChunkPos(9, 9)));

        // The arrays are matched by chunk key, not by position.
        CompoundTag tag = f.save(new CompoundTag(), null);
        long[] keys = tag.getLongArray("Keys");
        int[] points = tag.getIntArray("Points");
        int[] grown = tag.getIntArray("Grown");
        for (int i = 0; i < keys.length; i++) {
            // a holds 6 + 13 + 1 = 20 points and grown 2; b holds 120 points and grown 0.
            assertEquals(keys[i] == a.toLong() ? 20 : 120, points[i]);
            assertEquals(keys[i] == a.toLong() ? 2 : 0, grown[i]);
        }
        assertEquals(2, keys.length);
    }

    @Test
    void growsOnOpenGroundButNotNearBuildings() {
        ServerLevel level = world();
        ChunkPos centre = new ChunkPos(0, 0);
        // Chunk 40,40 has no ground in this world, so nothing is placed.
        assertEquals(0, SculkGrowth.grow(level, new ChunkPos(40, 40), 0, 3));
        // Equal third and fourth arguments (3, 3) place nothing.
        assertEquals(0, SculkGrowth.grow(level, centre, 3, 3));
        int placed = SculkGrowth.grow(level, centre, 0, 3);
        assertTrue(placed > 0);
        // A fresh world gives the same count, so growth is repeatable.
        assertEquals(placed, SculkGrowth.grow(world(), centre, 0, 3));

        int changed = 0;
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) {
            Block ground = level.getBlockState(new BlockPos(x, 63, z)).getBlock();
            Block above = level.getBlockState(new BlockPos(x, 64, z)).getBlock();
            boolean grown = ground == Blocks.SCULK || above == Blocks.SCULK_VEIN;
            if (grown) changed++;
            assertTrue(ground == Blocks.SCULK || ground == Blocks.DIRT);
            // Nothing grows in the 7x7 square within 3 blocks of the wall at 8,8.
            if (Math.abs(x - 8) <= 3 && Math.abs(z - 8) <= 3) assertFalse(grown, x + "," + z);
        }
        // changed counts columns and placed counts blocks, and one column can take both sculk and
        // a vein.
        assertTrue(changed > 0 && changed <= placed);
    }
}
