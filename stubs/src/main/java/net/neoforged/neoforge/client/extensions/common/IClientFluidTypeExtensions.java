// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid's client textures and tint.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public interface IClientFluidTypeExtensions {
    /** What a fluid gets when no extensions were registered for it: no texture, white tint. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    /** NeoForge's own for water and lava (their still textures, water tinted); the defaults for any other fluid. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        // NeoForge instead reads what the fluid's type registered, so a modded fluid's texture and
        // tint never show here.
        if (fluid != Fluids.WATER && fluid != Fluids.LAVA) return DEFAULT;
        ResourceLocation still = ResourceLocation.withDefaultNamespace(fluid == Fluids.WATER ? "block/water_still" : "block/lava_still");
        int tint = fluid == Fluids.WATER ? 0xFF3F76E4 : 0xFFFFFFFF;
        return new IClientFluidTypeExtensions() {
            public ResourceLocation getStillTexture() { return still; }
            public int getTintColor() { return tint; }
        };
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
