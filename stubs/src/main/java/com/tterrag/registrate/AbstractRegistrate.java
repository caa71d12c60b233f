// Stand-in for Registrate's AbstractRegistrate: declares entries and registers them when the host fires RegisterEvent.
package com.tterrag.registrate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.builders.NoConfigBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    /** One declared entry: made and added when its registry's RegisterEvent fires. */
    private record Declared<R>(ResourceKey<? extends Registry<R>> registry, ResourceLocation id,
                               Supplier<? extends R> factory, List<TagKey<R>> tags) {}

    private final String modid;
    private final List<Declared<?>> declared = new ArrayList<>();
    private final Map<String, String> lang = new LinkedHashMap<>();
    /** Items put in a creative tab, by the tab current when they were declared. */
    private final List<Map.Entry<Supplier<? extends RegistryEntry<CreativeModeTab, ?>>, Supplier<? extends Item>>> tabItems =
            new ArrayList<>();
    private Supplier<? extends RegistryEntry<CreativeModeTab, ?>> currentTab;

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public String getModid() {
        return modid;
    }

    /** Registers the declared entries on the mod bus's RegisterEvent and fills creative tabs. */
    public S registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, e -> declared.forEach(d -> register(e, d)));
        bus.addListener(BuildCreativeModeTabContentsEvent.class, e -> tabItems.forEach(t -> {
            if (t.getKey().get().getKey().equals(e.getTabKey())) e.accept(t.getValue().get());
        }));
        return self();
    }

    @SuppressWarnings("unchecked")
    private static <R> void register(RegisterEvent event, Declared<R> d) {
        Registry<R> registry = event.getRegistry(d.registry());
        if (registry == null) return;
        R value = registry.register(d.id(), d.factory().get());
        // Tags go onto the value as it registers here; Registrate's tag() instead writes the entry
        // into tag data during data generation.
        for (TagKey<R> t : d.tags()) {
            if (value instanceof Block block) block.tags().add((TagKey<Block>) (TagKey<?>) t);
            if (value instanceof Item item) item.tags().add((TagKey<Item>) (TagKey<?>) t);
        }
    }

    /** Declares an entry; builders call this when they register. */
    public <R> void declare(ResourceKey<? extends Registry<R>> registry, ResourceLocation id, Supplier<? extends R> factory,
                            List<TagKey<R>> tags) {
        declared.add(new Declared<>(registry, id, factory, tags));
    }

    /** Puts the item in the current creative tab, if one is set. */
    public void addToCurrentTab(Supplier<? extends Item> item) {
        if (currentTab != null) tabItems.add(Map.entry(currentTab, item));
    }

    /** Sets the tab later items go in. */
    protected void setCurrentTab(Supplier<? extends RegistryEntry<CreativeModeTab, ?>> tab) {
        currentTab = tab;
    }

    public ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(modid, name);
    }

    public <R, T extends R> RegistryEntry<R, T> simple(String name, ResourceKey<Registry<R>> registryType, Supplier<T> factory) {
        declare(registryType, id(name), factory, List.of());
        return new RegistryEntry<>(registryType, id(name));
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, Function<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, self(), name, factory);
    }

    public <T extends Item> ItemBuilder<T, S> item(String name, Function<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, self(), name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }

    /** A creative tab made with config; once registered, later items go in it. */
    public NoConfigBuilder<CreativeModeTab, CreativeModeTab, S> defaultCreativeTab(String name, Consumer<CreativeModeTab.Builder> config) {
        return new NoConfigBuilder<>(this, self(), name, Registries.CREATIVE_MODE_TAB, () -> {
            CreativeModeTab.Builder builder = CreativeModeTab.builder();
            config.accept(builder);
            return builder.build();
        }) {
            @Override
            public RegistryEntry<CreativeModeTab, CreativeModeTab> register() {
                RegistryEntry<CreativeModeTab, CreativeModeTab> tab = super.register();
                setCurrentTab(() -> tab);
                return tab;
            }
        };
    }

    /** Adds a lang entry "type.namespace.path" and returns its text. */
    public MutableComponent addLang(String type, ResourceLocation id, String localizedName) {
        // Slashes in the path stay as they are, so item "mymod:gem/ruby" gives
        // "item.mymod.gem/ruby"; Registrate uses the description id, "item.mymod.gem.ruby".
        return addRawLang(type + "." + id.getNamespace() + "." + id.getPath(), localizedName);
    }

    public MutableComponent addRawLang(String key, String value) {
        lang.put(key, value);
        // Returns the plain text; Registrate's addRawLang returns a translatable component of the
        // key and adds the pair to the generated lang file.
        return Component.literal(value);
    }

    /** The lang entries declared so far (the generated en_us file). */
    public Map<String, String> getLang() {
        return lang;
    }
}
