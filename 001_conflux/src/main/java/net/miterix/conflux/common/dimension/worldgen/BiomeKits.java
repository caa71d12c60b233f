/*
 * Builds a fixed table that maps each biome id to a gather kit: tree configs, flower and shrub
 * ids, and three density multipliers. The static initializer first registers base kits with kit(),
 * then calls more() to append extra tree and flower entries to kits already in the table, raising
 * some multipliers as it goes. join() and ars() build tree lists for those calls, and ars() adds
 * its entry only when ModList reports ars_nouveau loaded. Order matters: a more() call for a biome
 * must run after that biome's kit() call, or its entries are dropped without notice. Callers read
 * the result through get().
 */
package net.miterix.conflux.common.dimension.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

/**
 * Per-biome gather kits. One declarative tree/flower/shrub config per Conflux biome id,
 * each with multipliers for tree, flower and shrub density.
 *
 * <p>After the base kits are registered, a second pass appends extra tree and flower
 * sources to existing kits. Entries for ars_nouveau trees are only added when that mod is
 * loaded. The map is filled once at class load and only read afterwards.</p>
 */
public final class BiomeKits {

    /** The gather config contributed by one biome. */
    public record Kit(List<WorldgenProfile.TreeConfig> trees, List<String> flowers,
                      List<String> shrubs, float treeMul, float flowerMul, float shrubMul) {}

    /**
     * Keyed by biome id. Entries are replaced whole, never changed in place: more() builds a new
     * Kit and puts it back under the same key. Writes happen only inside the static block, and the
     * JVM finishes class initialization before get() can run.
     */
    private static final Map<String, Kit> KITS = new HashMap<>();

