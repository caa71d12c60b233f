// Stand-in for Minecraft's RecipeManager: the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gregtechceu.gtceu.api.recipe.GTRecipeSerializer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    /** The data packs' recipe files, read by their type's serializer; types the stand-in has none for are left out. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        files.forEach((id, json) -> {
            String type = json.getAsJsonObject().get("type").getAsString();
            try {
                if (type.startsWith("gtceu:")) recipes.add(new RecipeHolder<>(id, GTRecipeSerializer.fromJson(id, json.getAsJsonObject())));
            } catch (RuntimeException e) {
                System.err.println("[stand-in] skipped recipe " + id + ": " + e.getMessage());
            }
        });
        replaceRecipes(recipes);
    }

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
