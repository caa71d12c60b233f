package net.miterix.conflux.common.hatch;

import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;

/**
 * The {@link PartAbility}s the Conflux hatches register under.
 */
public final class ConfluxPartAbility {

    private ConfluxPartAbility() {}

    // Conflux data hatches: inputs and outputs.
    public static final PartAbility CONFLUX_DATA_INPUT = new PartAbility("input_conflux_data");
    /**
     * Input and output carry separate abilities, so a multiblock can tell the two hatch kinds
     * apart.
     */
    public static final PartAbility CONFLUX_DATA_OUTPUT = new PartAbility("output_conflux_data");
}
