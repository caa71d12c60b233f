package net.miterix.conflux.common.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Regional placement for colossal structures: the world is divided into {@link #CELL}-block
 * cells, and each (kind, cell) rolls — by pure seed hash — for at most one site. A site belongs
 * to a kind, not a theme, but placement is still grouped by theme: a lookup for one theme only
 * inspects that theme's kinds.
 */
public final class ColossalSites {

    /** Cell edge length in blocks. */
    public static final int CELL = 2048;
    /** Per-(kind, cell) roll threshold. */
    private static final double CHANCE = 0.11;

    /** The ten colossals, each with its id, theme, radius and display label. */
    public enum Kind {
        WINGS_OF_THE_FIRST_FLAME("wings_of_the_first_flame", "phoenix", 345, "Wings of the First Flame"),
        CALDERA_OF_ASH_AND_SUN("caldera_of_ash_and_sun", "phoenix", 310, "Caldera of Ash and Sun"),
        RESONANCE_ARRAY("resonance_array", "sculk", 300, "The Resonance Array"),
        DREAMING_TREE("dreaming_tree", "sculk", 330, "The Dreaming Tree"),
        GYROSCOPE("gyroscope", "void", 340, "The Gyroscope"),
        FALLEN_STAR("fallen_star", "void", 320, "The Fallen Star"),
        MEGAGEAR("megagear", "sealed_a", 335, "The Megagear"),
        COOLING_ARRAY("cooling_array", "sealed_a", 320, "The Cooling Arrays"),
        LOOKING_GLASS_RING("looking_glass_ring", "sealed_b", 330, "The Looking-Glass Ring"),
        SLEEPING_GIANT("sleeping_giant", "sealed_b", 310, "The Sleeping Giant");

        public final String id;
        public final String theme;
        public final int radius;
        /** Display title for this kind of site. */
        public final String label;

        Kind(String id, String theme, int radius, String label) {
            this.id = id;
            this.theme = theme;
            this.radius = radius;
            this.label = label;
        }

        /**
         * Returns null for an unknown id, and also for a null id.
         */
        public static Kind byId(String id) {
            for (Kind k : values()) {
                if (k.id.equals(id)) return k;
            }
            return null;
        }
    }

    /** A rolled site: its kind, centre column, and its own sub-seed for internal randomness. */
    public record Site(Kind kind, int x, int z, long seed) {}

    private ColossalSites() {}

    private static long mix(long h) {
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        return h;
    }

    private static long hash(long seed, Kind kind, int cellX, int cellZ, int salt) {
        // The enum ordinal feeds the hash, so reordering Kind moves every site in existing worlds.
        long h = seed ^ (kind.ordinal() * -7046029254386353131L)
                ^ (cellX * -4658895280553007687L)
                ^ (cellZ * -7723592293110705685L)
                ^ (salt * -2960836687051489901L);
        return mix(h);
    }

    /** The site rolled for {@code kind} in cell ({@code cellX}, {@code cellZ}), or null for barren cells. */
    public static Site inCell(long worldSeed, Kind kind, int cellX, int cellZ) {
        // The roll keeps 32 bits of the hash (after dropping the low 11) and scales them into [0,
        // 1); a site exists only when that value is below CHANCE. Salts 1, 2 and 3 keep the roll,
        // the position and the sub-seed independent.
        if (((hash(worldSeed, kind, cellX, cellZ, 1) >>> 11) & 0xFFFFFFFFL) / 4294967296.0 >= CHANCE) {
            return null;
        }
        // Keep centres inside the cell with a margin of radius + 32, and reject sites too close
        // to the world origin (within radius + 400 blocks).
        int margin = kind.radius + 32;
        // With radius 345 the margin is 377 and the span is 1294, so the centre keeps radius + 32
        // blocks from both cell edges. A radius of 992 or more would make the span zero or
        // negative.
        int span = CELL - 2 * margin;
        long h = hash(worldSeed, kind, cellX, cellZ, 2);
        int x = cellX * CELL + margin + (int) Math.floorMod(h, (long) span);
        // Shifting by 20 takes z from different bits of the same hash than x.
        int z = cellZ * CELL + margin + (int) Math.floorMod(h >>> 20, (long) span);
        // A site this close to the origin leaves the cell barren for this kind; no other position
        // is tried.
        if (Math.hypot(x, z) < kind.radius + 400) return null;
        return new Site(kind, x, z, hash(worldSeed, kind, cellX, cellZ, 3));
    }

    /** Sites of {@code theme} whose square range (radius + {@code reach}) covers ({@code px}, {@code pz}). */
    public static List<Site> near(String theme, long worldSeed, int px, int pz, int reach) {
        List<Site> out = new ArrayList<>();
        for (Kind kind : Kind.values()) {
            if (!kind.theme.equals(theme)) continue;
            int range = kind.radius + reach;
            // floorDiv rounds negative coordinates down, so -1 falls in cell -1, not cell 0.
            int c0x = Math.floorDiv(px - range, CELL), c1x = Math.floorDiv(px + range, CELL);
            int c0z = Math.floorDiv(pz - range, CELL), c1z = Math.floorDiv(pz + range, CELL);
            for (int cx = c0x; cx <= c1x; cx++) {
                for (int cz = c0z; cz <= c1z; cz++) {
                    Site site = inCell(worldSeed, kind, cx, cz);
                    // This is a square test, not a circular one.
                    if (site != null
                            && Math.abs(site.x() - px) <= range
                            && Math.abs(site.z() - pz) <= range) {
                        out.add(site);
                    }
                }
            }
        }
        return out;
    }

    /** The nearest site of {@code kind} within {@code cells} cells of ({@code px}, {@code pz}), or null. */
    public static Site nearest(long worldSeed, Kind kind, int px, int pz, int cells) {
        int ccx = Math.floorDiv(px, CELL), ccz = Math.floorDiv(pz, CELL);
        Site best = null;
        double bestDist = Double.MAX_VALUE;
        for (int cx = ccx - cells; cx <= ccx + cells; cx++) {
            for (int cz = ccz - cells; cz <= ccz + cells; cz++) {
                Site site = inCell(worldSeed, kind, cx, cz);
                if (site == null) continue;
                double d = Math.hypot(site.x() - px, site.z() - pz);
                // The strict comparison keeps the first site found on a tie. A negative cells
                // value searches nothing and returns null.
                if (d < bestDist) {
                    bestDist = d;
                    best = site;
                }
            }
        }
        return best;
    }

    /**
     * Builds every colossal of {@code theme} whose extent (radius + 16) touches {@code chunkBox},
     * grounded at the generator's surface height at the site centre.
     */
    public static void build(WorldGenLevel level, ChunkGenerator generator, RandomState randomState,
                             String theme, BoundingBox chunkBox) {
        int midX = (chunkBox.minX() + chunkBox.maxX()) / 2;
        int midZ = (chunkBox.minZ() + chunkBox.maxZ()) / 2;
        // The reach of 24 is the build margin of 16 plus 8, the most a 16-wide box extends past
        // its midpoint. Every site whose extent could touch the box is therefore returned.
        for (Site site : near(theme, level.getSeed(), midX, midZ, 24)) {
            int r = site.kind().radius + 16; // chunk-overlap test
            // The exact box-overlap test drops sites that near() returned for the wider square.
            if (chunkBox.maxX() < site.x() - r || chunkBox.minX() > site.x() + r) continue;
            if (chunkBox.maxZ() < site.z() - r || chunkBox.minZ() > site.z() + r) continue;
            int ground = generator.getBaseHeight(
                    site.x(), site.z(), Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
            BlockPos origin = new BlockPos(site.x(), ground, site.z());
            DecorPen pen = new DecorPen(level, chunkBox, origin, site.seed(),
                    site.kind().theme, level.getChunk(chunkBox.minX() >> 4, chunkBox.minZ() >> 4));
            // Builders sample the surface at other columns through this, not only at the centre.
            pen.ground = (px, pz) -> generator.getBaseHeight(
                    px, pz, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
            ColossalBuilders.build(site.kind(), pen);
        }
    }
}
