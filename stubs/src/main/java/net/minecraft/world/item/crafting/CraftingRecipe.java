// Stand-in for Minecraft's CraftingRecipe: a crafting-table recipe.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<RecipeInput> {
    @Override
    default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
