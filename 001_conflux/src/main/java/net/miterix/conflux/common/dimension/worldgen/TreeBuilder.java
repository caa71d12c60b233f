/*
 * Builds procedural trees, mushrooms and spires block by block during world generation, and keeps
 * a per-dimension ledger of placed trunks so later trees do not collide with earlier ones. A
 * static table maps each type string to a Style holding its shape, trunk, leaf palette and
 * accents. place() looks up the style, rolls height and variant, checks the block below and the
 * headroom, consults and then writes the ledger, and hands off to a trunk grower plus one crown
 * routine. Types prefixed "ars:" skip the table and place a registered configured feature instead.
 * Most writes go through put(), which by default fills only empty cells.
 */
package net.miterix.conflux.common.dimension.worldgen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.fml.ModList;

/**
 * Multi-shape, anti-overlap tree generator for the world-gen pass.
 *
 * <p>Overlap prevention has three layers:
 * <ol>
 *   <li><b>Trunk-spacing ledger</b> — every natural tree records its trunk,
 *       height and reach; a new tree is skipped when a claimed tree is close
 *       enough that the two would collide.</li>
 *   <li><b>Foliage respect</b> — if the ground under the chosen spot is already
 *       another tree's leaves/trunk the spot is rejected, even without a ledger
 *       hit, keeping trunk bases clear.</li>
 *   <li><b>Headroom split</b> — leafy trees are compressed to the clear space
 *       above the base.</li>
 * </ol>
 *
 * The ledger is bounded and per-dimension; a dimension's ledger is cleared
 * when it outgrows its budget so memory stays flat over long exploration.
 */
public final class TreeBuilder {

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private TreeBuilder() {
    }

    /**
     * CANOPY is drawn by canopy(); the switch in place() maps CONE, SPIRE, UMBRELLA and STUMP to
     * their own crowns, and ROUND (plus any other value) falls to round() in its default branch.
     */
    private enum Shape {ROUND, CONE, SPIRE, UMBRELLA, STUMP, CANOPY}

    /** Per-tree roll that adds a non-template silhouette to leafy forests. */
    private enum Variant {CLASSIC, BRANCHY, FORKED, WEEPING, ELDER}

    /**
     * Drawing recipe for one type. leaves[0] decides in place() and pickVariant() whether the type
     * has a crown, and an AIR first entry means none. The leafy flag is read only by stump(), to
     * allow leaf tufts on stubs. accentChance is compared with nextFloat(), so 0.22 swaps roughly
     * 22% of crown cells for an accent block.
     */
    private record Style(Shape shape, BlockState trunk, BlockState[] leaves,
                         BlockState[] accents, float accentChance, boolean leafy) {
    }

    /**
     * Type string to style, filled once by the static initializer and only read afterwards;
     * types() exposes its key set and place() falls back to dead_tree for unknown keys.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();

    /**
     * Shorthand for a block's default state; the tables store only default states, and leaf states
     * get PERSISTENT added later by asLeaf().
     */
    private static BlockState b(Block block) {
        return block.defaultBlockState();
    }

