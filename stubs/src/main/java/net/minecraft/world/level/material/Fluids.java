// Stand-in for Minecraft's Fluids: the vanilla fluids this project names, registered as minecraft:<name>.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    /**
     * There is no FLOWING_WATER or FLOWING_LAVA, which the game's Fluids also registers.
     */
    public static final Fluid EMPTY = reg("empty");
    public static final Fluid WATER = reg("water");
    public static final Fluid LAVA = reg("lava");

    private Fluids() {}

    private static Fluid reg(String name) {
        return BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(name), new Fluid());
    }
}
