// Stand-in for GregTech CEu's RecipeModifier: how a machine changes a recipe before running it.
package com.gregtechceu.gtceu.api.recipe.modifier;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;

@FunctionalInterface
public interface RecipeModifier {
    ModifierFunction getModifier(MetaMachine machine, GTRecipe recipe);
}
