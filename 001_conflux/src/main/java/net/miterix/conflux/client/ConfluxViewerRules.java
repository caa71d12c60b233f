/*
 * Adds one predicate to the GT viewer's visibility rules. For each GTRecipe entry it gathers the
 * item outputs and asks ConfluxRecipeVisibility.hidden, in non-crafting mode, whether to hide it.
 * Any other entry type stays visible.
 */
package net.miterix.conflux.client;

import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.api.recipe.gui.ViewerEntry;
import com.gregtechceu.gtceu.api.recipe.gui.viewer.GTViewerVisibility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Registers the discipline-gating visibility rule with {@link GTViewerVisibility}.
 * The rule hides a machine recipe whenever {@link ConfluxRecipeVisibility#hidden} says so.
 */
public final class ConfluxViewerRules {

    private ConfluxViewerRules() {
    }

    private static boolean registered = false;

    /** Register the rule once. */
    public static synchronized void register() {
        // The flag under synchronized makes repeated calls add the rule only once.
        if (registered) return;
        registered = true;
        GTViewerVisibility.addRule((category, id, entry) -> {
            if (entry instanceof GTRecipe recipe) {
                // Passing false makes matching use the rule's recipe ids, output items and output
                // tags. Returning true keeps the entry visible.
                return !ConfluxRecipeVisibility.hidden(id, outputsOf(recipe), false);
            }
            return true;
        });
    }

    /** A machine recipe's output stacks, via the {@link ItemRecipeCapability}. */
    private static List<ItemStack> outputsOf(GTRecipe recipe) {
        List<ItemStack> outputs = new ArrayList<>();
        for (Content content : recipe.getOutputContents(ItemRecipeCapability.CAP)) {
            for (ViewerEntry entry : ItemRecipeCapability.CAP.toViewerEntries(content)) {
                List<?> stacks = entry.entries().getStacks();
                // Only the first stack of each viewer entry is used, so an output with several
                // alternatives is matched by its first one alone. Empty stacks and non-ItemStack
                // entries are skipped.
                if (!stacks.isEmpty() && stacks.get(0) instanceof ItemStack stack && !stack.isEmpty()) {
                    outputs.add(stack);
                }
            }
        }
        return outputs;
    }
}
