// Stand-in for Minecraft's MultifaceBlock: a growth that may cover each face of its space.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Direction.class);

    static {
        // Fresh properties here; the game reuses PipeBlock's shared per-direction properties.
        for (Direction d : Direction.values()) FACES.put(d, BooleanProperty.create(d.getName()));
    }

    public MultifaceBlock(Properties properties) {
        super(properties);
        Map<Property<?>, Comparable<?>> defaults = new HashMap<>();
        FACES.values().forEach(p -> defaults.put(p, false));
        defaults.put(BlockStateProperties.WATERLOGGED, false);
        registerDefaultState(defaults);
    }

    public static BooleanProperty getFaceProperty(Direction face) { return FACES.get(face); }
}
