// Stand-in for GregTech CEu's GTRecipeType: a machine recipe type (assembler, scanner...) that makes recipe builders.
package com.gregtechceu.gtceu.api.recipe;

import com.gregtechceu.gtceu.data.recipe.builder.GTRecipeBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public class GTRecipeType implements RecipeType<GTRecipe> {
    public final ResourceLocation id;

    public GTRecipeType(ResourceLocation id) {
        this.id = id;
    }

    /** A builder for a recipe of this type; a bare path lands in the gtceu namespace. */
    public GTRecipeBuilder recipeBuilder(String id) {
        ResourceLocation rl = id.indexOf(':') >= 0 ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("gtceu", id);
        return new GTRecipeBuilder(rl, this);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
