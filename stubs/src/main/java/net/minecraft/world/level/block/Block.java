// Stand-in for Minecraft's Block: settings, a default state, interned states and the tags the block is in.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_ALL = 3;

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private final Set<TagKey<Block>> tags = ConcurrentHashMap.newKeySet();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(this::stateOf);
        registerDefaultState(stateDefinition.any());
    }

    /** A subclass adds the properties its states have. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    /** Stand-in for the state definition: a subclass names its properties with their default values. */
    protected final void registerDefaultState(Map<Property<?>, Comparable<?>> defaults) {
        defaultState = stateOf(defaults);
    }

    /** The one state of this block with these values. */
    public BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        // States are made on first request and kept per value map, while the game builds every
        // property combination up front in its state definition. Map equality ignores order, so
        // the same values given in any order return the same state.
        return states.computeIfAbsent(Collections.unmodifiableMap(new LinkedHashMap<>(values)), v -> new BlockState(this, v));
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The state to place; the default unless a subclass looks at the context. */
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    /** Runs after a placer (a player or other entity) put the block down. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** Runs before a player's break removes the block; the state to remove (particles and the like do nothing here). */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    /** Stand-in: the block tags this block is in, filled by whoever registers it. */
    public Set<TagKey<Block>> tags() { return tags; }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    /** No loot tables run here, so breaking drops nothing. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
