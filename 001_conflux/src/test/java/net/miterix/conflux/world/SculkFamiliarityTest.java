package net.miterix.conflux.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SculkFamiliarityTest {

    @Test
    void pointsCrossThresholdsIntoLevels() {
        int[][] cases = {{-3, 0}, {5, 0}, {6, 1}, {19, 1}, {20, 2}, {50, 3}, {259, 4}, {260, 5}, {9999, 5}};
        for (int[] c : cases) assertEquals(c[1], SculkFamiliarity.levelOf(c[0]), "points " + c[0]);

        SculkFamiliarity f = new SculkFamiliarity();
        ChunkPos a = new ChunkPos(3, -2), b = new ChunkPos(-1, 0);
        assertArrayEquals(new int[]{0, 1}, f.add(a, 6));
        assertArrayEquals(new int[]{1, 1}, f.add(a, 13));
        assertArrayEquals(new int[]{1, 2}, f.add(a, 1));
        f.setPoints(b, 120);
        assertEquals(4, f.level(b));
        assertEquals(2, f.countAtLeast(2));
        assertEquals(1, f.countAtLeast(3));
        f.setGrown(a, 2);
        assertEquals(2, f.grown(a));
        assertEquals(0, f.grown(new ChunkPos(9, 9)));

        CompoundTag tag = f.save(new CompoundTag(), null);
        long[] keys = tag.getLongArray("Keys");
        int[] points = tag.getIntArray("Points");
        int[] grown = tag.getIntArray("Grown");
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i] == a.toLong() ? 20 : 120, points[i]);
            assertEquals(keys[i] == a.toLong() ? 2 : 0, grown[i]);
        }
        assertEquals(2, keys.length);
    }
}
