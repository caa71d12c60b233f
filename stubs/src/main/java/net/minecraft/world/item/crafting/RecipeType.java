// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting, smelting, a machine's...).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() { return name; }
        };
    }
}
