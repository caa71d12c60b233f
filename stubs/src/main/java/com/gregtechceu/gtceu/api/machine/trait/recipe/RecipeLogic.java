// Stand-in for GregTech CEu's RecipeLogic: the machine a recipe runs on, and GT's work loop (find, check, modify, run, output).
package com.gregtechceu.gtceu.api.machine.trait.recipe;

import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.SimpleTieredMachine;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.RecipeCondition;
import com.gregtechceu.gtceu.api.recipe.content.Content;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jetbrains.annotations.Nullable;

public class RecipeLogic {
    private final MetaMachine machine;
    /** The recipe running, as the machine's modifiers made it; null while idle. */
    @Nullable
    private GTRecipe lastRecipe;
    private int progress;

    public RecipeLogic(MetaMachine machine) {
        this.machine = machine;
    }

    public MetaMachine getMachine() {
        return machine;
    }

    @Nullable
    public GTRecipe getLastRecipe() {
        return lastRecipe;
    }

    public int getProgress() {
        return progress;
    }

    /** The running recipe's EU/t, 0 while idle. */
    public long getRecipeEUt() {
        if (lastRecipe == null) return 0;
        return lastRecipe.getInputContents(EURecipeCapability.CAP).stream().mapToLong(c -> (Long) c.content()).sum();
    }

    /**
     * One tick: a running recipe advances and outputs when done; an idle machine takes the first recipe of its type
     * whose conditions all pass and applies its definition's recipe modifier to it. The stand-in machines have no
     * input slots, so only recipes without item inputs match.
     */
    public void serverTick() {
        if (lastRecipe != null) {
            if (++progress >= lastRecipe.duration) {
                // Only a SimpleTieredMachine receives outputs here; on any other machine a
                // finished recipe's items are dropped, where GT's RecipeLogic sends them to the
                // machine's output handlers.
                if (machine instanceof SimpleTieredMachine m) {
                    for (Content c : lastRecipe.getOutputContents(ItemRecipeCapability.CAP)) {
                        m.exportItems.add(((SizedIngredient) c.content()).getItems()[0]);
                    }
                }
                lastRecipe = null;
                progress = 0;
            }
            return;
        }
        MachineDefinition definition = machine.getDefinition();
        if (machine.getLevel() == null || definition == null || definition.recipeType == null) return;
        for (RecipeHolder<GTRecipe> holder : machine.getLevel().getRecipeManager().getAllRecipesFor(definition.recipeType)) {
            GTRecipe recipe = holder.value();
            // Fluid and other non-item inputs do not block a match and are never taken from
            // anywhere, while GT's RecipeLogic consumes a recipe's inputs when the recipe starts.
            if (!recipe.getInputContents(ItemRecipeCapability.CAP).isEmpty() || !checkConditions(recipe)) continue;
            lastRecipe = definition.getRecipeModifier().getModifier(machine, recipe).apply(recipe);
            progress = 0;
            return;
        }
    }

    /** As GT's RecipeHelper: every condition must pass (each reversed one must fail its test). */
    public boolean checkConditions(GTRecipe recipe) {
        for (RecipeCondition<?> condition : recipe.conditions) {
            if (!condition.check(recipe, this)) return false;
        }
        return true;
    }
}
