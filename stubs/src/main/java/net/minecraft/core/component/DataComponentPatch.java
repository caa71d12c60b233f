// Stand-in for Minecraft's DataComponentPatch: component values to set on a stack.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> values) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
}
