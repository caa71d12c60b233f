// Stand-in for Registrate's RegistryEntry: a holder for an entry a Registrate declared, filled at registration.
package com.tterrag.registrate.util.entry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RegistryEntry<R, T extends R> extends DeferredHolder<R, T> {
    public RegistryEntry(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        super(DeferredRegister.registry(registryKey), ResourceKey.create(registryKey, id));
    }
}
