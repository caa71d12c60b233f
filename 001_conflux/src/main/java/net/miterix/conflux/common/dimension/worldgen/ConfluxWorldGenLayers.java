/*
 * Holds each discipline's terrain-region table and ties landform physics to the server tick. The
 * table is built once in the static initialiser and read through specs(). regions() expands
 * compact four-value rows into TerrainRegions.Spec values, filling frequency, octaves and the
 * extra value from the style. init() must be called once so that onLevelTick runs after every
 * level tick. onLevelTick passes each realm whose chunk generator is a DisciplineChunkGenerator to
 * that generator's tickPhysics.
 */
package net.miterix.conflux.common.dimension.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;
import net.miterix.conflux.worldgen.TerrainProfile.Style;
import net.miterix.conflux.worldgen.TerrainRegions;

/**
 * The layers of a discipline realm that are not blocks: its terrain regions (one per
 * {@link BiomeKits} biome, each with its own profile) and the landform physics that runs every
 * tick in a realm.
 */
public final class ConfluxWorldGenLayers {

    /**
     * Written only during class initialisation and never afterwards. Each value is an immutable
     * list.
     */
    private static final Map<String, List<TerrainRegions.Spec>> REGIONS = new HashMap<>();

    static {
        // discipline, then biome id, profile, baseline and swing for each region.
        regions("phoenix",
                "phoenix_plains", Style.HEIGHTMAP, 72, 10, "phoenix_peaks", Style.RIDGED, 90, 60,
                "phoenix_crimson", Style.WARPED, 74, 18, "phoenix_ashlands", Style.HEIGHTMAP, 70, 8,
                "phoenix_sulfur_fields", Style.TERRACED, 68, 12, "phoenix_basalt_flats", Style.TERRACED, 66, 6,
                "phoenix_scorched_grove", Style.WARPED, 72, 14);
        regions("sculk",
                "sculk_forest", Style.HEIGHTMAP, 70, 12, "sculk_depths", Style.WARPED, 58, 16,
                "sculk_shriek", Style.RIDGED, 80, 40, "sculk_hollow", Style.WARPED, 66, 14,
                "sculk_marsh", Style.HEIGHTMAP, 62, 4, "sculk_thicket", Style.HEIGHTMAP, 74, 16,
                "sculk_ridge", Style.RIDGED, 92, 56);
        regions("void",
                "void_island", Style.WARPED, 72, 20, "void_cosmic", Style.RIDGED, 88, 50,
                "void_crystal_field", Style.TERRACED, 70, 14, "void_amethyst_grove", Style.WARPED, 74, 18,
                "void_starlit_meadow", Style.HEIGHTMAP, 70, 8, "void_lavender_fields", Style.HEIGHTMAP, 68, 6,
                "void_drift", Style.WARPED, 64, 24);
        regions("sealed_a",
                "sealed_industrial", Style.TERRACED, 70, 10, "sealed_vault", Style.TERRACED, 76, 20,
                "sealed_scrapyard", Style.HEIGHTMAP, 68, 8, "sealed_concrete_flats", Style.TERRACED, 66, 4,
                "sealed_rust_fields", Style.HEIGHTMAP, 68, 10, "sealed_overgrown_ruins", Style.WARPED, 72, 14,
                "sealed_ash_yard", Style.HEIGHTMAP, 66, 6);
        regions("sealed_b",
                "sealed_nether", Style.WARPED, 70, 20, "sealed_warped", Style.WARPED, 72, 18,
                "sealed_crimson_zone", Style.WARPED, 72, 16, "sealed_basalt_wastes", Style.RIDGED, 78, 30,
                "sealed_soul_valley", Style.HEIGHTMAP, 60, 10, "sealed_warped_depths", Style.WARPED, 58, 18,
                "sealed_glowstone_caverns", Style.RIDGED, 74, 26);
    }

    private ConfluxWorldGenLayers() {}

    /**
     * Groups of four: biome id, style, baseline, swing. Frequency, octaves and the extra value
     * (warp strength, or terrace step in blocks) follow from the style.
     */
    private static void regions(String discipline, Object... table) {
        // Each row must be exactly four entries: String, Style, Integer, Integer. A table whose
        // length is not a multiple of four throws ArrayIndexOutOfBoundsException while the class
        // loads, and an entry of the wrong type throws ClassCastException.
        List<TerrainRegions.Spec> specs = new ArrayList<>();
        for (int i = 0; i < table.length; i += 4) {
            Style style = (Style) table[i + 1];
            // Worked example: phoenix_peaks is RIDGED, giving frequency 0.004, 5 octaves and extra
            // 0.6. sealed_vault is TERRACED, giving 0.005, 3 octaves and a terrace step of 6.
            // HEIGHTMAP rows get 0.006 with 4 octaves, and WARPED rows get 0.005 with 4.
            double freq = style == Style.RIDGED ? 0.004 : style == Style.HEIGHTMAP ? 0.006 : 0.005;
            int octaves = style == Style.RIDGED ? 5 : style == Style.TERRACED ? 3 : 4;
            double extra = style == Style.TERRACED ? 6 : 0.6;
            specs.add(new TerrainRegions.Spec((String) table[i], style, (Integer) table[i + 2],
                    (Integer) table[i + 3], freq, octaves, extra, 0));
        }
        // A second call for the same discipline replaces its list rather than adding to it.
        REGIONS.put(discipline, List.copyOf(specs));
    }

    /** The terrain regions of a discipline, empty for any other id. */
    public static List<TerrainRegions.Spec> specs(String discipline) {
        // The stored immutable list is returned as is, so callers cannot change the table through
        // it.
        return REGIONS.getOrDefault(discipline, List.of());
    }

    /** Hooks the physics layer to the level tick; called once during mod construction. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ConfluxWorldGenLayers::onLevelTick);
    }

    /**
     * The Post event fires for every level. The ServerLevel test skips client levels, and the
     * generator test skips levels built by any other generator, so physics runs once per realm per
     * tick.
     */
    private static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level
                && level.getChunkSource().getGenerator() instanceof DisciplineChunkGenerator generator) {
            generator.tickPhysics(level);
        }
    }
}
