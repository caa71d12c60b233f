/*
 * Builds and caches one set of block choices per theme string, so every decor builder draws its
 * walls, floors, lights, liquids and other materials from the same palette. Most entries are
 * stored as default block states. The stair is kept as a block so callers can ask for a state
 * facing any direction. Each theme's log is looked up by registry id and falls back to a vanilla
 * log when that id is not registered. Palettes are built lazily on the first request for a theme
 * and reused for every later call.
 */
package net.miterix.conflux.common.structure;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * The material set handed to every {@link DecorBuilders} builder, keyed by
 * theme. Logs use the mod's own log block when it is registered and fall
 * back to a vanilla log otherwise.
 */
public final class DecorPalette {
    public final BlockState wall, wallAlt, floor, pillar, slab;
    public final BlockState light, glow, glass, accent, dark;
    public final BlockState fence, log, plank, liquid, tent;
    /**
     * Kept as a Block rather than a state because its orientation varies per placement; use
     * stair(Direction) to get a state.
     */
    public final Block stair;

    private DecorPalette(Block wall, Block wallAlt, Block floor, Block pillar,
                         Block slab, Block stair, Block light, Block glow,
                         Block glass, Block accent, Block dark, Block fence,
                         Block log, Block plank, Block liquid, Block tent) {
        this.wall = wall.defaultBlockState();
        this.wallAlt = wallAlt.defaultBlockState();
        this.floor = floor.defaultBlockState();
        this.pillar = pillar.defaultBlockState();
        this.slab = slab.defaultBlockState();
        this.stair = stair;
        this.light = light.defaultBlockState();
        this.glow = glow.defaultBlockState();
        this.glass = glass.defaultBlockState();
        this.accent = accent.defaultBlockState();
        this.dark = dark.defaultBlockState();
        this.fence = fence.defaultBlockState();
        this.log = log.defaultBlockState();
        this.plank = plank.defaultBlockState();
        this.liquid = liquid.defaultBlockState();
        this.tent = tent.defaultBlockState();
    }

    /**
     * The block registry returns air for an id it does not know, so air is the signal to use the
     * fallback. An id that is not a valid resource location makes parse throw instead.
     */
    private static Block resolve(String id, Block fallback) {
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        return b == Blocks.AIR ? fallback : b;
    }

    /**
     * Always the bottom half, so the stair sits on the level where it is placed; only the facing
     * varies.
     */
    public BlockState stair(Direction facing) {
        return stair.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, Half.BOTTOM);
    }

    /**
     * Holds one palette per theme string, filled on first use and never cleared. Because resolve
     * runs only while a palette is being built, the log chosen for a theme stays fixed after that.
     */
    private static final Map<String, DecorPalette> CACHE = new HashMap<>();

    /**
     * Synchronized so concurrent callers never change the shared HashMap at the same time, and
     * each theme's palette is built once.
     */
    public static synchronized DecorPalette of(String theme) {
        return CACHE.computeIfAbsent(theme, t -> switch (t) {
            case "sculk" -> new DecorPalette(
                    Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS,
                    Blocks.DEEPSLATE_TILES, Blocks.POLISHED_DEEPSLATE,
                    Blocks.DEEPSLATE_TILE_SLAB, Blocks.DEEPSLATE_BRICK_STAIRS,
                    Blocks.SOUL_LANTERN, Blocks.VERDANT_FROGLIGHT,
                    Blocks.CYAN_STAINED_GLASS, Blocks.SCULK, Blocks.DEEPSLATE,
                    Blocks.DARK_OAK_FENCE,
                    resolve("phoenixconflux:sculk_log", Blocks.DARK_OAK_LOG),
                    Blocks.DARK_OAK_PLANKS, Blocks.WATER, Blocks.CYAN_WOOL);
            case "void" -> new DecorPalette(
                    Blocks.END_STONE_BRICKS, Blocks.PURPUR_BLOCK,
                    Blocks.PURPUR_BLOCK, Blocks.PURPUR_PILLAR,
                    Blocks.PURPUR_SLAB, Blocks.PURPUR_STAIRS,
                    Blocks.END_ROD, Blocks.CRYING_OBSIDIAN,
                    Blocks.PURPLE_STAINED_GLASS, Blocks.AMETHYST_BLOCK,
                    Blocks.OBSIDIAN, Blocks.WARPED_FENCE,
                    resolve("phoenixconflux:void_log", Blocks.WARPED_STEM),
                    Blocks.WARPED_PLANKS, Blocks.WATER, Blocks.PURPLE_WOOL);
            case "sealed_a" -> new DecorPalette(
                    Blocks.LIGHT_GRAY_CONCRETE, Blocks.GRAY_CONCRETE,
                    Blocks.SMOOTH_STONE, Blocks.IRON_BLOCK,
                    Blocks.SMOOTH_STONE_SLAB, Blocks.STONE_BRICK_STAIRS,
                    Blocks.LANTERN, Blocks.REDSTONE_LAMP, Blocks.GLASS,
                    Blocks.OXIDIZED_COPPER, Blocks.COBBLESTONE,
                    Blocks.IRON_BARS,
                    resolve("phoenixconflux:sealed_a_log", Blocks.SPRUCE_LOG),
                    Blocks.SPRUCE_PLANKS, Blocks.WATER,
                    Blocks.LIGHT_GRAY_WOOL);
            // Apart from the default set, this is the only theme whose liquid is lava; sculk, void
            // and sealed_a use water.
            case "sealed_b" -> new DecorPalette(
                    Blocks.NETHER_BRICKS, Blocks.RED_NETHER_BRICKS,
                    Blocks.NETHER_BRICKS, Blocks.CHISELED_NETHER_BRICKS,
                    Blocks.NETHER_BRICK_SLAB, Blocks.NETHER_BRICK_STAIRS,
                    Blocks.SOUL_LANTERN, Blocks.WARPED_WART_BLOCK,
                    Blocks.TINTED_GLASS, Blocks.SOUL_SAND, Blocks.SOUL_SOIL,
                    Blocks.NETHER_BRICK_FENCE,
                    resolve("phoenixconflux:sealed_b_log", Blocks.WARPED_STEM),
                    Blocks.WARPED_PLANKS, Blocks.LAVA, Blocks.BROWN_WOOL);
            // Any theme string not matched above, including phoenix, gets this
            // blackstone-and-crimson set, so an unknown theme still builds instead of failing.
            default -> new DecorPalette(
                    Blocks.POLISHED_BLACKSTONE_BRICKS,
                    Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS,
                    Blocks.BLACKSTONE, Blocks.POLISHED_BASALT,
                    Blocks.BLACKSTONE_SLAB, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS,
                    Blocks.LANTERN, Blocks.SHROOMLIGHT,
                    Blocks.ORANGE_STAINED_GLASS, Blocks.MAGMA_BLOCK,
                    Blocks.BLACKSTONE, Blocks.NETHER_BRICK_FENCE,
                    resolve("phoenixconflux:phoenix_log", Blocks.CRIMSON_STEM),
                    Blocks.CRIMSON_PLANKS, Blocks.LAVA, Blocks.RED_WOOL);
        });
    }
}
