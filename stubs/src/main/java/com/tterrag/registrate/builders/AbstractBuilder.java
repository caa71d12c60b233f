// Stand-in for Registrate's AbstractBuilder: names one entry, its tags and lang, and declares it on register.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class AbstractBuilder<R, T extends R, P, S extends AbstractBuilder<R, T, P, S>> {
    protected final AbstractRegistrate<?> owner;
    protected final P parent;
    protected final String name;
    protected final ResourceKey<? extends Registry<R>> registryKey;
    private final List<TagKey<R>> tags = new ArrayList<>();
    private RegistryEntry<R, T> entry;

    protected AbstractBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<? extends Registry<R>> registryKey) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.registryKey = registryKey;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public String getName() {
        return name;
    }

    public ResourceLocation id() {
        return owner.id(name);
    }

    @SafeVarargs
    public final S tag(TagKey<R>... tags) {
        Collections.addAll(this.tags, tags);
        return self();
    }

    /** The entry's display name, under the key "registry.namespace.name". */
    public S lang(String name) {
        owner.addLang(registryKey.location().getPath(), id(), name);
        return self();
    }

    /** Makes the value; runs when the registry's event fires. */
    protected abstract T createEntry();

    protected RegistryEntry<R, T> createEntryWrapper() {
        return new RegistryEntry<>(registryKey, id());
    }

    /** Declares the entry once and returns its holder. */
    public RegistryEntry<R, T> register() {
        if (entry == null) {
            entry = createEntryWrapper();
            owner.declare(registryKey, id(), this::createEntry, tags);
        }
        return entry;
    }

    /** Registers and goes back to the parent builder. */
    public P build() {
        register();
        return parent;
    }
}
