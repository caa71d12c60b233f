// Stand-in for GregTech CEu's RecipeUIModifier: changes a recipe's widget in a recipe viewer.
package com.gregtechceu.gtceu.api.recipe.gui;

import com.gregtechceu.gtceu.api.recipe.GTRecipe;

@FunctionalInterface
public interface RecipeUIModifier {
    void apply(GTRecipe recipe, GTRecipeWidget widget);
}