    /**
     * Converts a block varargs list to default states in the same order; an empty argument gives
     * an empty array.
     */
    private static BlockState[] arr(Block... blocks) {
        BlockState[] out = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) out[i] = b(blocks[i]);
        return out;
    }

    /**
     * Shared empty accent array for solid() styles, so crownBlock() never picks an accent for
     * them.
     */
    private static final BlockState[] NONE = new BlockState[0];

    static {
        // ---- Leafy trees ----
        leafy("rubber_tree", Shape.ROUND, resolve("gtceu:rubber_log", Blocks.OAK_LOG), new Block[]{resolve("gtceu:rubber_leaves", Blocks.OAK_LEAVES)}, new Block[]{}, 0.0F);
        // For each leafy entry, place() picks one leaf state per tree, and crownBlock() mixes the
        // whole palette into about 15% of crown cells when it has more than one leaf; an empty
        // accent array with 0.0F means the tree has no accents.
        leafy("phoenix_oak", Shape.ROUND, Blocks.OAK_LOG, new Block[]{Blocks.OAK_LEAVES, Blocks.AZALEA_LEAVES}, new Block[]{}, 0.0F);
        leafy("fire_tree", Shape.UMBRELLA, Blocks.CRIMSON_STEM, new Block[]{Blocks.ACACIA_LEAVES}, new Block[]{Blocks.SHROOMLIGHT, Blocks.NETHER_WART_BLOCK}, 0.22F);
        leafy("dead_tree", Shape.STUMP, Blocks.CRIMSON_STEM, new Block[]{Blocks.ACACIA_LEAVES}, new Block[]{Blocks.NETHER_WART_BLOCK}, 0.3F);
        leafy("moss_oak", Shape.ROUND, Blocks.DARK_OAK_LOG, new Block[]{Blocks.DARK_OAK_LEAVES, Blocks.AZALEA_LEAVES}, new Block[]{Blocks.FLOWERING_AZALEA_LEAVES}, 0.1F);
        leafy("sculk_tree", Shape.ROUND, Blocks.DARK_OAK_LOG, new Block[]{Blocks.DARK_OAK_LEAVES, Blocks.MANGROVE_LEAVES}, new Block[]{Blocks.SCULK}, 0.12F);
        leafy("cherry_tree", Shape.ROUND, Blocks.CHERRY_LOG, new Block[]{Blocks.CHERRY_LEAVES}, new Block[]{}, 0.0F);
        leafy("crystalline_tree", Shape.ROUND, Blocks.DARK_OAK_LOG, new Block[]{Blocks.FLOWERING_AZALEA_LEAVES, Blocks.AZALEA_LEAVES}, new Block[]{Blocks.AMETHYST_BLOCK}, 0.16F);
        leafy("birch_grove", Shape.ROUND, Blocks.BIRCH_LOG, new Block[]{Blocks.BIRCH_LEAVES}, new Block[]{}, 0.0F);
        leafy("metal_tree", Shape.CONE, Blocks.STRIPPED_SPRUCE_LOG, new Block[]{Blocks.SPRUCE_LEAVES}, new Block[]{Blocks.COPPER_BLOCK, Blocks.EXPOSED_COPPER}, 0.12F);
        leafy("warped_tree", Shape.UMBRELLA, Blocks.WARPED_STEM, new Block[]{Blocks.JUNGLE_LEAVES, Blocks.MANGROVE_LEAVES}, new Block[]{Blocks.WARPED_WART_BLOCK}, 0.4F);
        leafy("marsh_tree", Shape.UMBRELLA, Blocks.MANGROVE_LOG, new Block[]{Blocks.MANGROVE_LEAVES}, new Block[]{}, 0.0F);
        leafy("thicket_pine", Shape.CONE, Blocks.DARK_OAK_LOG, new Block[]{Blocks.DARK_OAK_LEAVES, Blocks.SPRUCE_LEAVES}, new Block[]{}, 0.0F);
        leafy("frost_pine", Shape.CONE, Blocks.SPRUCE_LOG, new Block[]{Blocks.SPRUCE_LEAVES}, new Block[]{Blocks.SNOW_BLOCK}, 0.25F);
        leafy("glow_tree", Shape.UMBRELLA, Blocks.CRIMSON_STEM, new Block[]{Blocks.JUNGLE_LEAVES}, new Block[]{Blocks.SHROOMLIGHT}, 0.3F);

        // ---- Dimension trees from this mod (mod blocks resolved by registry id) ----
        ours("ember_tree", Shape.UMBRELLA, "phoenix", "phoenixconflux:yellow_bioshroom_block_glowing", 0.08F);
        // ours() expands the wood name to phoenixconflux:<wood>_log and <wood>_leaves, falling
        // back to oak when they are not registered; a null accent, or one that resolves to
        // nothing, leaves the tree without accents.
        ours("echo_tree", Shape.ROUND, "sculk", "phoenixconflux:green_bioshroom_block_glowing", 0.1F);
        ours("null_tree", Shape.UMBRELLA, "void", "phoenixconflux:blue_bioshroom_block_glowing", 0.08F);
        ours("iron_tree", Shape.CONE, "sealed_a", null, 0.0F);
        ours("mirror_tree", Shape.ROUND, "sealed_b", "phoenixconflux:pink_bioshroom_block_glowing", 0.1F);
        ours("brimwood_tree", Shape.UMBRELLA, "brimwood", null, 0.0F);
        ours("cobalt_tree", Shape.ROUND, "cobalt", null, 0.0F);
        ours("willow_tree", Shape.UMBRELLA, "willow", null, 0.0F);
        ours("blackwood_tree", Shape.CONE, "blackwood", null, 0.0F);
        ours("wisteria_tree", Shape.UMBRELLA, "wisteria", null, 0.0F);

        // ---- Canopy trees: sturdy hardwood cores under wide sky-filling crowns ----
        ours("canopy_phoenix", Shape.CANOPY, "phoenix", "phoenixconflux:yellow_bioshroom_block_glowing", 0.05F);
        // Canopy styles reuse the same woods but go through canopy() in place(); only
        // canopy_phoenix ends in "_phoenix", which turns on the sparse crown.
        ours("canopy_sculk", Shape.CANOPY, "sculk", "phoenixconflux:green_bioshroom_block_glowing", 0.07F);
        ours("canopy_void", Shape.CANOPY, "void", "phoenixconflux:blue_bioshroom_block_glowing", 0.06F);
        ours("canopy_sealed_a", Shape.CANOPY, "sealed_a", null, 0.0F);
        ours("canopy_sealed_b", Shape.CANOPY, "sealed_b", "phoenixconflux:pink_bioshroom_block_glowing", 0.06F);

        // ---- Giant bioshrooms per color, plus the vanilla giant mushroom ----
        for (String color : new String[]{"blue", "green", "pink", "yellow"}) {
            // Each color resolves its stem, glowing block and cap separately, with vanilla
            // mushroom blocks as fallbacks, so a missing mod block still yields a complete
            // mushroom.
            Block stem = resolve("phoenixconflux:" + color + "_bioshroom_stem", Blocks.MUSHROOM_STEM);
            Block glow = resolve("phoenixconflux:" + color + "_bioshroom_block_glowing", Blocks.RED_MUSHROOM_BLOCK);
            Block cap = resolve("phoenixconflux:" + color + "_bioshroom_block", Blocks.BROWN_MUSHROOM_BLOCK);
            // The glowing block is the crown fill and the plain cap a 20% accent. leafy is false,
            // so stump() grows no tufts, but the non-air leaf still gives these umbrella styles
            // headroom compression and variant rolls in place().
            STYLES.put("glow_shroom_" + color, new Style(Shape.UMBRELLA, b(stem), arr(glow), arr(cap), 0.2F, false));
        }
        // Same layout as the bioshrooms: a brown cap fill with red cap blocks as 20% accents.
        STYLES.put("mushroom_tree", new Style(Shape.UMBRELLA, b(Blocks.MUSHROOM_STEM), arr(Blocks.BROWN_MUSHROOM_BLOCK), arr(Blocks.RED_MUSHROOM_BLOCK), 0.2F, false));

        // ---- Non-leafy spires and trunks ----
        solid("amethyst_spire", Shape.CONE, Blocks.QUARTZ_PILLAR, Blocks.AMETHYST_BLOCK);
        // solid() stores the crown block as the single leaf entry with no accents, so spires cap
        // with it through the same crown code; asLeaf() leaves such non-leaf blocks unchanged.
        solid("obsidian_spire", Shape.SPIRE, Blocks.OBSIDIAN, Blocks.MAGMA_BLOCK);
        solid("basalt_column", Shape.SPIRE, Blocks.BASALT, Blocks.BLACKSTONE);
        solid("sculk_spire", Shape.SPIRE, Blocks.DEEPSLATE, Blocks.SCULK);
        solid("antenna", Shape.SPIRE, Blocks.IRON_BARS, Blocks.LIGHTNING_ROD);
        // An AIR crown makes place() treat the style as crownless: no headroom compression and no
        // crown routine, only the trunk and the stump() stubs.
        solid("charred_stump", Shape.STUMP, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.AIR);
        solid("rusted_pylon", Shape.STUMP, Blocks.OXIDIZED_COPPER, Blocks.AIR);
        solid("bone_tree", Shape.STUMP, Blocks.BONE_BLOCK, Blocks.AIR);
    }

    /**
     * Registers a leafy style; the trunk and each listed block become default states via b() and
     * arr(), and a later call with the same type replaces the earlier entry.
     */
    private static void leafy(String type, Shape shape, Block trunk, Block[] leaves, Block[] accents, float accentChance) {
        STYLES.put(type, new Style(shape, b(trunk), arr(leaves), arr(accents), accentChance, true));
    }

    /**
     * Registers a non-leafy style whose crown is one block; passing AIR yields a crownless trunk.
     */
    private static void solid(String type, Shape shape, Block trunk, Block crown) {
        STYLES.put(type, new Style(shape, b(trunk), arr(crown), NONE, 0.0F, false));
    }

    /**
     * Builds a leafy style from this mod's wood blocks by id. The accent is resolved with AIR as
     * its fallback, so a missing accent block is detected by comparing with AIR and dropped
     * instead of being placed as air.
     */
    private static void ours(String type, Shape shape, String wood, String accent, float accentChance) {
        Block accentBlock = accent == null ? Blocks.AIR : resolve(accent, Blocks.AIR);
        leafy(type, shape, resolve("phoenixconflux:" + wood + "_log", Blocks.OAK_LOG),
                new Block[]{resolve("phoenixconflux:" + wood + "_leaves", Blocks.OAK_LEAVES)},
                accentBlock == Blocks.AIR ? new Block[]{} : new Block[]{accentBlock},
                accentChance);
    }

    /**
     * The block registry returns AIR for an id it does not hold, so AIR is read as "not
     * registered" and replaced by the fallback.
     */
    private static Block resolve(String id, Block fallback) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        return block == Blocks.AIR ? fallback : block;
    }

    /** Every tree type the builder understands. */
    public static Set<String> types() {
        // Read-only view over the style keys; it does not include the "ars:" types, which place()
        // handles without the table.
        return Collections.unmodifiableSet(STYLES.keySet());
    }

    // -------------------------------------------------------------------------
    // Overlap ledger
    // -------------------------------------------------------------------------

    /** Recorded trunk position, height and horizontal reach of a placed tree. */
    private record Claim(int x, int y, int z, int height, int reach) {
    }

    /**
     * Dimension id string to chunk key to the claims whose trunk lies in that chunk. The
     * concurrent map and the copy-on-write lists let blocked() and covers() iterate while claim()
     * adds entries, without ConcurrentModificationException.
     */
    private static final Map<String, Map<Long, CopyOnWriteArrayList<Claim>>> LEDGER = new ConcurrentHashMap<>();
    /**
     * Maximum number of chunk entries per dimension before claim() clears that dimension's whole
     * map; it counts chunks, not claims.
     */
    private static final int LEDGER_LIMIT = 40000;
    /**
     * Reach recorded for ordinary trees and "ars:" features. New trees test with reach 1, so a
     * 4-reach claim blocks any new trunk within 5 blocks on both x and z.
     */
    private static final int REACH = 4;

    /** Reach used for canopy trees, both when checking and when claiming. */
    private static final int CANOPY_REACH = 13;

    /**
     * Packs chunk x into the high 32 bits and chunk z, masked to unsigned, into the low 32 bits;
     * Java binds << before & before ^. Example: cx = 1, cz = -1 gives 0x00000001FFFFFFFF.
     */
    private static long chunkKey(int cx, int cz) {
        return (long) cx << 32 ^ cz & 0xFFFFFFFFL;
    }

    /**
     * Box test: a conflict needs both horizontal offsets within the summed reaches and y from one
     * below the claimed base to four above its top. Example: a claim at (0,64,0) with height 8 and
     * reach 4, probed with reach 1, gives r = 5, so (5,70,3) overlaps but (6,70,3) or y = 77 does
     * not.
     */
    private static boolean overlaps(Claim c, int x, int y, int z, int reach) {
        int r = c.reach + reach;
        return Math.abs(x - c.x) <= r && Math.abs(z - c.z) <= r
                && y >= c.y - 1 && y <= c.y + c.height + 4;
    }

    /**
     * Check used by placeArs(), with a new reach of 1.
     */
    private static boolean blocked(String dimension, int x, int y, int z, int height) {
        return blocked(dimension, x, y, z, height, 1);
    }

    /**
     * Scans the trunk's chunk and its eight neighbours, because claims are filed only under their
     * own trunk's chunk but their reach crosses chunk borders.
     */
    private static boolean blocked(String dimension, int x, int y, int z, int height, int newReach) {
        Map<Long, CopyOnWriteArrayList<Claim>> chunks = LEDGER.get(dimension);
        // No ledger yet for this dimension means nothing has been claimed there.
        if (chunks == null) return false;
        // Block to chunk coordinate by arithmetic shift, which floors negatives: x = -1 gives
        // chunk -1.
        int cx = x >> 4;
        int cz = z >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                CopyOnWriteArrayList<Claim> list = chunks.get(chunkKey(cx + dx, cz + dz));
                if (list == null) continue;
                for (Claim c : list) {
                    if (overlaps(c, x, y, z, newReach)) return true;
                    // The second probe catches a new tree whose base lies below an old tree's band
                    // but whose top reaches into it.
                    if (overlaps(c, x, y + height, z, newReach)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Claims with the default REACH; placeArs() uses this after a feature is placed.
     */
    private static void claim(String dimension, int x, int y, int z, int height) {
        claim(dimension, x, y, z, height, REACH);
    }

    /**
     * Records a placed tree under its trunk's chunk.
     */
    private static void claim(String dimension, int x, int y, int z, int height, int reach) {
        Map<Long, CopyOnWriteArrayList<Claim>> chunks = LEDGER.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>());
        // When the dimension holds more than LEDGER_LIMIT chunk entries, the whole map is dropped
        // before adding, so earlier claims stop blocking new trees after the reset.
        if (chunks.size() > LEDGER_LIMIT) chunks.clear();
        // computeIfAbsent creates the chunk list on first use; duplicate claims at one spot are
        // all kept.
        chunks.computeIfAbsent(chunkKey(x >> 4, z >> 4), k -> new CopyOnWriteArrayList<>())
                .add(new Claim(x, y, z, height, reach));
    }

    /** True when an already generated tree footprint owns this column. */
    public static boolean covers(String dimension, int x, int y, int z) {
        Map<Long, CopyOnWriteArrayList<Claim>> chunks = LEDGER.get(dimension);
        if (chunks == null) return false;

        // Only the chunk holding the queried column is consulted, so the column matches only
        // claims filed in that same chunk.
        CopyOnWriteArrayList<Claim> list = chunks.get(chunkKey(x >> 4, z >> 4));
        if (list == null) return false;

        // Unlike overlaps(), this uses only the claim's own reach and starts at the claimed base y
        // rather than one below; the top limit is still four blocks over the trunk height.
        for (Claim c : list) {
            if (Math.abs(x - c.x) <= c.reach && Math.abs(z - c.z) <= c.reach
                    && y >= c.y && y <= c.y + c.height + 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Broad "is this a tree or its canopy" test for decoration placers. Leaves,
     * logs and wart blocks cover vanilla and most mod trees; the shroom/
     * mushroom blocks cover the fungal canopies.
     */
    public static boolean isFoliage(BlockState state) {
        // Tag checks come first and match any block carrying the vanilla leaves, logs or
        // wart-block tags, mod blocks included.
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS) || state.is(BlockTags.WART_BLOCKS)) {
            return true;
        }
        // Our bioshroom blocks are matched by registry id.
        net.minecraft.world.level.block.Block block = state.getBlock();
        // Registry key lookup for the block; the bioshroom test matches any path containing that
        // word in this mod's namespace, stems and caps alike.
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        if (id.getNamespace().equals("phoenixconflux") && id.getPath().contains("bioshroom")) {
            return true;
        }
        // The remaining untagged blocks include crown and trunk materials used by the styles
        // above, so a base resting on a pylon, antenna, bone tree or mushroom is rejected too.
        return block == Blocks.SHROOMLIGHT
                || block == Blocks.BROWN_MUSHROOM_BLOCK
                || block == Blocks.RED_MUSHROOM_BLOCK
                || block == Blocks.MUSHROOM_STEM
                || block == Blocks.COPPER_BLOCK
                || block == Blocks.EXPOSED_COPPER
                || block == Blocks.OXIDIZED_COPPER
                || block == Blocks.BONE_BLOCK
                || block == Blocks.IRON_BARS
                || block == Blocks.LIGHTNING_ROD
                || block == Blocks.QUARTZ_PILLAR;
    }

    // -------------------------------------------------------------------------
    // Placement
    // -------------------------------------------------------------------------

    public static void place(WorldGenLevel level, BlockPos base, WorldgenProfile.TreeConfig tree, RandomSource random) {
        // Types prefixed "ars:" bypass the style table entirely.
        if (tree.treeType.startsWith("ars:")) {
            placeArs(level, base, tree, random);
            return;
        }
        // Unknown type strings fall back to the dead_tree style instead of failing.
        Style style = STYLES.getOrDefault(tree.treeType, STYLES.get("dead_tree"));

        // Height is uniform between minHeight and maxHeight inclusive: with min 5 and max 9, span
        // 4 gives 5 + nextInt(5), so 5 to 9. If max is below min, span clamps to 0 and minHeight
        // is used.
        int span = Math.max(0, tree.maxHeight - tree.minHeight);
        int height = tree.minHeight + (span > 0 ? random.nextInt(span + 1) : 0);
        // A zero or negative configured height places nothing.
        if (height < 1) return;
        // The variant is rolled on the configured height, before the elder bump and the headroom
        // compression change it.
        Variant variant = pickVariant(style, height, random);
        // Elder trees grow taller than the configured height.
        if (variant == Variant.ELDER) {
            // Example: height 9 becomes 9 + 3 + 2 = 14.
            height = height + height / 3 + 2;
        }

        // A trunk can only stand on air-free, non-foliage soil.
        BlockState below = level.getBlockState(base.below());
        // Rejects bases over air or over any block isFoliage() accepts, so a trunk never starts on
        // another tree's leaves or trunk.
        if (below.isAir() || isFoliage(below)) return;

        // The dimension id string keys the ledger, so each dimension keeps separate claims.
        String dimension = level.getLevel().dimension().location().toString();
        // Crowned non-stump styles get headroom compression; stumps and air-crowned styles keep
        // their rolled height.
        boolean leafyStyle = style.shape() != Shape.STUMP && style.leaves().length > 0
                && !style.leaves()[0].isAir();

        // Counts empty cells from the base upward and stops at height + 5, keeping five cells for
        // the crown above the trunk.
        if (leafyStyle) {
            // Compress the tree into the real headroom.
            int room = 0;
            while (room < height + 5 && level.isEmptyBlock(base.above(room))) room++;
            // Example: height 10 with room 12 becomes min(10, 7) = 7. The tree is dropped if that
            // is below max(3, minHeight / 2), so a room under 8 always drops it.
            if (room < height + 5) {
                height = Math.min(height, room - 5);
                if (height < Math.max(3, tree.minHeight / 2)) return;
            }
        }

        // Canopy trees test and claim with CANOPY_REACH; other trees test with reach 1 but claim
        // REACH.
        boolean canopyTree = style.shape == Shape.CANOPY;
        if (blocked(dimension, base.getX(), base.getY(), base.getZ(), height,
                canopyTree ? CANOPY_REACH : 1)) return;
        // The claim is written before any block is placed and is kept even if later writes are
        // refused by ensureCanWrite().
        claim(dimension, base.getX(), base.getY(), base.getZ(), height,
                canopyTree ? CANOPY_REACH : REACH);

        // One leaf state is drawn per tree; styles with no leaves use AIR, which later reads as
        // "no crown".
        BlockState leaf = style.leaves().length == 0 ? Blocks.AIR.defaultBlockState()
                : style.leaves()[random.nextInt(style.leaves().length)];
        if (canopyTree) {
            // Canopy trees draw their own 2x2 trunk and crown and skip variants entirely.
            canopy(level, base, height, style, leaf, random, tree.treeType.endsWith("_phoenix"));
            return;
        }
        // Only these shapes may lean or thicken in growTrunk().
        boolean leafyShape = style.shape == Shape.ROUND || style.shape == Shape.UMBRELLA || style.shape == Shape.CONE;
        // crown is false for an AIR leaf, and the switch below then builds no crown.
        boolean crown = !leaf.isAir();

        // Forked trees build their own split trunk, so the normal trunk, the limbs and the crown
        // switch are skipped.
        if (variant == Variant.FORKED) {
            forked(level, base, height, style, leaf, random);
            return;
        }

        // Trunk first; crowns never overwrite it (stray leaves must not eat the tree).
        BlockPos top = growTrunk(level, base, height, style, leafyShape, random, variant == Variant.ELDER);
        // Branchy trees get three to five limbs and elder trees two more. Limbs are drawn after
        // the trunk and overwrite it where they meet.
        if (variant == Variant.BRANCHY || variant == Variant.ELDER) {
            limbs(level, base, top, height, style, leaf, random, variant == Variant.ELDER ? 2 : 0);
            // Branchy trees finish with only a small radius-2 crown on the trunk top, leaving the
            // limb clumps to carry the foliage.
            if (variant == Variant.BRANCHY && crown) {
                ellipsoid(level, top, 2, 2, 2, style, leaf, random);
                return;
            }
        }

        // Each crown is built around top, the cell just above the last trunk block.
        switch (style.shape) {
            case CONE -> {
                if (crown) cone(level, top, height, style, leaf, random);
            }
            case SPIRE -> {
                // break leaves the switch, so crownless spires stay bare columns.
                if (!crown) break;
                // Spire cap: one block on top plus one beside the last trunk block on each
                // horizontal side.
                put(level, top, crownBlock(style, leaf, random));
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    put(level, top.below().relative(dir), crownBlock(style, leaf, random));
                }
            }
            case UMBRELLA -> {
                if (crown) umbrella(level, top, style, leaf, random);
            }
            // Stumps get side stubs whether or not they have a crown block.
            case STUMP -> stump(level, base, height, style, random);
            // ROUND and any other shape share the rounded crown.
            default -> {
                if (crown) round(level, top, height, style, leaf, random);
            }
        }

        // Weeping only adds strands to a crown already built, and only for crowned trees.
        if (variant == Variant.WEEPING && crown) {
            curtains(level, top, style, leaf, random);
        }
    }

    /**
     * Variant odds, decided once per tree. Classic takes at least half the
     * rolls so a forest template stays legible; the four special shapes add
     * variety. Only leafy round and umbrella styles get a special variant;
     * everything else always grows Classic.
     */
    private static Variant pickVariant(Style style, int height, RandomSource random) {
        // Stricter than the crown test in place(): only ROUND and UMBRELLA styles with a non-air
        // first leaf can vary, so CONE, SPIRE and STUMP styles are always classic.
        boolean leafy = style.leaves().length > 0 && !style.leaves()[0].isAir()
                && (style.shape == Shape.ROUND || style.shape == Shape.UMBRELLA);
        if (!leafy) return Variant.CLASSIC;
        // A single roll in 0..99; rolls 50 to 99 are tried against the specials in order.
        int roll = random.nextInt(100);
        if (roll < 50) return Variant.CLASSIC;
        // The specials share the other half; too-short trees fall through to later variants.
        if (roll < 65 && height >= 7) return Variant.BRANCHY;
        // A roll that fails an earlier height gate falls through. Roll 60 on a height-6 tree
        // misses BRANCHY, which needs 7, and FORKED, which needs 8, so it becomes WEEPING.
        if (roll < 77 && height >= 8) return Variant.FORKED;
        if (roll < 90) return Variant.WEEPING;
        // Rolls 90 to 99 give ELDER for heights of 6 or more and CLASSIC below.
        return height >= 6 ? Variant.ELDER : Variant.CLASSIC;
    }

    /**
     * Turns pillar blocks such as logs to lie along the given axis; states without an AXIS
     * property, like obsidian, are returned unchanged.
     */
    private static BlockState withAxis(BlockState state, Direction.Axis axis) {
        return state.hasProperty(RotatedPillarBlock.AXIS)
                ? state.setValue(RotatedPillarBlock.AXIS, axis) : state;
    }

    /**
     * One branch limb: step out horizontally while climbing so branches read as
     * branches rather than sticking straight out like wooden spikes. Grows with
     * {@code overwrite} so it punches through the parent crown it emerges from.
     */
    private static BlockPos limb(WorldGenLevel level, BlockPos from, Direction dir, int length,
                                 Style style, BlockState leaf, RandomSource random, int clumpRadius) {
        // Each iteration steps once horizontally and also rises on every even step, so a length-5
        // limb ends 5 blocks out and 2 up.
        BlockPos pos = from;
        for (int i = 1; i <= length; i++) {
            pos = pos.relative(dir);
            if (i % 2 == 0) pos = pos.above(); // rise as it extends
            // Limb wood overwrites whatever is there and lies along the axis of its step
            // direction.
            put(level, pos, withAxis(style.trunk(), dir.getAxis()), true);
        }
        // No clump is drawn without a radius or with an AIR leaf.
        if (clumpRadius > 0 && !leaf.isAir()) {
            // The clump sits one above the tip and is one block flatter than it is wide, never
            // under 1 tall.
            ellipsoid(level, pos.above(), clumpRadius, Math.max(1, clumpRadius - 1), clumpRadius, style, leaf, random);
        }
        // Returns the last wood cell; limbs() does not use it.
        return pos;
    }

    /** Three to five branch limbs (plus {@code extra}) sprouting from the trunk, lower than the crown. */
    private static void limbs(WorldGenLevel level, BlockPos base, BlockPos top, int height,
                              Style style, BlockState leaf, RandomSource random, int extra) {
        // Three to five limbs plus extra, which place() passes as 2 for elder trees.
        int count = 3 + random.nextInt(3) + extra;
        Direction first = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        for (int i = 0; i < count; i++) {
            // Limbs spread from 45% to under 85% of the height, bottom to top, never below 2.
            // Example: height 10 with count 4 gives y = 4, 5, 6, 7.
            int y = Math.max(2, (int) (height * (0.45 + 0.4 * ((double) i / count))));
            // Directions turn a quarter per limb from a random start, with a random extra quarter,
            // so neighbouring limbs can share a side; & 3 keeps the index within the four
            // horizontal values.
            Direction dir = Direction.from2DDataValue((first.get2DDataValue() + i + random.nextInt(2)) & 3);
            // Uses the top's column, which differs from the base column when the trunk leaned.
            BlockPos from = new BlockPos(top.getX(), base.getY() + y, top.getZ());
            // Never cantilever off thin air: if the trunk was capped short here, start the limb a block down.
            if (level.getBlockState(from).isAir()) from = from.below();
            // Length is 3 to 6 plus height / 8, so height 16 gives 5 to 8; the clump radius is 2
            // or 3.
            limb(level, from, dir, 3 + random.nextInt(4) + height / 8, style, leaf, random, 2 + random.nextInt(2));
        }
    }

    /** One trunk that splits into two stout sub-trunks, each with its own crown. */
    private static void forked(WorldGenLevel level, BlockPos base, int height,
                               Style style, BlockState leaf, RandomSource random) {
        // The split comes at 55% of the height, at least 3; height 12 forks at 6.
        int fork = Math.max(3, height * 11 / 20);
        // growTrunk returns the cell above its last block, so below() puts the split on the last
        // trunk block.
        BlockPos split = growTrunk(level, base, fork, style, true, random, false).below();
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // Two arms grow in opposite horizontal directions from the same split.
        for (Direction dir : new Direction[]{side, side.getOpposite()}) {
            BlockPos pos = split;
            int rest = height - fork;
            for (int i = 1; i <= rest; i++) {
                pos = pos.above();
                // Arms shift outward on steps not divisible by 3 while in the lower two thirds.
                // Example: rest 6 shifts on steps 1 and 2 only, ending 2 blocks out and 6 up.
                if (i % 3 != 0 && i < rest * 2 / 3) pos = pos.relative(dir);
                put(level, pos, style.trunk(), true);
            }
            // The main crown sits over the arm tip, with a smaller one two higher and one block
            // back toward the centre.
            ellipsoid(level, pos.above(), 3, 2, 3, style, leaf, random);
            // A small outer crown keeps the silhouette from reading as a "v".
            ellipsoid(level, pos.above(2).relative(dir.getOpposite()), 2, 2, 2, style, leaf, random);
        }
    }

    /** Hardwood that leans, then spreads several wide limbs under one broad crown. */
    private static void canopy(WorldGenLevel level, BlockPos base, int height,
                               Style style, BlockState leaf, RandomSource random, boolean sparse) {
        // Crotch height roughly 0.6 trunk: the canopy sits far above the ground.
        int crotch = Math.max(5, height * (55 + random.nextInt(16)) / 100);
        // The crotch is 55% to 70% of the height, at least 5, so height 20 gives 11 to 14. The
        // trunk shifts one block toward this lean direction halfway up to the crotch.
        Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int shiftX = 0;
        int shiftZ = 0;
        for (int i = 0; i < crotch; i++) {
            if (i == crotch / 2) {
                shiftX += lean.getStepX();
                shiftZ += lean.getStepZ();
            }
            // 2x2 trunk: the lower trunk is never just a bone.
            BlockPos p = base.offset(shiftX, i, shiftZ);
            // The 2x2 trunk extends east and south of the base column, and all four cells
            // overwrite.
            put(level, p, style.trunk(), true);
            put(level, p.east(), style.trunk(), true);
            put(level, p.south(), style.trunk(), true);
            put(level, p.east().south(), style.trunk(), true);
        }

        // fork is the column just above the last 2x2 layer; it anchors the limbs, the crown and
        // the strands.
        BlockPos fork = base.offset(shiftX, crotch, shiftZ);
        // Limb reach grows with height and caps at 15: height 10 gives 9.5, and height 20 gives
        // 17, clamped to 15.
        double reach = Math.min(15.0, height * 0.75 + 2.0);
        // Five to seven limbs are evenly spaced from a random phase, each jittered by up to a
        // quarter radian.
        int limbs = 5 + random.nextInt(3);
        double phase = random.nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < limbs; i++) {
            double angle = phase + i * Math.PI * 2.0 / limbs + (random.nextDouble() - 0.5) * 0.5;
            // Each limb is 75% to 115% of reach.
            double len = reach * (0.75 + random.nextDouble() * 0.4);
            canopyLimb(level, fork, angle, len, style, random, 0);
        }

        // Low, flat crown: a broad dome hovering just above the crotch.
        double radius = reach + 3.0;
        // The crown radius is reach + 3, so reach 9.5 gives 12.5 and a scan square of ±13.
        int spread = (int) Math.ceil(radius);
        int crownY = fork.getY() + 3;
        for (int dx = -spread; dx <= spread; dx++) {
            for (int dz = -spread; dz <= spread; dz++) {
                // f is the squared distance over the squared radius, 0 at the centre and 1 at the
                // rim.
                double f = (dx * dx + dz * dz) / (radius * radius);
                if (f > 1.0) continue;
                // Dome depth drops toward the rim; 2-3 layers thick.
                int top = crownY + (int) Math.round((1.0 - f) * 5.0);
                int thickness = 2 + (f < 0.5 ? 1 : 0);
                for (int k = 0; k < thickness; k++) {
                    int roll = random.nextInt(100);
                    // 12% of cells are dropped everywhere and 40% beyond f = 0.65, so the rim
                    // reads ragged.
                    if (roll < 12 || (f > 0.65 && roll < 40)) continue;
                    if (sparse && random.nextInt(100) < 62) continue; // sparse crowns thin out further
                    put(level, new BlockPos(fork.getX() + dx, top - k, fork.getZ() + dz), crownBlock(style, leaf, random));
                }
            }
        }

        // Hanging leaf curtains under the rim.
        int strands = sparse ? 3 : 8 + random.nextInt(6);
        // Sparse crowns get three strands, others eight to thirteen.
        for (int i = 0; i < strands; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Strands start between 55% and 95% of the radius, two below the dome top at that
            // distance, so they hang from under the crown.
            double d = radius * (0.55 + random.nextDouble() * 0.4);
            BlockPos start = new BlockPos(
                    fork.getX() + (int) Math.round(Math.cos(angle) * d),
                    crownY + (int) Math.round((1.0 - (d * d) / (radius * radius)) * 5.0) - 2,
                    fork.getZ() + (int) Math.round(Math.sin(angle) * d));
            int drop = 2 + random.nextInt(4);
            for (int k = 1; k <= drop; k++) {
                // Strands use the tree's leaf without accents, fill only empty cells and drop 2 to
                // 5 blocks.
                put(level, start.below(k), asLeaf(leaf));
            }
        }
    }

    /** A wood limb that rises steeply near the trunk and flattens toward its tip; first-level limbs may fork once. */
    private static void canopyLimb(WorldGenLevel level, BlockPos from, double angle, double length,
                                   Style style, RandomSource random, int depth) {
        // Unit step along the limb's angle; x and z advance by it each step while y gathers
        // fractional rises.
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        double x = from.getX();
        double y = from.getY();
        double z = from.getZ();
        // At least three steps; a fractional length is truncated.
        int steps = Math.max(3, (int) length);
        // Only first-level limbs can fork.
        boolean sideLimb = depth == 0 && random.nextInt(100) < 55;
        // The 55% fork roll is taken once, before this loop, and only depth 0 can fork, so side
        // limbs never branch again.
        for (int s = 1; s <= steps; s++) {
            x += dx;
            z += dz;
            // Example: length 10 gives 10 steps. Steps 1 to 3 rise 0.5 each and steps 4 to 10 rise
            // 0.12, ending about 2.3 blocks up.
            y += s < steps * 0.4 ? 0.5 : 0.12; // steep near the trunk, gently rising to the tips
            // BlockPos.containing floors the double position into a block.
            BlockPos p = BlockPos.containing(x, y, z);
            // The log axis follows whichever horizontal component dominates the direction.
            Direction.Axis axis = Math.abs(dx) > Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
            put(level, p, withAxis(style.trunk(), axis), true);
            // Thick base segment so the limb looks like it could hold a crown.
            if (s < steps * 0.35) {
                // For length 10, steps 1 to 3 (s < 3.5) also get a block underneath.
                put(level, p.below(), withAxis(style.trunk(), axis), true);
            }
            // The side limb branches at 60% of the steps, turns 0.9 rad either way and is 40% as
            // long; for length 10 it starts at step 6 with length 4.
            if (sideLimb && s == (int) (steps * 0.6)) {
                double turn = random.nextBoolean() ? 0.9 : -0.9;
                canopyLimb(level, p, angle + turn, length * 0.4, style, random, depth + 1);
            }
        }
    }

    /** Leaf strands hanging from a crown's underside. */
    private static void curtains(WorldGenLevel level, BlockPos top, Style style,
                                 BlockState leaf, RandomSource random) {
        // Eight to fifteen strands.
        int strands = 8 + random.nextInt(8);
        for (int i = 0; i < strands; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Each strand starts 2.5 to 4.5 blocks out from top and up to two below it, then drops
            // 2 to 7 blocks; non-overwrite writes skip cells already filled by crown or trunk.
            double radius = 2.5 + random.nextDouble() * 2.0;
            BlockPos start = top.offset(
                    (int) Math.round(Math.cos(angle) * radius),
                    -random.nextInt(3),
                    (int) Math.round(Math.sin(angle) * radius));
            int drop = 2 + random.nextInt(6);
            for (int k = 1; k <= drop; k++) {
                put(level, start.below(k), asLeaf(leaf));
            }
        }
    }

    /**
     * Places a configured feature from the optional mod checked through ModList, keyed by the part
     * of the type after "ars:"; for example "ars:foo" looks up path foo in that mod's namespace.
     */
    private static void placeArs(WorldGenLevel level, BlockPos base, WorldgenProfile.TreeConfig tree, RandomSource random) {
        // Does nothing unless that mod is loaded.
        if (!ModList.get().isLoaded("ars_nouveau")) return;

        // Same base test as in place().
        BlockState below = level.getBlockState(base.below());
        if (below.isAir() || isFoliage(below)) return;
        String dimension = level.getLevel().dimension().location().toString();
        // This height only feeds the ledger, and it is at least 9, since the feature decides its
        // own shape.
        int height = Math.max(tree.maxHeight, 9);
        // Tests with reach 1 but, unlike place(), claims only after the feature reports success,
        // using REACH.
        if (blocked(dimension, base.getX(), base.getY(), base.getZ(), height)) return;

        try {
            ResourceKey<ConfiguredFeature<?, ?>> key =
                    ResourceKey.create(Registries.CONFIGURED_FEATURE,
                            ResourceLocation.fromNamespaceAndPath("ars_nouveau", tree.treeType.substring("ars:".length())));
            ConfiguredFeature<?, ? extends Feature<?>> feature =
                    level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).get(key);
            // An id absent from the registry yields null and skips the tree.
            if (feature == null) return;
            // Runs the feature with the level's chunk generator and the same random source.
            if (feature.place(level, level.getLevel().getChunkSource().getGenerator(), random, base)) {
                claim(dimension, base.getX(), base.getY(), base.getZ(), height);
            }
        } catch (RuntimeException ignored) {
            // Optional-mod trees must never break chunk generation.
        }
    }

    // -------------------------------------------------------------------------
    // Trunk shapes
    // -------------------------------------------------------------------------

    /** Grows the main trunk, optionally leaning off-axis and thickening for older trees. */
    private static BlockPos growTrunk(WorldGenLevel level, BlockPos base, int height, Style style,
                                      boolean leafyShape, RandomSource random, boolean elder) {
        // The lean direction is drawn on every call, even when the trunk stays straight.
        Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // Only leafy shapes of height 5 or more can lean, with 28% odds.
        boolean leans = leafyShape && height >= 5 && random.nextInt(100) < 28;
        // Elder trunks are always thick; otherwise a thick trunk needs a leafy non-cone shape,
        // height 9 or more and a 40% roll.
        boolean thick = elder || (leafyShape && style.shape != Shape.CONE
                && height >= 9 && random.nextInt(100) < 40);

        // Elder trunks flare at the buttress so they read as older, not just taller.
        if (elder) {
            // Flare: on each side, two cells out at ground level and one cell out one block up,
            // all overwriting.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                put(level, base.relative(dir), style.trunk(), true);
                put(level, base.relative(dir, 2), style.trunk(), true);
                put(level, base.relative(dir).above(), style.trunk(), true);
            }
        }

        // Bends fall at one third and two thirds of the trunk, the second at least two above the
        // first: height 12 bends at 4 and 8, height 5 at 2 and 4.
        int firstBend = Math.max(2, height / 3);
        int secondBend = Math.max(firstBend + 2, height * 2 / 3);
        int shiftX = 0;
        int shiftZ = 0;
        BlockPos last = base;
        for (int i = 0; i < height; i++) {
            if (leans && (i == firstBend || i == secondBend)) {
                shiftX += lean.getStepX();
                shiftZ += lean.getStepZ();
            }
            BlockPos pos = base.offset(shiftX, i, shiftZ);
            put(level, pos, style.trunk(), true);
            // Thick trunks are 2x2 toward east and south for the lower 60%, so height 10 thickens
            // layers 0 to 5.
            if (thick && i < height * 6 / 10) {
                put(level, pos.east(), style.trunk(), true);
                put(level, pos.south(), style.trunk(), true);
                put(level, pos.east().south(), style.trunk(), true);
            }
            last = pos;
        }
        // Returns the cell above the last trunk block, lean shift included, where crowns are
        // centred.
        return last.above();
    }

    /**
     * Adds one or two broken stubs beside the trunk; leafy styles may grow a
     * leaf tuft on them.
     */
    private static void stump(WorldGenLevel level, BlockPos base, int height, Style style, RandomSource random) {
        // One or two stubs.
        int branches = 1 + random.nextInt(2);
        // Heights of 2 or less get no stubs.
        for (int i = 0; i < branches && height > 2; i++) {
            // Each stub sits 1 to height - 1 above the base and one block out to a random side.
            BlockPos stub = base.above(1 + random.nextInt(height - 1))
                    .relative(Direction.Plane.HORIZONTAL.getRandomDirection(random));
            // Stubs go only into writable, empty cells; setBlock uses flag 3, as put() does.
            if (level.ensureCanWrite(stub) && level.isEmptyBlock(stub)) {
                level.setBlock(stub, style.trunk(), 3);
                // Only styles registered as leafy, such as dead_tree, can grow tufts. A 55% roll
                // adds a leaf above the stub, and each side gets one with 1 in 3 odds.
                if (style.leafy() && style.leaves().length > 0 && random.nextInt(100) < 55) {
                    BlockState tuft = style.leaves()[random.nextInt(style.leaves().length)];
                    put(level, stub.above(), asLeaf(tuft));
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        if (random.nextInt(3) == 0) put(level, stub.relative(dir), asLeaf(tuft));
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Crown shapes
    // -------------------------------------------------------------------------

    private static void round(WorldGenLevel level, BlockPos top, int height, Style style,
                              BlockState leaf, RandomSource random) {
        // Radius 3 for trees of height 8 or more, else 2.
        int big = height >= 8 ? 3 : 2;
        // One of four crowns with equal odds.
        switch (random.nextInt(4)) {
            case 0 -> ellipsoid(level, top, big, Math.max(2, big - 1), big, style, leaf, random);
            case 1 -> {
                // Wide squashed dome.
                boolean wide = random.nextBoolean();
                // Either x or z gets the extra block; the squashed height big - 1 is 1 for short
                // trees.
                ellipsoid(level, top, wide ? big + 1 : big, big - 1, wide ? big : big + 1, style, leaf, random);
            }
            case 2 -> {
                // Stacked two-tier crown.
                ellipsoid(level, top.below(1), big + 1, 1, big + 1, style, leaf, random);
                // Tiers sit at -1, +1 and +3 relative to top, each three cells thick and shrinking
                // upward.
                ellipsoid(level, top.above(1), big, 1, big, style, leaf, random);
                ellipsoid(level, top.above(3), Math.max(1, big - 1), 1, Math.max(1, big - 1), style, leaf, random);
            }
            default -> {
                // Asymmetric clumps.
                Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                ellipsoid(level, top, big, big - 1, big, style, leaf, random);
                // The side clump is offset big - 1 toward the random side and one lower, plus a
                // radius-1 knob two above top.
                BlockPos second = top.relative(side, big - 1).below(1);
                ellipsoid(level, second, 2, 2, 2, style, leaf, random);
                ellipsoid(level, top.above(2), 1, 1, 1, style, leaf, random);
            }
        }
    }

    /**
     * Three cap variants with equal odds; unlike round(), the size does not depend on height.
     */
    private static void umbrella(WorldGenLevel level, BlockPos top, Style style,
                                 BlockState leaf, RandomSource random) {
        switch (random.nextInt(3)) {
            case 0 -> {
                // Classic flat cap with a hanging rim.
                ellipsoid(level, top, 4, 1, 4, style, leaf, random);
                for (int dx = -4; dx <= 4; dx++) {
                    for (int dz = -4; dz <= 4; dz++) {
                        int d2 = dx * dx + dz * dz;
                        // Rim ring: cells with squared distance 10 to 16 get a block one below the
                        // cap, so (3,1) and (4,0) qualify but (3,3), at 18, does not.
                        if (d2 >= 10 && d2 <= 16) {
                            put(level, top.offset(dx, -1, dz), crownBlock(style, leaf, random));
                        }
                    }
                }
            }
            case 1 -> {
                // Tiered parasol.
                ellipsoid(level, top.below(1), 4, 1, 4, style, leaf, random);
                // Three shrinking discs at -1, 0 and +1, with a single block at +2.
                ellipsoid(level, top, 3, 1, 3, style, leaf, random);
                ellipsoid(level, top.above(1), 2, 1, 2, style, leaf, random);
                put(level, top.above(2), crownBlock(style, leaf, random));
            }
            default -> {
                // Drooping cap: the rim trails downward (mushroom / weeping look).
                ellipsoid(level, top, 3, 1, 3, style, leaf, random);
                for (int dx = -3; dx <= 3; dx++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        int d2 = dx * dx + dz * dz;
                        // Ring at squared distance 6 to 10; each such column has a 55% chance to
                        // hang 1 to 3 blocks below the cap.
                        if (d2 >= 6 && d2 <= 10 && random.nextInt(100) < 55) {
                            int drop = 1 + random.nextInt(3);
                            for (int k = 1; k <= drop; k++) {
                                put(level, top.offset(dx, -k, dz), crownBlock(style, leaf, random));
                            }
                        }
                    }
                }
            }
        }
    }

    private static void cone(WorldGenLevel level, BlockPos top, int height, Style style,
                             BlockState leaf, RandomSource random) {
        // The reference point lies height blocks under top, which for a grown trunk is base level
        // on the trunk's top column; layers go from 2 to height + 1 above it.
        BlockPos base = top.below(height);
        // One conifer silhouette per tree: classic tapers, slim hugs the trunk,
        // ragged grows separated tiers.
        int build = random.nextInt(3); // 0 classic, 1 slim, 2 ragged
        // Max radius: slim 2, ragged 3, classic 2 + height / 4 capped at 4.
        int maxR = build == 1 ? 2 : (build == 2 ? 3 : Math.min(4, 2 + height / 4));
        for (int dy = 2; dy <= height + 1; dy++) {
            int r;
            if (build == 2) {
                // Ragged: crisp tiers separated by bare gaps reaching the trunk.
                int cycle = (dy - 2) % 4;
                // Ragged tiers repeat every four layers with radii 3, 2 and 1, then a bare gap;
                // above 60% of the way up, every radius is one smaller.
                r = cycle == 3 ? 0 : 3 - cycle;
                if (dy > 2.0 + (height - 1) * 0.6) r--;
            } else {
                // Classic and slim taper with (height + 2 - dy) / 2, and classic adds one on even
                // layers. Example: classic at height 10 (maxR 4): dy 8 gives 2 + 1 = 3, dy 9 gives
                // 1, dy 10 gives 2, and dy 11 gives 0 and is skipped.
                r = Math.min(maxR, (height + 2 - dy) / 2) + (build == 0 && dy % 2 == 0 ? 1 : 0);
                r = Math.min(r, maxR);
            }
            if (r <= 0) continue;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The disc test allows r / 2 beyond r squared, rounding the square: r = 2
                    // admits (2,1) at 5 but not (2,2) at 8.
                    if (dx * dx + dz * dz <= r * r + r / 2) {
                        put(level, base.above(dy).offset(dx, 0, dz), crownBlock(style, leaf, random));
                    }
                }
            }
        }
        // Tip block over the top layer; it is written only if that cell is still empty.
        put(level, top.above(1), crownBlock(style, leaf, random));
    }

    /** Filled ellipsoid with a randomly-eroded rim; accent blocks scatter per the style. */
    private static void ellipsoid(WorldGenLevel level, BlockPos center, int rx, int ry, int rz,
                                  Style style, BlockState leaf, RandomSource random) {
        // Semi-axes are padded by 0.35 so edge cells on the axes count as inside, and a radius of
        // 0 uses 0.85 so that axis is one cell thick. Example: rx 2 gives 2.35, and (2,0,0) scores
        // 4 / 5.52 = 0.72.
        double ax = Math.max(rx, 0.5) + 0.35;
        double ay = Math.max(ry, 0.5) + 0.35;
        double az = Math.max(rz, 0.5) + 0.35;
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dy = -ry; dy <= ry; dy++) {
                for (int dz = -rz; dz <= rz; dz++) {
                    double d = (dx * dx) / (ax * ax) + (dy * dy) / (ay * ay) + (dz * dz) / (az * az);
                    if (d > 1.0) continue;
                    // Outer shell cells (d above 0.7) are skipped 22% of the time, eroding the
                    // rim.
                    if (d > 0.7 && random.nextInt(100) < 22) continue;
                    put(level, center.offset(dx, dy, dz), crownBlock(style, leaf, random));
                }
            }
        }
    }

    /**
     * Per cell: an accent at accentChance first, else a 15% chance of any palette leaf when there
     * are several, else the tree's own leaf.
     */
    private static BlockState crownBlock(Style style, BlockState leaf, RandomSource random) {
        if (style.accents().length > 0 && random.nextFloat() < style.accentChance()) {
            return style.accents()[random.nextInt(style.accents().length)];
        }
        // The palette draw can also return the tree's own leaf.
        if (style.leaves().length > 1 && random.nextInt(100) < 15) {
            return asLeaf(style.leaves()[random.nextInt(style.leaves().length)]);
        }
        return asLeaf(leaf);
    }

    /** Generated leaves are made persistent so they can never decay mid-world. */
    private static BlockState asLeaf(BlockState state) {
        // Non-leaf states, such as spire crowns and accents passed here, are returned unchanged.
        return state.getBlock() instanceof LeavesBlock
                ? state.setValue(LeavesBlock.PERSISTENT, true) : state;
    }

    /**
     * Default writes never replace a non-empty cell.
     */
    private static void put(WorldGenLevel level, BlockPos pos, BlockState state) {
        put(level, pos, state, false);
    }

    /** Writes only cells that are empty (or, with overwrite, any cell) so crowns never eat trunks. */
    private static void put(WorldGenLevel level, BlockPos pos, BlockState state, boolean overwrite) {
        // ensureCanWrite() rejects positions outside the area this generation step may change, so
        // far-reaching crowns are clipped rather than written there.
        if (!level.ensureCanWrite(pos)) return;
        if (overwrite || level.isEmptyBlock(pos)) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state, 3);
        }
    }
}
