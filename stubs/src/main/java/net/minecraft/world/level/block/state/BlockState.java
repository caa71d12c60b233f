// Stand-in for Minecraft's BlockState: a block plus its property values. States are interned per block, so == works.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made only by Block.stateOf, which interns. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean isAir() { return block.properties.air; }

    public boolean canBeReplaced() { return block.properties.replaceable; }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos); }

    public int getLightEmission() { return block.properties.lightEmission.applyAsInt(this); }

    /**
     * Reads only the block's randomTicks setting, whereas Minecraft asks the block for each state,
     * so persistent leaves there do not tick.
     */
    public boolean isRandomlyTicking() { return block.properties.randomTicks; }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { block.randomTick(this, level, pos, random); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { block.onPlace(this, level, pos, old, moved); }

    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moved) { block.onRemove(this, level, pos, next, moved); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moved) {
        block.neighborChanged(this, level, pos, neighborBlock, neighborPos, moved);
    }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateOf(next);
    }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
