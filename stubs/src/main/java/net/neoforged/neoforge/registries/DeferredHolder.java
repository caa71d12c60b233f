// Stand-in for NeoForge's DeferredHolder: names a registry entry and reads it once registration has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private final Registry<R> registry;

    protected DeferredHolder(Registry<R> registry, ResourceKey<R> key) {
        this.registry = registry;
        this.key = key;
    }

    /** The registered value; fails before the registry's RegisterEvent has fired. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // This looks the key up on every call, while NeoForge binds a Holder once and reuses it.
        R value = registry.getOptional(key.location()).orElse(null);
        if (value == null) throw new NullPointerException("Registry entry not present: " + key.location());
        return (T) value;
    }

    public ResourceKey<R> getKey() {
        return key;
    }
}
