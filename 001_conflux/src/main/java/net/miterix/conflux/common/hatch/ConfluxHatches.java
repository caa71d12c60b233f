/*
 * Registers the Conflux data input and output hatches as tiered GT machines, each of which builds
 * a ConfluxDataHatchPartMachine with its direction fixed. init sets the creative tab on the shared
 * registrate and then calls register once per hatch, passing the direction, part ability, overlay
 * model and tooltip. DATA_INPUT and DATA_OUTPUT stay null until init has run, so nothing may read
 * them before that.
 */
package net.miterix.conflux.common.hatch;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.property.GTMachineModelProperties;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;
import com.gregtechceu.gtceu.common.data.machines.GTMachineUtils;

import net.minecraft.network.chat.Component;
import net.miterix.conflux.PhoenixConflux;

/**
 * The Conflux hatches (one GT machine per tier).
 * Two of them: the DATA Input and DATA Output hatches. They are registered through GT's
 * machine builder with explicit {@link PartAbility}s.
 */
public final class ConfluxHatches {

    private ConfluxHatches() {}

    /**
     * Only the tiers listed here are registered, so each hatch gets a single tiered machine.
     */
    private static final int[] TIER = { 5 };

    /**
     * Assigned by init; null before it runs.
     */
    public static MachineEntry<MachineDefinition>[] DATA_INPUT;
    public static MachineEntry<MachineDefinition>[] DATA_OUTPUT;

    public static void init() {
        var reg = PhoenixConflux.REGISTRATE;
        // Set before both register calls so that the hatch entries created after it are placed in
        // this tab.
        reg.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);

        DATA_INPUT = register("conflux_data_input_hatch", "Conflux Data Input Hatch", IO.IN,
                ConfluxPartAbility.CONFLUX_DATA_INPUT, "block/machine/part/conflux_data_input_hatch",
                "Takes Conflux data in from pipes and producers for the machine to use.");
        DATA_OUTPUT = register("conflux_data_output_hatch", "Conflux Data Output Hatch", IO.OUT,
                ConfluxPartAbility.CONFLUX_DATA_OUTPUT, "block/machine/part/conflux_data_output_hatch",
                "Holds what the machine makes and sends it into the pipes touching it.");
    }

    /** One tiered Conflux hatch (IO and part ability fixed). */
    private static MachineEntry<MachineDefinition>[] register(String id, String name, IO io,
                                                              PartAbility ability, String overlayModel,
                                                              String tooltip) {
        // The factory captures io, so every machine built from this entry keeps that direction.
        // The second tooltip line prints CAPACITY, giving "64000 of each".
        return GTMachineUtils.registerTieredMachines(PhoenixConflux.REGISTRATE, id,
                (holder, tier) -> new ConfluxDataHatchPartMachine(holder, tier, io),
                (tier, builder) -> builder
                        .langValue(name)
                        .abilities(ability) // a conflux DATA part GT sees as a multiblock part
                        .rotationState(RotationState.ALL)
                        .modelProperty(GTMachineModelProperties.IS_FORMED, false)
                        .tooltips(Component.literal(tooltip),
                                Component.literal("§7Holds all five kinds of Conflux data, " + ConfluxDataHatchPartMachine.CAPACITY + " of each.§r"))
                        .overlayTieredHullModel(PhoenixConflux.id(overlayModel))
                        .register(),
                TIER);
    }
}
