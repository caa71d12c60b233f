// Stand-in for Minecraft's BuiltInRegistries: the registries this project names, filled by the host.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);
    // Unknown ids fall back to air (blocks, items) and empty (fluids), as the game's defaulted registries do.
    public static final Registry<Block> BLOCK = make("block", "air");
    public static final Registry<Item> ITEM = make("item", "air");
    public static final Registry<Fluid> FLUID = make("fluid", "empty");
    public static final Registry<SoundEvent> SOUND_EVENT = make("sound_event", null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make("recipe_type", null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make("particle_type", null);

    // Vanilla entries register as their holder classes load; load them here so a lookup by id finds them.
    static {
        // This stub loads only these four holders, so its other registries start empty unless
        // filled elsewhere. The game fills every built-in registry at bootstrap and then freezes
        // them.
        for (String c : new String[]{"net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.sounds.SoundEvents"}) {
            try { Class.forName(c); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(String name, String defaultPath) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return REGISTRY.register(id, new Registry<>(ResourceKey.createRegistryKey(id),
                defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath)));
    }
}
