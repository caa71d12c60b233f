package net.miterix.conflux.client;

import com.gregtechceu.gtceu.api.recipe.GTRecipe;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.runtime.EmiReloadManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The EMI side of recipe visibility: reloads EMI's recipes, marks recipes that
 * have a visibility note and tells EMI which recipes to hide.
 */
public final class ConfluxEmiRefresh {

    private ConfluxEmiRefresh() {}

    /** Rebuilds EMI's recipe lists from scratch. */
    public static void reloadRecipes() {
        try {
            // Catching Throwable also covers errors raised inside EMI's own classes, so a reload
            // failure is silent.
            EmiReloadManager.reloadRecipes();
        } catch (Throwable t) {
            // a failure inside EMI is not worth a crash
        }
    }

    private static List<ItemStack> outputsOf(EmiRecipe recipe) {
        List<ItemStack> outputs = new ArrayList<>();
        for (EmiStack out : recipe.getOutputs()) {
            ItemStack stack = out.getItemStack();
            if (!stack.isEmpty()) outputs.add(stack);
        }
        return outputs;
    }

    /** Whether the recipe is backed by a recipe that is not a GregTech one. */
    private static boolean craftingRecipe(EmiRecipe recipe) {
        RecipeHolder<?> backing = recipe.getBackingRecipe();
        // A null backing recipe counts as not crafting.
        return backing != null && !(backing.value() instanceof GTRecipe);
    }

    /** Marks a shown recipe with a small diamond carrying its tooltip, if it
     *  has one. */
    public static void decorate(EmiRecipe recipe, WidgetHolder widgets) {
        List<Component> tip = ConfluxRecipeVisibility
                .describe(recipe.getId(), outputsOf(recipe), craftingRecipe(recipe));
        // Recipes without a note get no diamond and no tooltip.
        if (tip.isEmpty()) return;
        // The 9 by 9 diamond sits in the top right corner of the recipe's display area.
        int x = recipe.getDisplayWidth() - 9;
        widgets.addDrawable(x, 0, 9, 9, (g, mx, my, delta) -> {
            g.fill(0, 0, 9, 9, 0xCC10131C);
            g.renderOutline(0, 0, 9, 9, 0xFF8C6CE0);
            g.drawString(Minecraft.getInstance().font, "◆", 1, 1, 0xFFC8A8FF, false);
        });
        widgets.addTooltipText(tip, x, 0, 9, 9);
    }

    public static boolean hide(EmiRecipe recipe) {
        // This repeats outputsOf and craftingRecipe inline. Both paths must stay in step so
        // describe and hidden judge a recipe on the same outputs and the same crafting flag.
        List<ItemStack> outputs = new ArrayList<>();
        for (EmiStack out : recipe.getOutputs()) {
            ItemStack stack = out.getItemStack();
            if (!stack.isEmpty()) outputs.add(stack);
        }
        RecipeHolder<?> backing = recipe.getBackingRecipe();
        boolean crafting = backing != null && !(backing.value() instanceof GTRecipe);
        return ConfluxRecipeVisibility.hidden(recipe.getId(), outputs, crafting);
    }
}
