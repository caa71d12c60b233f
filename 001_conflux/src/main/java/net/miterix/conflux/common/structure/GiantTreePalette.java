/*
 * Builds one block palette per tree theme on first request, caches it for reuse, and converts each
 * shape role into a concrete block state. Theme-specific logs, leaves and glowing accents come
 * from registry ids, with vanilla blocks used when those ids are not registered. Root accents,
 * planks, stairs and fences are always vanilla. stateFor uses a per-block hash to vary root detail
 * and branch log direction, so the same hash always produces the same block.
 */
package net.miterix.conflux.common.structure;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves a {@link GiantTreeShape.Role} to a concrete block for a given {@link GiantTreeShape.Theme}. */
public final class GiantTreePalette {

    /**
     * One palette per theme for the life of the game; EnumMap is not thread-safe, so it is only
     * touched inside the synchronized of method.
     */
    private static final Map<GiantTreeShape.Theme, GiantTreePalette> PALETTES = new EnumMap<>(GiantTreeShape.Theme.class);

    /**
     * Base log state; the pillar axis is applied per call by withAxis, so TRUNK, ROOT and BRANCH
     * can share it.
     */
    private final BlockState log;
    private final BlockState leaves;
    private final BlockState accent;
    private final BlockState rootAccent;
    private final BlockState plank;
    /** Wood stair block for the palette; rotated per FACING in {@link #stateFor}. */
    private final net.minecraft.world.level.block.Block stair;
    private final BlockState fence;

    /**
     * Plank and fence arrive as blocks and are stored as default states up front; stair stays a
     * block because each facing builds a fresh state from it.
     */
    private GiantTreePalette(BlockState log, BlockState leaves, BlockState accent, BlockState rootAccent,
            net.minecraft.world.level.block.Block plank, net.minecraft.world.level.block.Block stair,
            net.minecraft.world.level.block.Block fence) {
        this.plank = plank.defaultBlockState();
        this.stair = stair;
        this.fence = fence.defaultBlockState();
        this.log = log;
        // Leaves are marked persistent so canopy far from any log does not decay after generation;
        // a non-leaves fallback is stored unchanged because it lacks that property.
        this.leaves = leaves.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock
                        ? leaves.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true)
                        : leaves;
        this.accent = accent;
        this.rootAccent = rootAccent;
    }

    /**
     * The block registry returns air for an unknown id, so air means not registered and the
     * fallback is used; a malformed id makes ResourceLocation.parse throw instead.
     */
    private static net.minecraft.world.level.block.Block resolve(String id, net.minecraft.world.level.block.Block fallback) {
        var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .get(net.minecraft.resources.ResourceLocation.parse(id));
        return block == net.minecraft.world.level.block.Blocks.AIR ? fallback : block;
    }

    /**
     * Synchronized because world generation can ask from several threads and computeIfAbsent on
     * the shared EnumMap is not atomic.
     */
    public static synchronized GiantTreePalette of(GiantTreeShape.Theme theme) {
        return PALETTES.computeIfAbsent(theme, t -> switch (t) {
            // mod blocks are used when registered; otherwise the vanilla fallback is taken.
            case VOID -> new GiantTreePalette(
                    resolve("phoenixconflux:void_log", net.minecraft.world.level.block.Blocks.DARK_OAK_LOG).defaultBlockState(),
                    resolve("phoenixconflux:void_leaves", net.minecraft.world.level.block.Blocks.AZALEA_LEAVES).defaultBlockState(),
                    resolve("phoenixconflux:blue_bioshroom_block_glowing", net.minecraft.world.level.block.Blocks.SEA_LANTERN).defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.WARPED_PLANKS, net.minecraft.world.level.block.Blocks.WARPED_STAIRS,
                    net.minecraft.world.level.block.Blocks.WARPED_FENCE);
            case SCULK -> new GiantTreePalette(
                    resolve("phoenixconflux:sculk_log", net.minecraft.world.level.block.Blocks.DARK_OAK_LOG).defaultBlockState(),
                    resolve("phoenixconflux:sculk_leaves", net.minecraft.world.level.block.Blocks.DARK_OAK_LEAVES).defaultBlockState(),
                    resolve("phoenixconflux:green_bioshroom_block_glowing", net.minecraft.world.level.block.Blocks.VERDANT_FROGLIGHT).defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.SCULK.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.DARK_OAK_PLANKS, net.minecraft.world.level.block.Blocks.DARK_OAK_STAIRS,
                    net.minecraft.world.level.block.Blocks.DARK_OAK_FENCE);
            case PHOENIX -> new GiantTreePalette(
                    resolve("phoenixconflux:phoenix_log", net.minecraft.world.level.block.Blocks.CRIMSON_STEM).defaultBlockState(),
                    resolve("phoenixconflux:phoenix_leaves", net.minecraft.world.level.block.Blocks.ACACIA_LEAVES).defaultBlockState(),
                    resolve("phoenixconflux:yellow_bioshroom_block_glowing", net.minecraft.world.level.block.Blocks.SHROOMLIGHT).defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.MAGMA_BLOCK.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.CRIMSON_PLANKS, net.minecraft.world.level.block.Blocks.CRIMSON_STAIRS,
                    net.minecraft.world.level.block.Blocks.CRIMSON_FENCE);
        });
    }

    /** @param hash a deterministic per-block hash, used to pick root accents and branch log axes. */
    public BlockState stateFor(GiantTreeShape.Role role, int hash) {
        return switch (role) {
            case TRUNK -> withAxis(log, Direction.Axis.Y);
            // root flare: occasional exposed-root detail, else wood.
            case ROOT -> hash % 100 < 8 ? rootAccent : withAxis(log, Direction.Axis.Y);
            case BRANCH -> {
                // deterministic even split of X, Z and Y log orientations.
                Direction.Axis axis = (hash % 3 == 0) ? Direction.Axis.X
                        : (hash % 3 == 1) ? Direction.Axis.Z : Direction.Axis.Y;
                yield withAxis(log, axis);
            }
            // Accent and light roles share the theme's glowing block.
            case ACCENT, LIGHT -> accent;
            case LEAF, HANGING -> leaves;
            // AIR returns real air so the shape can carve empty space, not just skip a position.
            case AIR -> net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
            case PLANK -> plank;
            case FENCE -> fence;
            // GiantTreePiece.place handles chests itself, giving them a facing and a loot table,
            // so this plain chest only appears when a caller uses stateFor directly.
            case CHEST -> net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState();
            // Each stair or ladder role fixes one horizontal facing, so the shape code chooses
            // orientation by role.
            case STAIR_N -> stair.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.NORTH);
            case STAIR_E -> stair.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.EAST);
            case STAIR_S -> stair.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.SOUTH);
            case STAIR_W -> stair.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.StairBlock.FACING, Direction.WEST);
            case LADDER_N -> net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.NORTH);
            case LADDER_E -> net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.EAST);
            case LADDER_S -> net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.SOUTH);
            case LADDER_W -> net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.WEST);
        };
    }

    /**
     * Setting a property a state lacks would throw, so states without AXIS, such as a fallback
     * that is not a pillar, are returned unchanged.
     */
    private static BlockState withAxis(BlockState state, Direction.Axis axis) {
        return state.hasProperty(RotatedPillarBlock.AXIS) ? state.setValue(RotatedPillarBlock.AXIS, axis) : state;
    }
}
