// Stand-in for Minecraft's Blocks: the vanilla blocks this project names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    // Read by reg, so made before the blocks.
    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "lava_cauldron", "soul_fire", "kelp_plant", "tall_seagrass");
    public static final Block ACACIA_LEAVES = reg("acacia_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block AIR = reg("air", new Block(p().air()));
    public static final Block AMETHYST_BLOCK = reg("amethyst_block");
    public static final Block AMETHYST_CLUSTER = reg("amethyst_cluster", new DirectionalBlock(p()));
    public static final Block ANDESITE = reg("andesite", BlockTags.BASE_STONE_OVERWORLD, BlockTags.STONE_ORE_REPLACEABLES);
    public static final Block ANDESITE_WALL = reg("andesite_wall");
    public static final Block ANVIL = reg("anvil", new AnvilBlock(p()));
    public static final Block AZALEA_LEAVES = reg("azalea_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block BARREL = reg("barrel");
    public static final Block BASALT = reg("basalt", new RotatedPillarBlock(p()), BlockTags.BASE_STONE_NETHER);
    public static final Block BEDROCK = reg("bedrock");
    public static final Block BELL = reg("bell");
    public static final Block BIRCH_LEAVES = reg("birch_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block BIRCH_LOG = reg("birch_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block BLACKSTONE = reg("blackstone", BlockTags.BASE_STONE_NETHER);
    public static final Block BLACKSTONE_SLAB = reg("blackstone_slab");
    public static final Block BLACK_CONCRETE = reg("black_concrete");
    public static final Block BLAST_FURNACE = reg("blast_furnace", new BlastFurnaceBlock(p()));
    public static final Block BLUE_ICE = reg("blue_ice", BlockTags.ICE);
    public static final Block BONE_BLOCK = reg("bone_block", new RotatedPillarBlock(p()));
    public static final Block BOOKSHELF = reg("bookshelf");
    public static final Block BRAIN_CORAL = reg("brain_coral", coral(), BlockTags.CORALS);
    public static final Block BRAIN_CORAL_BLOCK = reg("brain_coral_block");
    public static final Block BRAIN_CORAL_FAN = reg("brain_coral_fan", coral(), BlockTags.CORALS);
    public static final Block BROWN_MUSHROOM = reg("brown_mushroom");
    public static final Block BROWN_MUSHROOM_BLOCK = reg("brown_mushroom_block");
    public static final Block BROWN_WOOL = reg("brown_wool");
    public static final Block BUBBLE_CORAL = reg("bubble_coral", coral(), BlockTags.CORALS);
    public static final Block BUBBLE_CORAL_BLOCK = reg("bubble_coral_block");
    public static final Block BUBBLE_CORAL_FAN = reg("bubble_coral_fan", coral(), BlockTags.CORALS);
    public static final Block BUDDING_AMETHYST = reg("budding_amethyst");
    public static final Block CALCITE = reg("calcite");
    public static final Block CALIBRATED_SCULK_SENSOR = reg("calibrated_sculk_sensor");
    public static final Block CAMPFIRE = reg("campfire", new CampfireBlock(p()));
    public static final Block CHAIN = reg("chain", new RotatedPillarBlock(p()));
    public static final Block CHERRY_LEAVES = reg("cherry_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block CHERRY_LOG = reg("cherry_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block CHEST = reg("chest", new ChestBlock(p()));
    public static final Block CHISELED_BOOKSHELF = reg("chiseled_bookshelf");
    public static final Block CHISELED_NETHER_BRICKS = reg("chiseled_nether_bricks");
    public static final Block CHORUS_FLOWER = reg("chorus_flower");
    public static final Block CLAY = reg("clay");
    public static final Block COARSE_DIRT = reg("coarse_dirt", BlockTags.DIRT);
    public static final Block COBBLESTONE = reg("cobblestone");
    public static final Block COPPER_BLOCK = reg("copper_block");
    public static final Block CRACKED_DEEPSLATE_BRICKS = reg("cracked_deepslate_bricks");
    public static final Block CRACKED_NETHER_BRICKS = reg("cracked_nether_bricks");
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = reg("cracked_polished_blackstone_bricks");
    public static final Block CRACKED_STONE_BRICKS = reg("cracked_stone_bricks");
    public static final Block CRIMSON_FENCE = reg("crimson_fence");
    public static final Block CRIMSON_PLANKS = reg("crimson_planks");
    public static final Block CRIMSON_STAIRS = reg("crimson_stairs", new StairBlock(p()));
    public static final Block CRIMSON_STEM = reg("crimson_stem", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block CRYING_OBSIDIAN = reg("crying_obsidian");
    public static final Block CYAN_STAINED_GLASS = reg("cyan_stained_glass");
    public static final Block CYAN_WOOL = reg("cyan_wool");
    public static final Block DARK_OAK_FENCE = reg("dark_oak_fence");
    public static final Block DARK_OAK_LEAVES = reg("dark_oak_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block DARK_OAK_LOG = reg("dark_oak_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block DARK_OAK_PLANKS = reg("dark_oak_planks");
    public static final Block DARK_OAK_STAIRS = reg("dark_oak_stairs", new StairBlock(p()));
    public static final Block DEEPSLATE = reg("deepslate", BlockTags.BASE_STONE_OVERWORLD, BlockTags.DEEPSLATE_ORE_REPLACEABLES);
    public static final Block DEEPSLATE_BRICKS = reg("deepslate_bricks");
    public static final Block DEEPSLATE_BRICK_STAIRS = reg("deepslate_brick_stairs", new StairBlock(p()));
    public static final Block DEEPSLATE_TILES = reg("deepslate_tiles");
    public static final Block DEEPSLATE_TILE_SLAB = reg("deepslate_tile_slab");
    public static final Block DIRT = reg("dirt", BlockTags.DIRT);
    public static final Block END_ROD = reg("end_rod", new DirectionalBlock(p()));
    public static final Block END_STONE = reg("end_stone");
    public static final Block END_STONE_BRICKS = reg("end_stone_bricks");
    public static final Block EXPOSED_COPPER = reg("exposed_copper");
    public static final Block FIRE_CORAL = reg("fire_coral", coral(), BlockTags.CORALS);
    public static final Block FIRE_CORAL_BLOCK = reg("fire_coral_block");
    public static final Block FIRE_CORAL_FAN = reg("fire_coral_fan", coral(), BlockTags.CORALS);
    public static final Block FLOWERING_AZALEA = reg("flowering_azalea", BlockTags.FLOWERS, BlockTags.SAPLINGS);
    public static final Block FLOWERING_AZALEA_LEAVES = reg("flowering_azalea_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block GLASS = reg("glass");
    public static final Block GLOWSTONE = reg("glowstone");
    public static final Block GLOW_LICHEN = reg("glow_lichen", new MultifaceBlock(p().replaceable()));
    public static final Block GRASS_BLOCK = reg("grass_block", BlockTags.DIRT);
    public static final Block GRAVEL = reg("gravel");
    public static final Block GRAY_CONCRETE = reg("gray_concrete");
    public static final Block HANGING_ROOTS = reg("hanging_roots", new Block(p().replaceable()));
    public static final Block HAY_BLOCK = reg("hay_block", new RotatedPillarBlock(p()));
    public static final Block HORN_CORAL = reg("horn_coral", coral(), BlockTags.CORALS);
    public static final Block HORN_CORAL_BLOCK = reg("horn_coral_block");
    public static final Block HORN_CORAL_FAN = reg("horn_coral_fan", coral(), BlockTags.CORALS);
    public static final Block IRON_BARS = reg("iron_bars");
    public static final Block IRON_BLOCK = reg("iron_block");
    public static final Block IRON_TRAPDOOR = reg("iron_trapdoor");
    public static final Block JUNGLE_LEAVES = reg("jungle_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block KELP = reg("kelp", new Plain(p(), true, Map.of(BlockStateProperties.AGE_25, 0)));
    public static final Block KELP_PLANT = reg("kelp_plant", new Plain(p(), true, Map.of()));
    public static final Block LADDER = reg("ladder", new LadderBlock(p()));
    public static final Block LANTERN = reg("lantern", new LanternBlock(p()));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, p().replaceable()));
    public static final Block LAVA_CAULDRON = reg("lava_cauldron");
    public static final Block LECTERN = reg("lectern");
    /**
     * A plain block here, without the face, facing and powered properties the game's lever has.
     */
    public static final Block LEVER = reg("lever", new Block(p().noCollission()));
    public static final Block LIGHTNING_ROD = reg("lightning_rod");
    public static final Block LIGHT_GRAY_CONCRETE = reg("light_gray_concrete");
    public static final Block LIGHT_GRAY_WOOL = reg("light_gray_wool");
    public static final Block MAGENTA_GLAZED_TERRACOTTA = reg("magenta_glazed_terracotta");
    public static final Block MAGMA_BLOCK = reg("magma_block");
    public static final Block MANGROVE_LEAVES = reg("mangrove_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block MANGROVE_LOG = reg("mangrove_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block MOSS_BLOCK = reg("moss_block", BlockTags.DIRT);
    public static final Block MOSSY_COBBLESTONE = reg("mossy_cobblestone");
    public static final Block MOSS_CARPET = reg("moss_carpet");
    public static final Block MUD = reg("mud", BlockTags.DIRT);
    public static final Block MUSHROOM_STEM = reg("mushroom_stem");
    public static final Block MYCELIUM = reg("mycelium", BlockTags.DIRT);
    public static final Block NETHERRACK = reg("netherrack", BlockTags.BASE_STONE_NETHER);
    public static final Block NETHER_BRICKS = reg("nether_bricks");
    public static final Block NETHER_BRICK_FENCE = reg("nether_brick_fence");
    public static final Block NETHER_BRICK_SLAB = reg("nether_brick_slab");
    public static final Block NETHER_BRICK_STAIRS = reg("nether_brick_stairs", new StairBlock(p()));
    public static final Block NETHER_SPROUTS = reg("nether_sprouts", new Block(p().replaceable()));
    public static final Block NETHER_WART_BLOCK = reg("nether_wart_block");
    public static final Block OAK_LEAVES = reg("oak_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block OAK_LOG = reg("oak_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block OAK_PLANKS = reg("oak_planks");
    /**
     * A plain block here, with no stage property, while the game's sapling has one.
     */
    public static final Block OAK_SAPLING = reg("oak_sapling", new Block(p().noCollission().randomTicks()), BlockTags.SAPLINGS);
    public static final Block OBSIDIAN = reg("obsidian");
    public static final Block OCHRE_FROGLIGHT = reg("ochre_froglight", new RotatedPillarBlock(p()));
    public static final Block ORANGE_STAINED_GLASS = reg("orange_stained_glass");
    public static final Block ORANGE_TERRACOTTA = reg("orange_terracotta");
    public static final Block OXIDIZED_COPPER = reg("oxidized_copper");
    public static final Block PACKED_ICE = reg("packed_ice", BlockTags.ICE);
    public static final Block PEARLESCENT_FROGLIGHT = reg("pearlescent_froglight", new RotatedPillarBlock(p()));
    public static final Block PODZOL = reg("podzol", BlockTags.DIRT);
    public static final Block POLISHED_BASALT = reg("polished_basalt", new RotatedPillarBlock(p()));
    public static final Block POLISHED_BLACKSTONE = reg("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = reg("polished_blackstone_bricks");
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = reg("polished_blackstone_brick_stairs", new StairBlock(p()));
    public static final Block POLISHED_BLACKSTONE_SLAB = reg("polished_blackstone_slab");
    public static final Block POLISHED_BLACKSTONE_WALL = reg("polished_blackstone_wall");
    public static final Block POLISHED_DEEPSLATE = reg("polished_deepslate");
    public static final Block POPPY = reg("poppy", new Block(p().noCollission()), BlockTags.FLOWERS);
    public static final Block PURPLE_CONCRETE = reg("purple_concrete");
    public static final Block PURPLE_STAINED_GLASS = reg("purple_stained_glass");
    public static final Block PURPLE_STAINED_GLASS_PANE = reg("purple_stained_glass_pane");
    public static final Block PURPLE_WOOL = reg("purple_wool");
    public static final Block PURPUR_BLOCK = reg("purpur_block");
    public static final Block PURPUR_PILLAR = reg("purpur_pillar", new RotatedPillarBlock(p()));
    public static final Block PURPUR_SLAB = reg("purpur_slab");
    public static final Block PURPUR_STAIRS = reg("purpur_stairs", new StairBlock(p()));
    public static final Block QUARTZ_BLOCK = reg("quartz_block");
    public static final Block QUARTZ_PILLAR = reg("quartz_pillar", new RotatedPillarBlock(p()));
    /**
     * A plain block here, without the shape and waterlogged properties the game's rail has.
     */
    public static final Block RAIL = reg("rail", new Block(p().noCollission()));
    public static final Block RAW_COPPER_BLOCK = reg("raw_copper_block");
    public static final Block RAW_GOLD_BLOCK = reg("raw_gold_block");
    public static final Block RAW_IRON_BLOCK = reg("raw_iron_block");
    public static final Block REDSTONE_LAMP = reg("redstone_lamp");
    public static final Block RED_CONCRETE = reg("red_concrete");
    public static final Block RED_MUSHROOM = reg("red_mushroom");
    public static final Block RED_MUSHROOM_BLOCK = reg("red_mushroom_block");
    public static final Block RED_NETHER_BRICKS = reg("red_nether_bricks");
    public static final Block RED_TERRACOTTA = reg("red_terracotta");
    public static final Block RED_WOOL = reg("red_wool");
    public static final Block ROOTED_DIRT = reg("rooted_dirt", BlockTags.DIRT);
    public static final Block SAND = reg("sand", BlockTags.SAND);
    public static final Block SCULK = reg("sculk");
    public static final Block SCULK_CATALYST = reg("sculk_catalyst");
    public static final Block SCULK_SENSOR = reg("sculk_sensor");
    public static final Block SCULK_SHRIEKER = reg("sculk_shrieker");
    public static final Block SCULK_VEIN = reg("sculk_vein", new MultifaceBlock(p().replaceable()));
    public static final Block SEAGRASS = reg("seagrass", new Plain(p().replaceable(), true, Map.of()));
    public static final Block SEA_LANTERN = reg("sea_lantern");
    public static final Block SEA_PICKLE = reg("sea_pickle", new SeaPickleBlock(p()));
    public static final Block SHROOMLIGHT = reg("shroomlight");
    public static final Block SKELETON_SKULL = reg("skeleton_skull", new SkullBlock(p()));
    public static final Block SMALL_AMETHYST_BUD = reg("small_amethyst_bud", new DirectionalBlock(p()));
    public static final Block SMOOTH_BASALT = reg("smooth_basalt");
    public static final Block SMOOTH_QUARTZ = reg("smooth_quartz");
    public static final Block SMOOTH_STONE = reg("smooth_stone");
    public static final Block SMOOTH_STONE_SLAB = reg("smooth_stone_slab");
    public static final Block SNOW_BLOCK = reg("snow_block");
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", new CampfireBlock(p()));
    public static final Block SOUL_FIRE = reg("soul_fire", new Block(p().replaceable()));
    public static final Block SOUL_LANTERN = reg("soul_lantern", new LanternBlock(p()));
    public static final Block SOUL_SAND = reg("soul_sand");
    public static final Block SOUL_SOIL = reg("soul_soil");
    public static final Block SPRUCE_LEAVES = reg("spruce_leaves", new LeavesBlock(p()), BlockTags.LEAVES);
    public static final Block SPRUCE_LOG = reg("spruce_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block SPRUCE_PLANKS = reg("spruce_planks");
    public static final Block STONE = reg("stone", BlockTags.BASE_STONE_OVERWORLD, BlockTags.STONE_ORE_REPLACEABLES);
    public static final Block STONE_BRICKS = reg("stone_bricks");
    public static final Block STONE_BRICK_STAIRS = reg("stone_brick_stairs", new StairBlock(p()));
    public static final Block STRIPPED_DARK_OAK_LOG = reg("stripped_dark_oak_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block STRIPPED_OAK_LOG = reg("stripped_oak_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block STRIPPED_SPRUCE_LOG = reg("stripped_spruce_log", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block TALL_SEAGRASS = reg("tall_seagrass", new Plain(p().replaceable(), true, Map.of(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)));
    public static final Block TERRACOTTA = reg("terracotta");
    public static final Block TINTED_GLASS = reg("tinted_glass");
    public static final Block TUBE_CORAL = reg("tube_coral", coral(), BlockTags.CORALS);
    public static final Block TUBE_CORAL_BLOCK = reg("tube_coral_block");
    public static final Block TUBE_CORAL_FAN = reg("tube_coral_fan", coral(), BlockTags.CORALS);
    public static final Block TUFF = reg("tuff", BlockTags.BASE_STONE_OVERWORLD, BlockTags.DEEPSLATE_ORE_REPLACEABLES);
    public static final Block VERDANT_FROGLIGHT = reg("verdant_froglight");
    public static final Block WARPED_FENCE = reg("warped_fence");
    public static final Block WARPED_FUNGUS = reg("warped_fungus");
    public static final Block WARPED_NYLIUM = reg("warped_nylium");
    public static final Block WARPED_PLANKS = reg("warped_planks");
    public static final Block WARPED_ROOTS = reg("warped_roots", new Block(p().replaceable()));
    public static final Block WARPED_STAIRS = reg("warped_stairs", new StairBlock(p()));
    public static final Block WARPED_STEM = reg("warped_stem", new RotatedPillarBlock(p()), BlockTags.LOGS);
    public static final Block WARPED_WART_BLOCK = reg("warped_wart_block");
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, p().replaceable()));
    public static final Block WEATHERED_COPPER = reg("weathered_copper");
    public static final Block WHITE_CONCRETE = reg("white_concrete");
    public static final Block WHITE_TERRACOTTA = reg("white_terracotta");
    public static final Block YELLOW_CONCRETE = reg("yellow_concrete");
    public static final Block YELLOW_TERRACOTTA = reg("yellow_terracotta");

    private Blocks() {}

    private static BlockBehaviour.Properties p() { return BlockBehaviour.Properties.of(); }

    /** Corals and coral fans grow in water, so they start waterlogged. */
    private static Block coral() { return new Plain(p(), false, Map.of(BlockStateProperties.WATERLOGGED, true)); }

    @SafeVarargs
    private static Block reg(String name, TagKey<Block>... tags) { return reg(name, new Block(p()), tags); }

    @SafeVarargs
    private static Block reg(String name, Block block, TagKey<Block>... tags) {
        // Each block is in only the tags listed with it, far fewer than the game's tag data gives.
        // For example, stone is not in the mineable with pickaxe tag here.
        block.tags().addAll(List.of(tags));
        // Each block has its item under the same id, as the game's, but for those without one.
        if (!NO_ITEM.contains(name)) BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new BlockItem(block, new Item.Properties()));
        // Registering a block here also registers its item, while the game registers block items
        // separately in its item list.
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }

    /** The vanilla blocks with their own class that nobody names: given properties, some always in water. */
    private static final class Plain extends Block {
        private final boolean water;

        Plain(BlockBehaviour.Properties properties, boolean water, Map<Property<?>, Comparable<?>> defaults) {
            super(properties);
            this.water = water;
            registerDefaultState(defaults);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return water ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
        }
    }
}
