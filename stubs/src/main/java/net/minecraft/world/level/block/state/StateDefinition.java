// Stand-in for Minecraft's StateDefinition: the properties a block's states have; states themselves are interned by the block.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Function<Map<Property<?>, Comparable<?>>, S> states;

    private StateDefinition(List<Property<?>> properties, Function<Map<Property<?>, Comparable<?>>, S> states) {
        this.properties = List.copyOf(properties);
        this.states = states;
    }

    /** The state with every property at its first value. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        return states.apply(values);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Only a repeated name is refused here; the game's Builder also throws for names
                // outside a-z, 0-9 and underscore, and for properties with fewer than two values.
                if (properties.stream().anyMatch(q -> q.getName().equals(p.getName())))
                    throw new IllegalArgumentException(owner + " has a property named " + p.getName() + " already");
                properties.add(p);
            }
            return this;
        }

        /** states makes (or interns) the state with the given values. */
        public StateDefinition<O, S> create(Function<Map<Property<?>, Comparable<?>>, S> states) {
            return new StateDefinition<>(properties, states);
        }
    }
}
