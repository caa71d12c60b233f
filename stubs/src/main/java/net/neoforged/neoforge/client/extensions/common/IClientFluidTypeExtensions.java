// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid's client textures and tint.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public interface IClientFluidTypeExtensions {
    /** What a fluid gets when no extensions were registered for it: no texture, white tint. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    /** No client extensions are registered in the stand-in host, so every fluid has the defaults. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        return DEFAULT;
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
