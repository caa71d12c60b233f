// Stand-in for GregTech CEu's EURecipeCapability: recipe energy, in EU/t.
package com.gregtechceu.gtceu.api.capability.recipe;

public final class EURecipeCapability extends RecipeCapability<Long> {
    public static final EURecipeCapability CAP = new EURecipeCapability();

    private EURecipeCapability() {
        super("eu");
    }
}