    static {
        // ---- Phoenix ----
        kit("phoenix_plains",
            List.of(tree("phoenix_oak", 4, 7, 0.60f), tree("fire_tree", 5, 8, 0.12f)),
            List.of("fire_flower", "minecraft:poppy", "minecraft:orange_tulip"),
            List.of("minecraft:grass", "minecraft:fern"),
            0.5f, 1.6f, 1.6f);
        // An empty flower or shrub list paired with a 0 multiplier means this biome gathers trees
        // only.
        kit("phoenix_peaks",
            List.of(tree("obsidian_spire", 5, 12, 0.50f)),
            List.of(), List.of(),
            0.45f, 0f, 0f);                                   // no flora
        kit("phoenix_crimson",
            List.of(tree("fire_tree", 6, 10, 0.50f), tree("dead_tree", 4, 8, 0.20f)),
            List.of("minecraft:crimson_roots", "minecraft:crimson_fungus"),
            List.of("minecraft:nether_sprouts"),
            1.3f, 1.4f, 1.2f);
        kit("phoenix_ashlands",
            List.of(tree("charred_stump", 2, 5, 0.60f)),
            List.of(), List.of(),
            0.70f, 0f, 0f);
        // Starts with no trees and a tree multiplier of 0. The later more() call for this id adds
        // only flowers, so the tree list stays empty and treeMul stays 0, while flowerMul is
        // raised from 0 to 1.0.
        kit("phoenix_sulfur_fields",
            List.of(), List.of(),
            List.of("ash_shrub"),
            0f, 0f, 1.80f);                                   // shrubs only
        kit("phoenix_basalt_flats",
            List.of(tree("basalt_column", 4, 11, 0.50f)),
            List.of(), List.of(),
            0.50f, 0f, 0f);
        kit("phoenix_scorched_grove",
            List.of(tree("dead_tree", 5, 9, 0.60f), tree("phoenix_oak", 4, 7, 0.30f)),
            List.of("lava_rose"),
            List.of("ash_shrub", "minecraft:fern"),
            2.00f, 0.50f, 1.20f);

        // ---- Sculk ----
        kit("sculk_forest",
            List.of(tree("moss_oak", 5, 8, 0.60f), tree("sculk_tree", 4, 7, 0.15f)),
            List.of("minecraft:flowering_azalea", "minecraft:lily_of_the_valley"),
            List.of("minecraft:fern", "sculk_moss"),
            1.5f, 1.2f, 1.4f);
        kit("sculk_depths",
            List.of(tree("sculk_spire", 4, 10, 0.50f)),
            List.of(), List.of(),
            0.45f, 0f, 0f);
        kit("sculk_shriek",
            List.of(tree("sculk_spire", 3, 8, 0.40f)),
            List.of(), List.of("sculk_carpet"),
            0.90f, 0f, 1.50f);                                // carpet shrubs
        kit("sculk_hollow",
            List.of(tree("mushroom_tree", 5, 9, 0.60f)),
            List.of("minecraft:red_mushroom", "minecraft:brown_mushroom"),
            List.of("minecraft:fern"),
            1.4f, 1.6f, 0.80f);
        kit("sculk_marsh",
            List.of(tree("marsh_tree", 4, 7, 0.50f)),
            List.of("minecraft:blue_orchid", "minecraft:brown_mushroom"),
            List.of("minecraft:fern"),
            0.90f, 1.4f, 1.0f);
        kit("sculk_thicket",
            List.of(tree("thicket_pine", 7, 12, 0.70f), tree("moss_oak", 4, 7, 0.20f)),
            List.of("minecraft:fern", "minecraft:flowering_azalea"),
            List.of("minecraft:fern", "minecraft:moss_carpet"),
            2.30f, 0.60f, 1.80f);
        // No more() call targets this id, so its low tree multiplier of 0.25 is never raised to
        // the 0.6 floor that more() applies.
        kit("sculk_ridge",
            List.of(tree("sculk_spire", 3, 7, 0.30f)),
            List.of(), List.of(),
            0.25f, 0f, 0f);

        // ---- Void ----
        kit("void_island",
            List.of(tree("cherry_tree", 5, 8, 0.60f)),
            List.of("void_flower", "minecraft:azure_bluet", "minecraft:cornflower"),
            List.of("minecraft:grass", "minecraft:fern"),
            0.9f, 1.8f, 1.4f);
        kit("void_cosmic",
            List.of(tree("crystalline_tree", 7, 14, 0.50f)),
            List.of(), List.of("void_shard"),
            0.40f, 0f, 0.50f);
        kit("void_crystal_field",
            List.of(tree("crystalline_tree", 5, 11, 0.40f)),
            List.of("ethereal_crystal"), List.of("ethereal_crystal"),
            0.60f, 1.6f, 1.0f);
        kit("void_amethyst_grove",
            List.of(tree("amethyst_spire", 5, 10, 0.70f)),
            List.of("ethereal_crystal"), List.of("ethereal_crystal"),
            1.50f, 2.0f, 1.2f);
        kit("void_starlit_meadow",
            List.of(tree("frost_pine", 5, 9, 0.60f)),
            List.of(), List.of(),
            0.90f, 0f, 0f);
        // No trees and no later more() call, so treeMul stays 0 for this biome.
        kit("void_lavender_fields",
            List.of(),
            List.of("ethereal_crystal"), List.of("ethereal_crystal"),
            0f, 2.00f, 1.50f);
        // A shrub-only kit: its tree and flower lists stay empty because no more() call names it.
        kit("void_drift",
            List.of(),
            List.of(), List.of("minecraft:chorus_flower"),
            0f, 0f, 0.70f);

        // ---- Sealed ruins ----
        kit("sealed_industrial",
            List.of(tree("birch_grove", 5, 8, 0.50f), tree("metal_tree", 5, 8, 0.15f),
                    tree("rubber_tree", 5, 8, 0.12f)),
            List.of("copper_flower", "minecraft:dandelion"),
            List.of("minecraft:grass", "copper_moss"),
            0.8f, 1.0f, 1.2f);
        kit("sealed_vault",
            List.of(tree("antenna", 6, 14, 0.50f)),
            List.of(), List.of(),
            0.30f, 0f, 0f);
        kit("sealed_scrapyard",
            List.of(tree("rusted_pylon", 3, 8, 0.60f), tree("metal_tree", 4, 7, 0.10f)),
            List.of(), List.of(),
            0.70f, 0f, 0f);
        // The 0.15 tree multiplier stays as written, because the floor applies only to kits passed
        // through more().
        kit("sealed_concrete_flats",
            List.of(tree("antenna", 5, 10, 0.40f)),
            List.of(), List.of(),
            0.15f, 0f, 0f);
        kit("sealed_rust_fields",
            List.of(tree("rusted_pylon", 2, 5, 0.50f)),
            List.of(), List.of(),
            0.50f, 0f, 0f);
        kit("sealed_overgrown_ruins",
            List.of(tree("birch_grove", 5, 9, 0.50f), tree("rubber_tree", 5, 8, 0.30f)),
            List.of("minecraft:lily_of_the_valley", "minecraft:azure_bluet", "minecraft:dandelion"),
            List.of("minecraft:fern", "minecraft:moss_carpet"),
            2.0f, 1.6f, 1.6f);

        // ---- Sealed nether ----
        kit("sealed_ash_yard",
            List.of(tree("charred_stump", 2, 5, 0.60f)),
            List.of(), List.of(),
            0.60f, 0f, 0f);
        kit("sealed_nether",
            List.of(tree("bone_tree", 4, 9, 0.50f)),
            List.of(), List.of("soul_vines"),
            0.50f, 0f, 0.60f);
        kit("sealed_warped",
            List.of(tree("warped_tree", 5, 9, 0.60f)),
            List.of("minecraft:warped_roots", "minecraft:warped_fungus"),
            List.of("minecraft:nether_sprouts"),
            1.2f, 1.5f, 1.3f);
        kit("sealed_crimson_zone",
            List.of(tree("fire_tree", 5, 9, 0.50f), tree("dead_tree", 4, 7, 0.20f)),
            List.of("minecraft:crimson_roots", "minecraft:crimson_fungus"),
            List.of(),
            1.1f, 1.5f, 0f);
        kit("sealed_basalt_wastes",
            List.of(tree("basalt_column", 5, 14, 0.60f)),
            List.of(), List.of(),
            0.80f, 0f, 0f);
        kit("sealed_soul_valley",
            List.of(tree("bone_tree", 5, 11, 0.50f)),
            List.of("minecraft:soul_fire", "soul_lantern"),
            List.of("minecraft:nether_sprouts"),
            0.80f, 0.60f, 1.0f);
        kit("sealed_warped_depths",
            List.of(tree("warped_tree", 7, 13, 0.70f)),
            List.of(), List.of(),
            1.80f, 0f, 0f);
        kit("sealed_glowstone_caverns",
            List.of(tree("glow_tree", 5, 9, 0.60f)),
            List.of(), List.of(),
            1.30f, 0f, 0f);

        // ---- Extra tree and flower sources layered onto existing kits ----
        more("phoenix_plains",
            List.of(tree("ember_tree", 5, 9, 0.30f), tree("brimwood_tree", 5, 8, 0.20f),
                    tree("glow_shroom_yellow", 4, 7, 0.05f)),
            List.of("phoenixconflux:phoenix_sapling"));
        // The join gives two or three tree entries, depending on whether ars() returns its entry.
        // Because the flower list passed is empty, flowerMul stays at 1.4, and treeMul stays at
        // 1.3 since max(1.3, 0.6) is 1.3.
        more("phoenix_crimson",
            join(List.of(tree("brimwood_tree", 6, 10, 0.35f), tree("ember_tree", 6, 10, 0.20f)),
                 ars("natural_blazing_tree", 7, 11, 0.10f)),
            List.of());
        more("phoenix_scorched_grove",
            join(List.of(tree("brimwood_tree", 5, 9, 0.35f), tree("ember_tree", 5, 8, 0.20f)),
                 ars("natural_blazing_tree", 7, 11, 0.12f)),
            List.of("phoenixconflux:brimwood_sapling"));

        // The merged tree list holds the 2 base trees plus 3 added here, plus 1 more when
        // ars_nouveau is loaded, so 5 or 6 entries in all.
        more("sculk_forest",
            join(List.of(tree("echo_tree", 5, 8, 0.35f), tree("willow_tree", 5, 9, 0.25f),
                         tree("glow_shroom_green", 4, 8, 0.08f)),
                 ars("natural_flourishing_tree", 7, 11, 0.12f)),
            List.of("phoenixconflux:sculk_sapling"));
        // sculk_hollow gets a second more() call below. Each call appends to the kit left by the
        // one before, so the two sets of additions add up.
        more("sculk_hollow",
            List.of(tree("glow_shroom_green", 5, 9, 0.30f), tree("glow_shroom_blue", 4, 7, 0.15f)),
            List.of());
        more("sculk_shriek",
            List.of(tree("echo_tree", 5, 8, 0.45f), tree("blackwood_tree", 6, 10, 0.30f),
                    tree("willow_tree", 5, 8, 0.15f)),
            List.of());
        more("sculk_marsh",
            List.of(tree("willow_tree", 5, 9, 0.40f)),
            List.of("phoenixconflux:willow_sapling"));
        more("sculk_thicket",
            List.of(tree("blackwood_tree", 7, 12, 0.30f), tree("echo_tree", 5, 8, 0.20f)),
            List.of());

        more("void_island",
            join(List.of(tree("null_tree", 5, 9, 0.30f), tree("wisteria_tree", 5, 8, 0.35f)),
                 ars("natural_vexing_tree", 7, 11, 0.12f)),
            List.of("phoenixconflux:void_sapling"));
        // Combined with the flower-only call for this id further down, the kit ends with 5 trees
        // and 3 flower entries, and flowerMul stays at 2.0.
        more("void_amethyst_grove",
            List.of(tree("null_tree", 5, 9, 0.30f), tree("wisteria_tree", 5, 8, 0.30f),
                    tree("glow_shroom_blue", 4, 8, 0.15f), tree("glow_shroom_pink", 4, 8, 0.10f)),
            List.of());
        // This is the first of two calls for this id. After both, the flowers are
        // ethereal_crystal, the cobalt sapling and three prismarite clusters, and flowerMul stays
        // at 1.6 because it is already above 1.0.
        more("void_crystal_field",
            List.of(tree("cobalt_tree", 5, 9, 0.25f), tree("glow_shroom_pink", 4, 8, 0.12f)),
            List.of("phoenixconflux:cobalt_sapling"));
        // The tree multiplier of 0.90 is already above the 0.6 floor, so only the tree list grows
        // here.
        more("void_starlit_meadow",
            List.of(tree("cobalt_tree", 5, 9, 0.30f), tree("wisteria_tree", 5, 8, 0.20f)),
            List.of());

        // flowerMul here is max(1.0, 1.0), which is unchanged, and treeMul stays at 0.8.
        more("sealed_industrial",
            List.of(tree("iron_tree", 5, 9, 0.30f)),
            List.of("phoenixconflux:sealed_a_sapling"));
        more("sealed_overgrown_ruins",
            List.of(tree("blackwood_tree", 5, 9, 0.20f), tree("iron_tree", 5, 8, 0.15f)),
            List.of());
        more("sealed_warped",
            join(List.of(tree("mirror_tree", 5, 9, 0.30f), tree("glow_shroom_pink", 4, 8, 0.10f)),
                 ars("natural_cascading_tree", 7, 11, 0.10f)),
            List.of("phoenixconflux:sealed_b_sapling"));
        more("sealed_warped_depths",
            List.of(tree("mirror_tree", 7, 13, 0.30f), tree("glow_shroom_pink", 5, 9, 0.12f)),
            List.of());
        // An empty tree list with a non-empty flower list changes only the flowers and flowerMul.
        // The floor check on trees uses the merged list, which already holds this kit's earlier
        // trees.
        more("void_crystal_field",
            List.of(),
            List.of("phoenixcore:prismarite_cluster_blue", "phoenixcore:prismarite_cluster_purple",
                    "phoenixcore:prismarite_cluster_pink"));
        more("void_amethyst_grove",
            List.of(),
            List.of("phoenixcore:prismarite_cluster_purple", "phoenixcore:prismarite_cluster_cyan"));
        more("sculk_hollow",
            List.of(),
            List.of("phoenixcore:prismarite_cluster_green", "phoenixcore:prismarite_cluster_cyan"));
        more("phoenix_sulfur_fields",
            List.of(),
            List.of("phoenixcore:prismarite_cluster_orange", "phoenixcore:prismarite_cluster_yellow"));
        // Adds one tree. treeMul stays at 1.30 because it is already above 0.6.
        more("sealed_glowstone_caverns",
            List.of(tree("glow_shroom_yellow", 5, 9, 0.20f)),
            List.of());
    }

