/*
 * Registers, through the shared Registrate, one wood set per discipline id (log, stripped log,
 * planks, leaves and sapling) and keeps each kind in its own map keyed by that id, plus one extra
 * light-emitting log. The static block runs when the class is initialized, which init triggers,
 * and each wood call fills all five maps for its id. hasTree, log and the strip handler read LOGS
 * and STRIPPED to pair blocks by id. grow reads LOGS and LEAVES to place a tree whose shape
 * depends only on the seed. Recipe and loot lambdas look up the maps later, when data generation
 * runs.
 */
package net.miterix.conflux.common.ending;

import com.tterrag.registrate.providers.RegistrateRecipeProvider;
import com.tterrag.registrate.util.entry.BlockEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * The Epilogue disciplines' trees: per discipline a log, stripped log,
 * planks, leaves and a sapling, plus a small tree shape grown from the
 * sapling. Also registers the glowing brimwood magma log.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class EpilogueTrees {

    private EpilogueTrees() {}

    /**
     * Keyed by discipline id. Each wood call puts the same id into all five maps, so an id present
     * in LOGS also has entries in the others, which grow and onStrip rely on.
     */
    private static final Map<String, BlockEntry<RotatedPillarBlock>> LOGS = new HashMap<>();
    private static final Map<String, BlockEntry<RotatedPillarBlock>> STRIPPED = new HashMap<>();
    private static final Map<String, BlockEntry<Block>> PLANKS = new HashMap<>();
    private static final Map<String, BlockEntry<Block>> LEAVES = new HashMap<>();
    private static final Map<String, BlockEntry<EpilogueSaplingBlock>> SAPLINGS = new HashMap<>();

    static {
        // Set before any wood call so that the blocks registered below are assigned to this tab.
        PhoenixConflux.REGISTRATE.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);
        // ── one wood set per discipline ─────────────────────────────────
        wood("phoenix", "Ember");
        wood("sculk", "Echo");
        wood("void", "Null");
        wood("sealed_a", "Iron");
        wood("sealed_b", "Mirror");
        wood("brimwood", "Brimwood");
        wood("cobalt", "Cobalt");
        wood("willow", "Willow");
        wood("blackwood", "Blackwood");
        wood("wisteria", "Wisteria");
    }

    // a brimwood log variant that glows
    public static final BlockEntry<RotatedPillarBlock> BRIMWOOD_MAGMA_LOG = PhoenixConflux.REGISTRATE
            .block("brimwood_magma_log", RotatedPillarBlock::new)
            .initialProperties(() -> Blocks.OAK_LOG)
            .properties(p -> p.lightLevel(state -> 8))
            .tag(BlockTags.LOGS, BlockTags.MINEABLE_WITH_AXE)
            .blockstate((ctx, p) -> p.axisBlock(ctx.get(), p.modLoc("block/brimwood_log_magma"),
                    p.modLoc("block/brimwood_log_top")))
            .lang("Brimwood Magma Log")
            .simpleItem()
            .register();

    /**
     * Static initializers run in textual order, so the ten wood sets from the static block
     * register before BRIMWOOD_MAGMA_LOG.
     */
    public static void init() {
        // Forces class loading so the blocks above are registered.
    }

    // ── registration ──────────────────────────────────────────────────

    static void planksFrom(ItemLike log, String id, String from, RegistrateRecipeProvider prov) {
        // Turns one log into four planks of the same id. The from suffix keeps the recipe ids
        // apart, for example phoenix_planks_from_log and phoenix_planks_from_stripped_log. id must
        // be one that was passed to wood, because PLANKS.get(id) is read when the recipe provider
        // runs.
        ShapelessRecipeBuilder.shapeless(
                        RecipeCategory.BUILDING_BLOCKS,
                        PLANKS.get(id).get(), 4)
                .requires(log)
                .unlockedBy("has_log", RegistrateRecipeProvider.has(log))
                .save(prov, PhoenixConflux.id(id + "_planks_from_" + from));
    }

    /**
     * Each call registers five blocks, named from id and displayed from name. For example,
     * wood("sculk", "Echo") gives sculk_log "Echo Log", sculk_stripped_log "Stripped Echo Log",
     * sculk_planks, sculk_leaves and sculk_sapling.
     */
    private static void wood(String id, String name) {
        LOGS.put(id, PhoenixConflux.REGISTRATE.block(id + "_log", RotatedPillarBlock::new)
                .initialProperties(() -> Blocks.OAK_LOG)
                .tag(BlockTags.LOGS, BlockTags.LOGS_THAT_BURN, BlockTags.MINEABLE_WITH_AXE)
                .blockstate((ctx, p) -> p.logBlock(ctx.get()))
                .lang(name + " Log")
                .recipe((ctx, p) -> planksFrom(ctx.get(), id, "log", p))
                .item().tag(ItemTags.LOGS, ItemTags.LOGS_THAT_BURN).build()
                .register());

        // The stripped log also gets its own planks recipe, so either log variant yields planks.
        STRIPPED.put(id, PhoenixConflux.REGISTRATE.block(id + "_stripped_log", RotatedPillarBlock::new)
                .initialProperties(() -> Blocks.STRIPPED_OAK_LOG)
                .tag(BlockTags.LOGS, BlockTags.LOGS_THAT_BURN, BlockTags.MINEABLE_WITH_AXE)
                .blockstate((ctx, p) -> p.logBlock(ctx.get()))
                .lang("Stripped " + name + " Log")
                .recipe((ctx, p) -> planksFrom(ctx.get(), id, "stripped_log", p))
                .item().tag(ItemTags.LOGS, ItemTags.LOGS_THAT_BURN).build()
                .register());

        // Planks have no recipe of their own. They are only the output of the two log recipes.
        PLANKS.put(id, PhoenixConflux.REGISTRATE.block(id + "_planks", Block::new)
                .initialProperties(() -> Blocks.OAK_PLANKS)
                .tag(BlockTags.PLANKS, BlockTags.MINEABLE_WITH_AXE)
                .lang(name + " Planks")
                .item().tag(ItemTags.PLANKS).build()
                .register());

        // Leaves are a plain Block. The properties switch off occlusion, view blocking,
        // suffocation and mob spawning. The loot lambda reads SAPLINGS.get(id) even though the
        // sapling is registered further down, which works because the lambda only runs during loot
        // generation, after wood has returned.
        LEAVES.put(id, PhoenixConflux.REGISTRATE.block(id + "_leaves", Block::new)
                .initialProperties(() -> Blocks.OAK_LEAVES)
                .properties(p -> p.noOcclusion()
                        .isViewBlocking((s, level, pos) -> false)
                        .isSuffocating((s, level, pos) -> false)
                        .isValidSpawn((s, level, pos, ent) -> false))
                .tag(BlockTags.LEAVES, BlockTags.MINEABLE_WITH_HOE)
                // cube leaves, cutout-mipped, textured per block so
                // each tree keeps its own colour.
                .blockstate((ctx, p) -> p.simpleBlock(ctx.get(),
                        p.models().singleTexture(ctx.getName(), p.mcLoc("block/cube_all"),
                                        "all", p.modLoc("block/" + ctx.getName()))
                                .renderType("minecraft:cutout_mipped")))
                .lang(name + " Leaves")
                // leaves drop the tree's own sapling at the usual chances
                .loot((lt, b) -> lt.add(b, lt.createLeavesDrops(b, SAPLINGS.get(id).get(),
                        0.05f, 0.0625f, 1f / 12f, 0.1f)))
                .item().tag(ItemTags.LEAVES).build()
                .register());
        // The discipline id is handed to the sapling block. The item model reuses the block
        // texture as a flat generated sprite.
        SAPLINGS.put(id, PhoenixConflux.REGISTRATE.block(id + "_sapling",
                        p -> new EpilogueSaplingBlock(p, id))
                .initialProperties(() -> Blocks.OAK_SAPLING)
                .tag(BlockTags.SAPLINGS)
                .blockstate((ctx, p) -> p.simpleBlock(ctx.get(),
                        p.models().cross(ctx.getName(), p.modLoc("block/" + ctx.getName()))
                                .renderType("minecraft:cutout")))
                .lang(name + " Sapling")
                .item().model((ctx, p) -> p.generated(ctx,
                        p.modLoc("block/" + ctx.getName()))).build()
                .register());
    }

    // ── lookups ───────────────────────────────────────────────────────

    public static boolean hasTree(@Nullable String discipline) {
        // Null-safe. It is true exactly for the ids passed to wood.
        return discipline != null && LOGS.containsKey(discipline);
    }

    @Nullable
    public static Block log(String discipline) {
        // Returns null for an unknown discipline, so callers must check the result or call hasTree
        // first.
        BlockEntry<RotatedPillarBlock> e = LOGS.get(discipline);
        return e == null ? null : e.get();
    }

    /** axe-strip each tree's own log to its stripped variant. */
    @SubscribeEvent
    public static void onStrip(BlockEvent.BlockToolModificationEvent event) {
        // Only axe stripping is handled. Any other tool action leaves the event as it was.
        if (event.getItemAbility() != ItemAbilities.AXE_STRIP) return;
        Block got = event.getState().getBlock();
        // Compares block identity against every registered log. Blocks not found in LOGS,
        // including the brimwood magma log, leave the final state unchanged.
        for (var e : LOGS.entrySet()) {
            if (e.getValue().get() == got) {
                // The AXIS value is copied so that a sideways log strips into a sideways stripped
                // log.
                event.setFinalState(STRIPPED.get(e.getKey()).get().defaultBlockState()
                        .setValue(BlockStateProperties.AXIS,
                                event.getState().getValue(BlockStateProperties.AXIS)));
                return;
            }
        }
    }

    // ── planting a small tree ─────────────────────────────────────────

    public static void grow(ServerLevel level, BlockPos base, String discipline, long seed) {
        // An unknown discipline places nothing.
        if (!hasTree(discipline)) return;
        // All randomness comes from this Random in a fixed call order, so the same seed always
        // rebuilds the same tree. Adding or reordering rng calls changes the trees for existing
        // seeds.
        Random rng = new Random(seed);
        BlockState log = LOGS.get(discipline).get().defaultBlockState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
        BlockState leaves = LEAVES.get(discipline).get().defaultBlockState();
        // The trunk is 8 to 10 blocks tall.
        int trunk = 8 + rng.nextInt(3);
        // the upper trunk bends one block to a random side
        int lean = rng.nextBoolean() ? 1 : -1;
        // top is the x offset of the upper trunk, and the crown is centered on it.
        int top = 0;
        for (int y = 0; y < trunk; y++) {
            // Example with trunk 10: y 0 to 4 form the 2×2 base, since trunk/2 is 5. y 5 and 6
            // form a single column at x 0. At y 7 (10*3/4) the column steps to x = lean for y 7 to
            // 9. The single column sits over the base's (0, 0) corner.
            if (y < trunk / 2) {
                // 2×2 base
                for (int dx = 0; dx <= 1; dx++)
                    for (int dz = 0; dz <= 1; dz++)
                        level.setBlock(base.offset(dx, y, dz), log, 3);
            } else {
                if (y == trunk * 3 / 4) top += lean;
                // Trunk blocks bypass place, so they overwrite whatever is already at those
                // positions.
                level.setBlock(base.offset(top, y, 0), log, 3);
            }
        }
        // the crown: three slightly uneven leaf tiers, each shifted a bit
        // sideways, with drooping leaves below each tier.
        BlockPos crownPos = base.offset(top, 0, 0);
        // Each tier is two layers thick, so the top tier fills trunk and trunk+1, and the peak
        // sits at trunk+2.
        int[] levels = {trunk - 4, trunk - 2, trunk};
        double[] radii = {4.2, 5.4, 3.4};
        for (int t = 0; t < 3; t++) {
            int y = levels[t];
            double r = radii[t];
            // The bottom tier shifts with the lean, the middle tier shifts against it, and the top
            // tier stays centered. With lean = 1 the shifts are 1, -1 and 0.
            int wx = t == 1 ? -lean : (t == 0 ? lean : 0);
            for (int dy = 0; dy <= 1; dy++) {
                double rr = r - dy * 0.9; // upper layer a touch narrower
                // Example with r 5.4 and dy 1: rr is 4.5, so span is 6 and a 13×13 square is
                // scanned. lim ranges from 3.51 to 5.4, so the square's corners are never filled.
                int span = (int) Math.ceil(rr) + 1;
                for (int dx = -span; dx <= span; dx++)
                    for (int dz = -span; dz <= span; dz++) {
                        // irregular hull: each tier an uneven silhouette
                        double lim = rr * (0.78 + 0.42 * rng.nextDouble());
                        // lim is rolled again for every cell, which gives each tier a ragged edge
                        // rather than a circle.
                        if (Math.sqrt(dx * dx + dz * dz) <= lim)
                            place(level, crownPos.offset(wx + dx, y + dy, dz), leaves);
                    }
            }
            // drooping tip leaves around the tier's skirt
            for (int i = 0; i < 14; i++) {
                // Tip distance is 0.5r to 0.95r at a random angle. Each tip sits one block under
                // the tier, and in one case out of three another leaf hangs below it.
                double a = rng.nextDouble() * Math.PI * 2, dd = r * (0.5 + 0.45 * rng.nextDouble());
                BlockPos tipP = crownPos.offset(wx + (int) Math.round(Math.cos(a) * dd),
                        y - 1, (int) Math.round(Math.sin(a) * dd));
                place(level, tipP, leaves);
                if (rng.nextInt(3) == 0) place(level, tipP.below(), leaves);
            }
        }
        // the topmost leaves peak
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 1)
                    place(level, crownPos.offset(dx, trunk + 2, dz), leaves);
    }

    /**
     * Every leaf goes through here, so leaves also keep any existing non-air block, such as
     * terrain. Flag 3 updates neighbours and sends the change to clients.
     */
    private static void place(ServerLevel level, BlockPos at, BlockState state) {
        // only fill air, so the trunk is never overwritten
        if (level.getBlockState(at).isAir()) level.setBlock(at, state, 3);
    }

}
