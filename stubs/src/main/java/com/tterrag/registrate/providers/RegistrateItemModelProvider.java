// Stand-in for Registrate's RegistrateItemModelProvider: the item model generator handed to model callbacks.
package com.tterrag.registrate.providers;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

// Data generation does not run in the stand-in host: the models are named, not written.
public class RegistrateItemModelProvider {
    private final String modid;

    public RegistrateItemModelProvider(String modid) {
        this.modid = modid;
    }

    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(modid, path);
    }

    public void generated(Supplier<? extends ItemLike> item, ResourceLocation... layers) {}
}
