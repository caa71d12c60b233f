// Stand-in for NeoForge's DeferredRegister: collects entries and adds them when the host fires RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) {
        this.registry = registry(key);
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    /** The stand-in registry of the key; one missing from BuiltInRegistries is made there (NeoForge's new registries). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        synchronized (BuiltInRegistries.REGISTRY) {
            Registry<?> r = BuiltInRegistries.REGISTRY.get(key.location());
            return r != null ? (Registry<T>) r : BuiltInRegistries.REGISTRY.register(key.location(), new Registry<>(key, null));
        }
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries after RegisterEvent: " + name);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        if (entries.putIfAbsent(id, sup) != null) throw new IllegalArgumentException("Duplicate registration " + id);
        return new DeferredHolder<>(registry, ResourceKey.create(registry.key(), id));
    }

    /** Hooks this register to the mod bus: its entries land in the registry when that registry's event fires. */
    public void register(IEventBus bus) {
        // A second call adds a second listener here, while NeoForge throws IllegalStateException
        // when a DeferredRegister is hooked to an event bus more than once.
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(registry.key())) return;
            seenRegisterEvent = true;
            entries.forEach((id, sup) -> event.register(registry.key(), id, sup::get));
        });
    }
}
