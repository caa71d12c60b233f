// Stand-in for GregTech CEu's SimpleTieredMachine: a single-block electric machine (assembler...) running its recipe type.
package com.gregtechceu.gtceu.api.machine;

import java.util.ArrayList;
import java.util.List;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;

import net.minecraft.world.item.ItemStack;

public class SimpleTieredMachine extends MetaMachine {
    public final RecipeLogic recipeLogic = new RecipeLogic(this);
    /** What finished recipes put out (GT's export slots). The stand-in has no energy net: it runs as if powered. */
    public final List<ItemStack> exportItems = new ArrayList<>();

    public SimpleTieredMachine(BlockEntityCreationInfo info) {
        super(info);
        subscribeServerTick(recipeLogic::serverTick);
    }

    @Override
    public String status() {
        String out = recipeLogic.getLastRecipe() == null ? "idle"
                : "running " + recipeLogic.getLastRecipe().id + " " + recipeLogic.getProgress() + "/"
                        + recipeLogic.getLastRecipe().duration + " ticks at " + recipeLogic.getRecipeEUt() + " EU/t";
        return out + "; output " + exportItems.stream().map(s -> s.getCount() + " " + s.getItem()).toList();
    }
}
