// Stand-in for GregTech CEu's GTRecipeTypes: the recipe types this project names.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.registrate.entry.GTRecipeTypeEntry;

import net.minecraft.resources.ResourceLocation;

public final class GTRecipeTypes {
    public static final GTRecipeTypeEntry ASSEMBLER_RECIPES = type("assembler");
    public static final GTRecipeTypeEntry RESEARCH_STATION_RECIPES = type("research_station");
    public static final GTRecipeTypeEntry SCANNER_RECIPES = type("scanner");
    public static final GTRecipeTypeEntry DUMMY_RECIPES = type("dummy");

    private GTRecipeTypes() {}

    private static GTRecipeTypeEntry type(String name) {
        return new GTRecipeTypeEntry(new GTRecipeType(ResourceLocation.fromNamespaceAndPath("gtceu", name)));
    }
}
