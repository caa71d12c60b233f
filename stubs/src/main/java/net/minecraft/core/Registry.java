// Stand-in for Minecraft's Registry: a map from id to value, with an optional default id for misses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    /** defaultId may be null; get and getKey fall back to it for unknown entries (like a defaulted registry). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds an entry; the host's registration calls this. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // In this stub a repeated id replaces the entry, and byValue still maps the old value to
        // that id. The game's registry throws on a duplicate key and refuses any registration once
        // frozen.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public T get(ResourceKey<T> key) { return get(key.location()); }

    /** The entry under the key, if registered (no default). */
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getOptional(key.location()).map(v -> new Holder.Reference<>(key, v));
    }

    /** Each entry under its full key. */
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        byId.forEach((id, v) -> out.put(ResourceKey.create(key, id), v));
        return out.entrySet();
    }

    public Set<ResourceLocation> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
