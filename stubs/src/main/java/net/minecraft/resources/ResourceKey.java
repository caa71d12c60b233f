// Stand-in for Minecraft's ResourceKey: a registry id plus an entry id.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    public ResourceLocation registry() { return registry; }

    public ResourceLocation location() { return location; }

    /**
     * Equality is by value here; the game interns keys, so equal keys are one instance.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceKey<?> k && registry.equals(k.registry) && location.equals(k.location);
    }

    @Override
    public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
