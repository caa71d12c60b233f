/*
 * Checks Landforms, which places discipline landforms such as volcanoes, plateaus and floating
 * islands. survey() walks a grid around spawn and collects each sighting once, and apply() builds
 * the landforms into a chunk. The ground height is passed in as an IntBinaryOperator, so each test
 * picks flat ground, a hole at the world floor or a drowned floor below sea level.
 */
package net.miterix.conflux.common.dimension.worldgen;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.miterix.conflux.common.dimension.worldgen.Landforms.Sighting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LandformsTest {

    static final int SEA = 63, MIN_Y = -64, MAX_Y = 320;

    /** Every landform around spawn, one survey point per cell. */
    static Collection<Sighting> survey(Landforms l, IntBinaryOperator ground) {
        // Keyed by the Sighting key, so a landform seen from several survey points is kept only
        // once, in the order it was first found.
        Map<String, Sighting> out = new LinkedHashMap<>();
        for (int cx = -6; cx <= 6; cx++) {
            for (int cz = -6; cz <= 6; cz++) {
                // Cells are 192 blocks wide and probed at their centres, so cx -6 gives -1056 and
                // cx 6 gives 1248.
                for (Sighting s : l.sightingsNear(cx * 192 + 96, cz * 192 + 96, 0, SEA, ground)) out.put(s.key(), s);
            }
        }
        return out.values();
    }

    static ChunkAccess chunkAt(int x, int z) {
        // The height is MAX_Y - MIN_Y, which is 384.
        return new ChunkAccess(new ChunkPos(x >> 4, z >> 4), MIN_Y, MAX_Y - MIN_Y);
    }

    static Block block(ChunkAccess c, int x, int y, int z) {
        return c.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    @Test
    void disciplinesPlaceTheirKindsAwayFromSpawnAndHoles() {
        Collection<Sighting> phoenix = survey(new Landforms("phoenix", 1), (x, z) -> 64);
        assertFalse(phoenix.isEmpty());
        for (long seed = 1; seed <= 6; seed++) {
            for (Sighting s : survey(new Landforms("phoenix", seed), (x, z) -> 64)) {
                // No landform centre lies within 96 blocks of the origin on both axes.
                assertFalse(Math.abs(s.x()) < 96 && Math.abs(s.z()) < 96, s::key);
                assertTrue(s.key().startsWith("phoenix:"));
                assertTrue(Set.of("Active Volcano", "Dormant Volcano", "Extinct Volcano", "Hoodoos", "Plateau").contains(s.label()), s::label);
            }
        }
        // holes drop every landform but floating islands
        assertTrue(survey(new Landforms("phoenix", 1), (x, z) -> -64).isEmpty());
        Collection<Sighting> islands = survey(new Landforms("void", 1), (x, z) -> -64);
        assertFalse(islands.isEmpty());
        assertTrue(islands.stream().allMatch(s -> s.label().equals("Floating Island")));
        // drowned sites become sea stacks
        Collection<Sighting> sunk = survey(new Landforms("sculk", 1), (x, z) -> 40);
        assertFalse(sunk.isEmpty());
        assertTrue(sunk.stream().allMatch(s -> s.label().equals("Sea Stacks") && s.zones().isEmpty()));
        // metal has no landforms at all.
        assertTrue(survey(new Landforms("metal", 1), (x, z) -> 64).isEmpty());
    }

    @Test
    void plateauRisesFromFlatGround() {
        Landforms l = new Landforms("phoenix", 1);
        Collection<Sighting> all = survey(l, (x, z) -> 64);
        // a plateau no volcano reaches, so only it touches its chunk
        Sighting p = all.stream().filter(s -> s.label().equals("Plateau") && all.stream().noneMatch(v ->
                        v.label().endsWith("Volcano") && Math.hypot(v.x() - s.x(), v.z() - s.z()) < v.reach() + 24))
                .findFirst().orElseThrow();
        ChunkAccess c = chunkAt(p.x(), p.z());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Stone is laid at y 60..64 across the chunk to match the ground height of 64 passed to
        // apply.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 60; y <= 64; y++) {
            c.setBlockState(m.set(c.getPos().getMinBlockX() + x, y, c.getPos().getMinBlockZ() + z), Blocks.STONE.defaultBlockState(), false);
        }
        l.apply(c, MIN_Y, MAX_Y, SEA, (x, z) -> 64);
        assertEquals(64, p.baseY());
        // banded walls at least 14 high from the ground at the centre, nothing above 64 + 30
        for (int y = 65; y < 64 + 14; y++) {
            assertTrue(Set.of(Blocks.BASALT, Blocks.BLACKSTONE, Blocks.SMOOTH_BASALT).contains(block(c, p.x(), y, p.z())), "y " + y);
        }
        for (int y = 64 + 31; y < 140; y++) assertEquals(Blocks.AIR, block(c, p.x(), y, p.z()));
        // The ground block at y 64 stays stone.
        assertEquals(Blocks.STONE, block(c, p.x(), 64, p.z()));
    }

    @Test
    void floatingIslandsHangAboveTheVoid() {
        Landforms l = new Landforms("void", 3);
        Sighting s = survey(l, (x, z) -> -64).iterator().next();
        // each island carries a low-gravity zone of its radius + 5 at its centre
        Landforms.Zone island = s.zones().get(0);
        assertEquals(Landforms.ZoneType.LOW_GRAVITY, island.type());
        int x = (int) island.x(), z = (int) island.z();
        ChunkAccess c = chunkAt(x, z);
        l.apply(c, MIN_Y, MAX_Y, SEA, (a, b) -> -64);
        // base is SEA + 10 = 73, so every solid block must lie between y 94 and 142.
        int base = SEA + 10, solid = 0;
        for (int y = MIN_Y; y < MAX_Y; y++) {
            if (block(c, x, y, z) == Blocks.AIR) continue;
            solid++;
            // tops are 38..67 over the base, bodies at most 17 deep, domes 2 high
            assertTrue(y >= base + 21 && y <= base + 69, "y " + y);
        }
        assertTrue(solid > 0);
    }
}
