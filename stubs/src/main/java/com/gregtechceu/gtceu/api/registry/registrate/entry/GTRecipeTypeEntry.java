// Stand-in for GregTech CEu's GTRecipeTypeEntry: a GT recipe type, and a shortcut to its recipe builder.
package com.gregtechceu.gtceu.api.registry.registrate.entry;

import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.data.recipe.builder.GTRecipeBuilder;

public class GTRecipeTypeEntry implements Supplier<GTRecipeType> {
    private final GTRecipeType type;

    public GTRecipeTypeEntry(GTRecipeType type) {
        this.type = type;
    }

    @Override
    public GTRecipeType get() {
        return type;
    }

    public GTRecipeBuilder recipeBuilder(String id) {
        return type.recipeBuilder(id);
    }
}
