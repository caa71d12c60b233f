/*
 * Passes GregTech's recipe output straight on to the pipe recipe setup.
 */
package net.miterix.conflux;

import com.gregtechceu.gtceu.api.addon.GTAddon;
import com.gregtechceu.gtceu.api.addon.IGTAddon;

import net.minecraft.data.recipes.RecipeOutput;
import net.miterix.conflux.common.pipe.ConfluxPipeRecipes;

/**
 * The mod as a GregTech addon: GT finds it by its annotation and hands it the recipe output when
 * it generates its recipes, so the pipe and hatch assembler recipes load with GT's own.
 */
@GTAddon
public final class ConfluxGTAddon implements IGTAddon {

    @Override
    public void addRecipes(RecipeOutput provider) {
        // Every recipe that the pipe module defines goes to the output GT supplies here.
        ConfluxPipeRecipes.init(provider);
    }
}
