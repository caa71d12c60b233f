// Stand-in for Minecraft's BlockState: a block plus its property values. States are interned per block, so == works.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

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
