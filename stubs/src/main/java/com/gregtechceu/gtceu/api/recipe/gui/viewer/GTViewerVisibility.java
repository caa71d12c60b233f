// Stand-in for GregTech CEu's GTViewerVisibility: rules deciding which recipes the recipe viewers show.
package com.gregtechceu.gtceu.api.recipe.gui.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.gregtechceu.gtceu.api.recipe.GTRecipe;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

public final class GTViewerVisibility {
    private static final List<Rule> RULES = new CopyOnWriteArrayList<>();
    private static List<ResourceLocation> shown = List.of();

    private GTViewerVisibility() {}

    /** True when the entry may be shown. */
    @FunctionalInterface
    public interface Rule {
        boolean test(Object category, @Nullable ResourceLocation id, Object entry);
    }

    public static void addRule(Rule rule) {
        RULES.add(rule);
    }

    /** Shown only if every rule allows it. */
    public static boolean isVisible(Object category, @Nullable ResourceLocation id, Object entry) {
        return RULES.stream().allMatch(r -> r.test(category, id, entry));
    }

    /** Asks the viewers to rebuild their lists: GT's recipes the client knows, each passed through the rules. */
    public static void refresh() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        List<ResourceLocation> out = new ArrayList<>();
        for (RecipeHolder<?> h : mc.level.getRecipeManager().getRecipes()) {
            if (h.value() instanceof GTRecipe r && isVisible(r.recipeType, h.id(), r)) out.add(h.id());
        }
        shown = List.copyOf(out);
    }

    /** The GT recipes the viewers list since their last refresh. */
    public static List<ResourceLocation> shown() {
        return shown;
    }
}