    /**
     * Passes type, min, max and freq straight to TreeConfig in that order. No range check happens
     * here.
     */
    private static WorldgenProfile.TreeConfig tree(String type, int min, int max, float freq) {
        return new WorldgenProfile.TreeConfig(type, min, max, freq);
    }

    private static void kit(String biomeId, List<WorldgenProfile.TreeConfig> trees,
                            List<String> flowers, List<String> shrubs,
                            float treeMul, float flowerMul, float shrubMul) {
        // put replaces any earlier kit for the same id. The lists are stored as passed, usually
        // immutable List.of values.
        KITS.put(biomeId, new Kit(trees, flowers, shrubs, treeMul, flowerMul, shrubMul));
    }

    /** Append extra sources to an existing kit (no-op if the biome has none yet). */
    private static void more(String biome, List<WorldgenProfile.TreeConfig> extra, List<String> extraFlowers) {
        // Reads the kit as left by every earlier kit() and more() call for this id.
        Kit k = KITS.get(biome);
        // An id with no registered kit, such as a misspelled one, makes this call do nothing: no
        // error is raised.
        if (k == null) return;
        // The base lists come from List.of and cannot be changed, so both lists are copied into
        // ArrayLists before appending. The stored kit then holds these new lists.
        List<WorldgenProfile.TreeConfig> trees = new ArrayList<>(k.trees());
        trees.addAll(extra);
        List<String> flowers = new ArrayList<>(k.flowers());
        flowers.addAll(extraFlowers);
        // Shrubs and shrubMul carry over unchanged. Example for phoenix_plains: three trees are
        // added, so treeMul becomes max(0.5, 0.60) = 0.60; one sapling is added as a flower, so
        // flowerMul becomes max(1.6, 1.0) = 1.6.
        KITS.put(biome, new Kit(trees, flowers, k.shrubs(),
            // Any trees in the merged kit lift the tree multiplier to at least 0.6.
            trees.isEmpty() ? k.treeMul() : Math.max(k.treeMul(), 0.60f),
            // New flower entries lift the flower multiplier to at least 1.0.
            extraFlowers.isEmpty() ? k.flowerMul() : Math.max(k.flowerMul(), 1.0f),
            k.shrubMul()));
    }

    /** An ars_nouveau tree entry, or empty when the mod is absent (optional dependency). */
    private static List<WorldgenProfile.TreeConfig> ars(String name, int min, int max, float freq) {
        // Runs during class initialization, so the answer is fixed for the life of the class. A
        // null ModList counts as the mod being absent. The returned tree type gets the "ars:"
        // prefix.
        return ModList.get() != null
            && ModList.get().isLoaded("ars_nouveau")
            ? List.of(tree("ars:" + name, min, max, freq))
            : List.of();
    }

    private static List<WorldgenProfile.TreeConfig> join(
            List<WorldgenProfile.TreeConfig> a, List<WorldgenProfile.TreeConfig> b) {
        // Copies a, so neither argument is changed. The result holds a's entries first, then b's.
        List<WorldgenProfile.TreeConfig> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /**
     * Blocks instantiation; the class exposes only static state and get().
     */
    private BiomeKits() {}

    /** The kit registered for a Conflux biome id, or null if there is none. */
    public static Kit get(String biomeId) {
        // Both a null id and an unknown id give null, so callers must handle a missing kit.
        return biomeId == null ? null : KITS.get(biomeId);
    }
}
