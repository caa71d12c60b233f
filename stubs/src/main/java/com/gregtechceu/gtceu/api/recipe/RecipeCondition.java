// Stand-in for GregTech CEu's RecipeCondition: a test a recipe must pass to run on a machine, possibly reversed.
package com.gregtechceu.gtceu.api.recipe;

import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.gregtechceu.gtceu.api.recipe.condition.RecipeConditionType;
import com.gregtechceu.gtceu.api.recipe.gui.RecipeUIModifier;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;

public abstract class RecipeCondition<C extends RecipeCondition<C>> {
    protected boolean isReverse;

    public RecipeCondition() {
        this(false);
    }

    public RecipeCondition(boolean isReverse) {
        this.isReverse = isReverse;
    }

    /** The codec field every condition shares: "reverse", false by default. */
    public static <C extends RecipeCondition<C>> Products.P1<RecordCodecBuilder.Mu<C>, Boolean> isReverse(
            RecordCodecBuilder.Instance<C> instance) {
        return instance.group(Codec.BOOL.optionalFieldOf("reverse", false).forGetter(c -> c.isReverse));
    }

    public abstract RecipeConditionType<C> getType();

    public abstract Component getTooltips();

    protected abstract boolean testCondition(GTRecipe recipe, RecipeLogic recipeLogic);

    /** Whether the recipe may run: the test, flipped when reversed. */
    public boolean check(GTRecipe recipe, RecipeLogic recipeLogic) {
        return testCondition(recipe, recipeLogic) != isReverse;
    }

    /** What the condition adds to the recipe's page in a viewer; nothing by default. */
    public RecipeUIModifier modifyUI() {
        return (recipe, widget) -> {};
    }

    public abstract C createTemplate();
}
