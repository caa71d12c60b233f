// Stand-in for Minecraft's DataComponentType: a named key for a typed item component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
