// Stand-in for GregTech CEu's ModifierFunction: scales a recipe's duration and EU/t.
package com.gregtechceu.gtceu.api.recipe.modifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.content.Content;

@FunctionalInterface
public interface ModifierFunction {
    ModifierFunction IDENTITY = recipe -> recipe;

    GTRecipe apply(GTRecipe recipe);

    static FunctionBuilder builder() {
        return new FunctionBuilder();
    }

    final class FunctionBuilder {
        private double duration = 1, eut = 1;

        public FunctionBuilder durationMultiplier(double multiplier) {
            duration = multiplier;
            return this;
        }

        public FunctionBuilder eutMultiplier(double multiplier) {
            eut = multiplier;
            return this;
        }

        /** A copy of the recipe with duration and every EU/t input scaled (rounded, at least 1 tick). */
        public ModifierFunction build() {
            double d = duration, e = eut;
            return recipe -> {
                Map<RecipeCapability<?>, List<Content>> inputs = new HashMap<>(recipe.inputs);
                // Only duration and EU inputs are scaled here; GTCEu's builder also offers input,
                // output and parallel modifiers.
                inputs.computeIfPresent(EURecipeCapability.CAP, (cap, list) -> list.stream()
                        .map(c -> new Content(Math.round((Long) c.content() * e))).toList());
                GTRecipe copy = new GTRecipe(recipe.recipeType, recipe.id, inputs, recipe.outputs, recipe.data,
                        Math.max(1, (int) Math.round(recipe.duration * d)));
                copy.conditions = recipe.conditions;
                return copy;
            };
        }
    }
}
