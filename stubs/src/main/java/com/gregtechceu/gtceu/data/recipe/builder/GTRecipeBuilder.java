// Stand-in for GregTech CEu's GTRecipeBuilder: builds a machine recipe and saves it to a recipe output.
package com.gregtechceu.gtceu.data.recipe.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.data.tag.TagPrefix;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.recipe.content.Content;

import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public class GTRecipeBuilder {
    public final ResourceLocation id;
    public final GTRecipeType recipeType;
    private final Map<RecipeCapability<?>, List<Content>> input = new LinkedHashMap<>();
    private final Map<RecipeCapability<?>, List<Content>> output = new LinkedHashMap<>();
    private final CompoundTag data = new CompoundTag();
    private int duration = 100;

    public GTRecipeBuilder(ResourceLocation id, GTRecipeType recipeType) {
        this.id = id;
        this.recipeType = recipeType;
    }

    private GTRecipeBuilder add(Map<RecipeCapability<?>, List<Content>> to, RecipeCapability<?> cap, Object content) {
        to.computeIfAbsent(cap, c -> new ArrayList<>()).add(new Content(content));
        return this;
    }

    public GTRecipeBuilder inputItems(SizedIngredient ingredient) {
        return add(input, ItemRecipeCapability.CAP, ingredient);
    }

    public GTRecipeBuilder inputItems(ItemStack stack) {
        return inputItems(new SizedIngredient(Ingredient.of(stack), stack.getCount()));
    }

    public GTRecipeBuilder inputItems(ItemLike item, int count) {
        return inputItems(new SizedIngredient(Ingredient.of(item), count));
    }

    public GTRecipeBuilder inputItems(TagKey<Item> tag, int count) {
        return inputItems(new SizedIngredient(Ingredient.of(tag), count));
    }

    public GTRecipeBuilder inputItems(TagPrefix prefix, Material material, int count) {
        return inputItems(prefix.getItemTag(material), count);
    }

    public GTRecipeBuilder outputItems(ItemStack stack) {
        return add(output, ItemRecipeCapability.CAP, new SizedIngredient(Ingredient.of(stack), stack.getCount()));
    }

    /** The programmed circuit setting the recipe needs (not consumed). */
    public GTRecipeBuilder circuitMeta(int configuration) {
        // Stored as a circuit value in the recipe data tag; GTCEu adds a non-consumed programmed
        // circuit item input instead.
        data.putInt("circuit", configuration);
        return this;
    }

    public GTRecipeBuilder duration(int ticks) {
        duration = ticks;
        return this;
    }

    /** EU per tick drawn while the recipe runs. */
    public GTRecipeBuilder EUt(long eu) {
        // Always filed under the plain inputs, whatever the sign; GTCEu puts a positive value in
        // the per-tick inputs and a negative one, negated, in the per-tick outputs.
        return add(input, EURecipeCapability.CAP, eu);
    }

    public GTRecipe buildRawRecipe() {
        return new GTRecipe(recipeType, id, Map.copyOf(input), Map.copyOf(output), data.copy(), duration);
    }

    public void save(RecipeOutput consumer) {
        consumer.accept(id, buildRawRecipe(), null);
    }
}
