// Stand-in for Minecraft's ShapelessRecipeBuilder: builds a shapeless crafting recipe and saves it to an output.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private final RecipeCategory category;
    private final ItemStack result;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
    private String group = "";

    private ShapelessRecipeBuilder(RecipeCategory category, ItemStack result) {
        this.category = category;
        this.result = result;
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, new ItemStack(result, count));
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result) { return shapeless(category, result, 1); }

    public ShapelessRecipeBuilder requires(ItemLike item) { return requires(item, 1); }

    public ShapelessRecipeBuilder requires(ItemLike item, int count) {
        for (int i = 0; i < count; i++) ingredients.add(Ingredient.of(item));
        return this;
    }

    public ShapelessRecipeBuilder requires(Ingredient ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    public ShapelessRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    public ShapelessRecipeBuilder group(String group) {
        this.group = group == null ? "" : group;
        return this;
    }

    public RecipeCategory category() { return category; }

    /** The game requires an unlock criterion, as here. */
    public void save(RecipeOutput output, ResourceLocation id) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // Passes null as the advancement and leaves the category out of the recipe, unlike the
        // game's builder, which builds an unlock advancement from the criteria and sets the
        // recipe's crafting book category.
        output.accept(id, new ShapelessRecipe(group, result, List.copyOf(ingredients)), null);
    }
}
