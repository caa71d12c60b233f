// Stand-in for EMI's EmiRecipeDecorator: adds widgets to every recipe EMI shows.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.widget.WidgetHolder;

@FunctionalInterface
public interface EmiRecipeDecorator {
    void decorateRecipe(EmiRecipe recipe, WidgetHolder widgets);
}
