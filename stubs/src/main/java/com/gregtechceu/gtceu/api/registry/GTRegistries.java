// Stand-in for GregTech CEu's GTRegistries: GT's own registries, kept with the stand-in's other registries.
package com.gregtechceu.gtceu.api.registry;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.recipe.condition.RecipeConditionType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GTRegistries {
    public static final Registry<MachineDefinition> MACHINES = DeferredRegister.registry(Keys.MACHINE);
    public static final Registry<RecipeConditionType<?>> RECIPE_CONDITIONS = DeferredRegister.registry(Keys.RECIPE_CONDITION);

    private GTRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Registry<MachineDefinition>> MACHINE =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("gtceu", "machine"));
        public static final ResourceKey<Registry<RecipeConditionType<?>>> RECIPE_CONDITION =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("gtceu", "recipe_condition"));

        private Keys() {}
    }
}
