// Stand-in for GregTech CEu's GTRecipe: a machine recipe's contents by capability and its duration.
package com.gregtechceu.gtceu.api.recipe;

import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.content.Content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

public class GTRecipe implements Recipe<RecipeInput> {
    public final GTRecipeType recipeType;
    public final ResourceLocation id;
    /**
     * EU/t sits in this input map under the EU capability here; GTCEu's recipe keeps per-tick
     * contents like EU/t in separate tickInputs and tickOutputs maps.
     */
    public final Map<RecipeCapability<?>, List<Content>> inputs;
    public final Map<RecipeCapability<?>, List<Content>> outputs;
    public final CompoundTag data;
    public int duration;
    /** What must hold for the recipe to run (GT checks them before starting it). */
    public List<RecipeCondition<?>> conditions = List.of();

    public GTRecipe(GTRecipeType recipeType, ResourceLocation id, Map<RecipeCapability<?>, List<Content>> inputs,
                    Map<RecipeCapability<?>, List<Content>> outputs, CompoundTag data, int duration) {
        this.recipeType = recipeType;
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
        this.data = data;
        this.duration = duration;
    }

    @Override
    public GTRecipeType getType() {
        return recipeType;
    }

    public List<Content> getInputContents(RecipeCapability<?> capability) {
        return inputs.getOrDefault(capability, List.of());
    }

    public List<Content> getOutputContents(RecipeCapability<?> capability) {
        return outputs.getOrDefault(capability, List.of());
    }
}
