// Stand-in for GregTech CEu's RecipeConditionType: a registered kind of recipe condition, with its codec.
package com.gregtechceu.gtceu.api.recipe.condition;

import com.gregtechceu.gtceu.api.recipe.RecipeCondition;
import com.mojang.serialization.MapCodec;

public class RecipeConditionType<T extends RecipeCondition<T>> {
    public final ConditionFactory<T> factory;
    public final MapCodec<T> codec;

    public RecipeConditionType(ConditionFactory<T> factory, MapCodec<T> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    /** Makes an empty condition of this type. */
    @FunctionalInterface
    public interface ConditionFactory<T extends RecipeCondition<T>> {
        T createDefault();
    }
}
