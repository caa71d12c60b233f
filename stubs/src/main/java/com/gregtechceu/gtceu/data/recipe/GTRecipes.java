// Stand-in for GregTech CEu's GTRecipes: the recipes GT generates when the data packs load (here only its addons').
package com.gregtechceu.gtceu.data.recipe;

import com.gregtechceu.gtceu.api.addon.AddonFinder;

import net.minecraft.data.recipes.RecipeOutput;

public final class GTRecipes {
    private GTRecipes() {}

    public static void recipeAddition(RecipeOutput consumer) {
        AddonFinder.getAddons().forEach(addon -> addon.addRecipes(consumer));
    }
}
