// Stand-in for GregTech CEu's PartAbility: a named ability a multiblock part offers.
package com.gregtechceu.gtceu.api.machine.multiblock;

/**
 * Only a name here; GTCEu's PartAbility also registers which part blocks offer it at each tier.
 */
public class PartAbility {
    public static final PartAbility IMPORT_ITEMS = new PartAbility("import_items");
    public static final PartAbility EXPORT_ITEMS = new PartAbility("export_items");
    public static final PartAbility IMPORT_FLUIDS = new PartAbility("import_fluids");
    public static final PartAbility INPUT_ENERGY = new PartAbility("input_energy");
    public static final PartAbility OUTPUT_ENERGY = new PartAbility("output_energy");
    public static final PartAbility MAINTENANCE = new PartAbility("maintenance");

    private final String name;

    public PartAbility(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
