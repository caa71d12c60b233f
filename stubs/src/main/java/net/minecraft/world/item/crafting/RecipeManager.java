// Stand-in for Minecraft's RecipeManager: the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.data.recipe.GTRecipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public class RecipeManager implements PreparableReloadListener {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Stand-in: what loading the data packs' recipes does. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byId.clear();
        for (RecipeHolder<?> r : recipes) byId.put(r.id(), r);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(byId.values()); }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> r : byId.values()) if (r.value().getType() == type) out.add((RecipeHolder<T>) r);
        return out;
    }

    /**
     * The data packs' recipes load (the mod ships none as files); GT's mixin on this load adds the recipes GT
     * and its addons generate.
     */
    @Override
    public void reload(ResourceManager manager) {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        GTRecipes.recipeAddition((id, recipe, advancement) -> loaded.add(new RecipeHolder<>(id, recipe)));
        replaceRecipes(loaded);
    }
}
