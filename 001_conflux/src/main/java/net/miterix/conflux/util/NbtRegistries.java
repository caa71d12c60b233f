package net.miterix.conflux.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * A registry holder lookup over the built-in registries only, for reading and
 * writing NBT where no level's registry access is at hand. Registries that only
 * data packs define are not in it.
 */
public final class NbtRegistries {

    /**
     * Built once when the class loads. Code that has a level's registry access should use it
     * instead, so that data-pack entries are found.
     */
    public static final HolderLookup.Provider PROVIDER =
            RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    private NbtRegistries() {
    }
}
