// Stand-in for Registrate's NoConfigBuilder: an entry made by a plain factory.
package com.tterrag.registrate.builders;

import java.util.function.Supplier;

import com.tterrag.registrate.AbstractRegistrate;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class NoConfigBuilder<R, T extends R, P> extends AbstractBuilder<R, T, P, NoConfigBuilder<R, T, P>> {
    private final Supplier<T> factory;

    public NoConfigBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<? extends Registry<R>> registryKey,
                           Supplier<T> factory) {
        super(owner, parent, name, registryKey);
        this.factory = factory;
    }

    @Override
    protected T createEntry() {
        return factory.get();
    }
}
