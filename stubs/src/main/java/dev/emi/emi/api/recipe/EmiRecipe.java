// Stand-in for EMI's EmiRecipe: a recipe as EMI shows it.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

public interface EmiRecipe {
    @Nullable
    ResourceLocation getId();

    List<EmiStack> getOutputs();

    int getDisplayWidth();

    /** The game recipe behind this one, if any. */
    @Nullable
    default RecipeHolder<?> getBackingRecipe() {
        return null;
    }
}
