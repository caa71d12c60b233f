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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * Bioluminescent mushroom sets, one per colour: cap block, glowing cap
 * block (a light source) and stem block. Themes map to a colour:
 *
 *   phoenix -> yellow,  sculk -> green,  void -> blue,  sealed_b -> pink
 */
public final class GlowShrooms {

    /**
     * Only static members; touch() is the sole entry point.
     */
    private GlowShrooms() {}

    /**
     * This record shadows java.util.Set inside this class.
     */
    private record Set(BlockEntry<Block> cap, BlockEntry<Block> glow,
                       BlockEntry<RotatedPillarBlock> stem) {}

    /**
     * Keyed by colour id. colorFor only returns keys registered here.
     */
    private static final Map<String, Set> SETS = new HashMap<>();

    static {
        // Set before the blocks below are registered, so their items land in this tab.
        PhoenixConflux.REGISTRATE.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);
        // ── one set per colour ───────────────────────────────────────────
        shroom("blue", "Blue");
        shroom("green", "Green");
        shroom("pink", "Pink");
        shroom("yellow", "Yellow");
    }

    /** Forces class loading so the sets are registered. */
    public static void touch() {}

    private static void shroom(String color, String name) {
        // plain cap block
        BlockEntry<Block> cap = PhoenixConflux.REGISTRATE.block(color + "_bioshroom_block", Block::new)
                .initialProperties(() -> Blocks.RED_MUSHROOM_BLOCK)
                .properties(p -> p.sound(SoundType.FUNGUS))
                .tag(BlockTags.MINEABLE_WITH_AXE)
                .lang(name + " Bioshroom Block")
                .simpleItem()
                .register();
        // glowing cap block: like the cap, but emits light
        BlockEntry<Block> glow = PhoenixConflux.REGISTRATE.block(color + "_bioshroom_block_glowing", Block::new)
                .initialProperties(() -> Blocks.RED_MUSHROOM_BLOCK)
                .properties(p -> p.sound(SoundType.FUNGUS).lightLevel(s -> 12))
                .tag(BlockTags.MINEABLE_WITH_AXE)
                .lang("Glowing " + name + " Bioshroom Block")
                .simpleItem()
                .register();
        // stem: a rotated pillar; recipe: 1 stem -> 4 oak planks
        BlockEntry<RotatedPillarBlock> stem = PhoenixConflux.REGISTRATE.block(color + "_bioshroom_stem", RotatedPillarBlock::new)
                .initialProperties(() -> Blocks.MUSHROOM_STEM)
                .properties(p -> p.sound(SoundType.FUNGUS))
                .tag(BlockTags.LOGS, BlockTags.LOGS_THAT_BURN, BlockTags.MINEABLE_WITH_AXE)
                .blockstate((ctx, p) -> p.logBlock(ctx.get()))
                .lang(name + " Bioshroom Stem")
                .recipe((ctx, p) -> ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS,
                                Blocks.OAK_PLANKS, 4)
                        .requires(ctx.get())
                        .unlockedBy("has_stem", RegistrateRecipeProvider.has(ctx.get()))
                        .save(p, PhoenixConflux.id(color + "_bioshroom_stem_to_planks")))
                .item()
                .tag(ItemTags.LOGS, ItemTags.LOGS_THAT_BURN).build()
                .register();
        // A repeated colour would replace the earlier set in the map.
        SETS.put(color, new Set(cap, glow, stem));
    }

    // ── theme to colour ──────────────────────────────────────────────

    /** A theme's bioshroom color, or null for themes without one. */
    @Nullable
    public static String colorFor(@Nullable String theme) {
        // Switching on a null String throws NullPointerException, so null is handled first.
        if (theme == null) return null;
        return switch (theme) {
            case "phoenix" -> "yellow";
            case "sculk" -> "green";
            case "void" -> "blue";
            // Every colour returned here must be registered in the static block, or grow() and
            // stem() find nothing.
            case "sealed_b" -> "pink";
            default -> null;
        };
    }

    @Nullable
    public static Block stem(String color) {
        Set s = SETS.get(color);
        // Null for an unknown colour.
        return s == null ? null : s.stem().get();
    }

    // ── growing a shroom ─────────────────────────────────────────────

    public static void grow(ServerLevel level, BlockPos base, String color, long seed) {
        Set s = SETS.get(color);
        // Unknown colours grow nothing.
        if (s == null) return;
        // The same seed always gives the same mushroom, as long as the order of rng calls stays
        // unchanged.
        Random rng = new Random(seed);
        // vertical axis: the stem grows up
        BlockState stalk = s.stem().get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState cap = s.cap().get().defaultBlockState();
        BlockState light = s.glow().get().defaultBlockState();
        // Stem height is 3 to 5, and the stem overwrites whatever is in its column.
        int h = 3 + rng.nextInt(3);
        for (int y = 0; y < h; y++) level.setBlock(base.above(y), stalk, 3);
        // a lumpy cap: uneven layers stacked from the stem top upwards,
        // the lowest plain, the rest glowing
        double[] reach = {2.6, 3.2, 2.2, 1.2};
        for (int layer = 0; layer < reach.length; layer++) {
            // Layer 0 shares the stem's top row, where the stem block is kept by the air check
            // below. With h 4 the layers fill y 3 to 6.
            int y = h - 1 + layer;
            // With reach 3.2, span is 4. The limit below can reach at most 1.15·3.2 = 3.68, so the
            // scanned square covers it.
            int span = (int) Math.ceil(reach[layer]);
            for (int dx = -span; dx <= span; dx++)
                for (int dz = -span; dz <= span; dz++) {
                    // A fresh draw for each cell gives a radius between 0.85 and 1.15 of the
                    // layer's reach.
                    double lim = reach[layer] * (0.85 + 0.3 * rng.nextDouble());
                    if (Math.sqrt(dx * dx + dz * dz) <= lim) {
                        BlockPos p = base.offset(dx, y, dz);
                        // only fill air, so the stem is kept
                        if (level.getBlockState(p).isAir())
                            level.setBlock(p, layer == 0 ? cap : light, 3);
                    }
                }
        }
    }
}
