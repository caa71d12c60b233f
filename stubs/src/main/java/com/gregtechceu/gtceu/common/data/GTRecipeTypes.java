// Stand-in for GregTech CEu's GTRecipeTypes: the recipe types this project names.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.registrate.entry.GTRecipeTypeEntry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class GTRecipeTypes {
    public static final GTRecipeTypeEntry ASSEMBLER_RECIPES = type("assembler");
    public static final GTRecipeTypeEntry RESEARCH_STATION_RECIPES = type("research_station");
    public static final GTRecipeTypeEntry SCANNER_RECIPES = type("scanner");
    public static final GTRecipeTypeEntry DUMMY_RECIPES = type("dummy");

    private GTRecipeTypes() {}

    /** Filled as the entries above are made (no initializer, so it is not reset after them). */
    private static Map<ResourceLocation, GTRecipeType> byId;

    private static GTRecipeTypeEntry type(String name) {
        // The type is kept only in byId, where GT registers recipe types in its own registry.
        GTRecipeType type = new GTRecipeType(ResourceLocation.fromNamespaceAndPath("gtceu", name));
        if (byId == null) byId = new HashMap<>();
        byId.put(type.id, type);
        return new GTRecipeTypeEntry(type);
    }

    /** The recipe type with this id, or null. */
    public static GTRecipeType get(ResourceLocation id) {
        return byId.get(id);
    }
}
