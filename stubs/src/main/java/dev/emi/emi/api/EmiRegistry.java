// Stand-in for EMI's EmiRegistry: what a plugin registers into.
package dev.emi.emi.api;

import java.util.function.Predicate;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeDecorator;

public interface EmiRegistry {
    /** Recipes matching the predicate are not shown. */
    void removeRecipes(Predicate<EmiRecipe> predicate);

    /** Called with each shown recipe's widgets, to add its own. */
    void addRecipeDecorator(EmiRecipeDecorator decorator);
}
