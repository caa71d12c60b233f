// Stand-in for Minecraft's RecipeManager: the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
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
}
