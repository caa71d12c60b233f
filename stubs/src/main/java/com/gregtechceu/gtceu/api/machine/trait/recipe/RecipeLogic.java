// Stand-in for GregTech CEu's RecipeLogic: the machine a recipe runs on (there is no recipe engine here).
package com.gregtechceu.gtceu.api.machine.trait.recipe;

import com.gregtechceu.gtceu.api.machine.MetaMachine;

public class RecipeLogic {
    private final MetaMachine machine;

    public RecipeLogic(MetaMachine machine) {
        this.machine = machine;
    }

    public MetaMachine getMachine() {
        return machine;
    }
}
