// Stand-in for Minecraft's RecipeManager: the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gregtechceu.gtceu.api.recipe.GTRecipeSerializer;
import com.gregtechceu.gtceu.data.recipe.GTRecipes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    /**
     * The data packs' recipe files, read by their type's serializer (types the stand-in has none for are left out);
     * GT's mixin on this load adds the recipes GT and its addons generate.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        files.forEach((id, json) -> {
            // Load conditions in the file are not checked here; NeoForge leaves out recipes whose
            // conditions fail.
            String type = json.getAsJsonObject().get("type").getAsString();
            try {
                if (type.startsWith("gtceu:")) recipes.add(new RecipeHolder<>(id, GTRecipeSerializer.fromJson(id, json.getAsJsonObject())));
                if (type.equals("minecraft:crafting_shapeless")) recipes.add(new RecipeHolder<>(id, shapeless(json.getAsJsonObject())));
            } catch (RuntimeException e) {
                System.err.println("[stand-in] skipped recipe " + id + ": " + e.getMessage());
            }
        });
        GTRecipes.recipeAddition((id, recipe, advancement) -> recipes.add(new RecipeHolder<>(id, recipe)));
        replaceRecipes(recipes);
    }

    /** Stand-in: what loading the data packs' recipes does. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byId.clear();
        for (RecipeHolder<?> r : recipes) byId.put(r.id(), r);
    }

    /** {"ingredients": [{"item": id}...], "result": {"id": id, "count": n}}. */
    private static ShapelessRecipe shapeless(JsonObject json) {
        List<Ingredient> ingredients = new ArrayList<>();
        // Only {"item": id} ingredients are read; the game also takes tags and lists of
        // alternatives, which here throw and so skip the whole recipe.
        json.getAsJsonArray("ingredients").forEach(e -> ingredients.add(Ingredient.of(item(e.getAsJsonObject(), "item"))));
        JsonObject result = json.getAsJsonObject("result");
        return new ShapelessRecipe(json.has("group") ? json.get("group").getAsString() : "",
                new ItemStack(item(result, "id"), result.has("count") ? result.get("count").getAsInt() : 1), ingredients);
    }

    private static Item item(JsonObject json, String key) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get(key).getAsString()));
    }

    /** The first recipe of the type that the input makes. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> r : byId.values()) {
            if (r.value().getType() == type && ((T) r.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) r);
        }
        return Optional.empty();
    }

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(byId.values()); }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> r : byId.values()) if (r.value().getType() == type) out.add((RecipeHolder<T>) r);
        return out;
    }
}
