// Stand-in for NeoForge's BlockCapability: a named capability of blocks, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new HashMap<>();
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    /** One instance per name, as in NeoForge: creating it twice gives the same capability. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass));
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    void register(IBlockCapabilityProvider<T, C> provider, Block block) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    /** Fills in what is missing, then asks the block's providers in order; the first non-null answer wins. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        // A missing state is read from the level even when a block entity is given, and the block
        // entity is looked up whatever the state. NeoForge takes the state from a given block
        // entity and fetches a block entity only for states that have one.
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        for (IBlockCapabilityProvider<T, C> p : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = p.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }
}
