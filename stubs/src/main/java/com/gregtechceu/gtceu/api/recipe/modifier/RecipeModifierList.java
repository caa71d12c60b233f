// Stand-in for GregTech CEu's RecipeModifierList: several recipe modifiers applied one after another.
package com.gregtechceu.gtceu.api.recipe.modifier;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;

public class RecipeModifierList implements RecipeModifier {
    private final RecipeModifier[] modifiers;

    public RecipeModifierList(RecipeModifier... modifiers) {
        this.modifiers = modifiers;
    }

    /** Each modifier sees the recipe as the ones before it left it. */
    @Override
    public ModifierFunction getModifier(MetaMachine machine, GTRecipe recipe) {
        return r -> {
            for (RecipeModifier m : modifiers) r = m.getModifier(machine, r).apply(r);
            return r;
        };
    }
}
