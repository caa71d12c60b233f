// Stand-in for GregTech CEu's IRecipeHandler: something a recipe draws from or fills, of one capability.
package com.gregtechceu.gtceu.api.capability.recipe;

public interface IRecipeHandler<K> {
    RecipeCapability<K> getCapability();

    IO getHandlerIO();
}
