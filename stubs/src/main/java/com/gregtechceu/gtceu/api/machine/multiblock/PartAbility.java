// Stand-in for GregTech CEu's PartAbility: a named ability a multiblock part offers.
package com.gregtechceu.gtceu.api.machine.multiblock;

public class PartAbility {
    private final String name;

    public PartAbility(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
