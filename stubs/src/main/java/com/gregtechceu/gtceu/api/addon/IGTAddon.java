// Stand-in for GregTech CEu's IGTAddon: what GT calls on each addon it found.
package com.gregtechceu.gtceu.api.addon;

import net.minecraft.data.recipes.RecipeOutput;

public interface IGTAddon {
    /** GT's recipe generation hands every addon the output its recipes go to. */
    default void addRecipes(RecipeOutput provider) {}
}
