// Stand-in for GregTech CEu's GTMachines: the GT machines this project names. GT's own machines are not registered
// by the stand-in host (but the LV assembler and the multiblock parts below), so their stacks are empty.
package com.gregtechceu.gtceu.common.data;

import java.util.Locale;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.SimpleTieredMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;
import com.gregtechceu.gtceu.common.data.machines.GTMachineUtils;
import com.gregtechceu.gtceu.common.machine.multiblock.part.EnergyHatchPartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.FluidHatchPartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.ItemBusPartMachine;

import net.minecraft.resources.ResourceLocation;

public final class GTMachines {
    public static final MachineDefinition[] HULL = new MachineDefinition[GTValues.TIER_COUNT];

    static {
        for (int tier = 0; tier < GTValues.TIER_COUNT; tier++) {
            HULL[tier] = new MachineDefinition(ResourceLocation.fromNamespaceAndPath("gtceu",
                    GTValues.VN[tier].toLowerCase(Locale.ROOT) + "_machine_hull"), MetaMachine::new);
        }
    }

    /** GT's own registrate: the host hooks it to the mod bus, as GT's mod does. */
    public static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");
    public static final MachineEntry<MachineDefinition> LV_ASSEMBLER = REGISTRATE.machine("lv_assembler", SimpleTieredMachine::new)
            .tier(GTValues.LV).recipeType(GTRecipeTypes.ASSEMBLER_RECIPES).langValue("Basic Assembler").register();
    // Multiblock parts: buses, an energy hatch and the maintenance hatch.
    public static final MachineEntry<MachineDefinition> LV_INPUT_BUS = REGISTRATE.machine("lv_input_bus",
            i -> new ItemBusPartMachine(i, GTValues.LV, IO.IN)).tier(GTValues.LV).abilities(PartAbility.IMPORT_ITEMS)
            .langValue("LV Input Bus").register();
    public static final MachineEntry<MachineDefinition> LV_OUTPUT_BUS = REGISTRATE.machine("lv_output_bus",
            i -> new ItemBusPartMachine(i, GTValues.LV, IO.OUT)).tier(GTValues.LV).abilities(PartAbility.EXPORT_ITEMS)
            .langValue("LV Output Bus").register();
    public static final MachineEntry<MachineDefinition> EV_ENERGY_INPUT_HATCH = REGISTRATE.machine("ev_energy_input_hatch",
            i -> new EnergyHatchPartMachine(i, GTValues.EV, IO.IN)).tier(GTValues.EV).abilities(PartAbility.INPUT_ENERGY)
            .langValue("EV Energy Hatch").register();
    /**
     * Built here as a plain MultiblockPartMachine rather than GT's maintenance hatch machine,
     * which tracks maintenance problems and has a tape slot.
     */
    public static final MachineEntry<MachineDefinition> MAINTENANCE_HATCH = REGISTRATE.machine("maintenance_hatch",
            MultiblockPartMachine::new).tier(GTValues.LV).abilities(PartAbility.MAINTENANCE)
            .langValue("Maintenance Hatch").register();

    // The multiblock parts the project's structures take, at IV as GT names them (gtceu:iv_input_hatch, ...).
    public static final MachineEntry<MachineDefinition>[] FLUID_IMPORT_HATCH = GTMachineUtils.registerTieredMachines(REGISTRATE,
            "input_hatch", (info, tier) -> new FluidHatchPartMachine(info, tier, IO.IN),
            (tier, b) -> b.abilities(PartAbility.IMPORT_FLUIDS).langValue("Input Hatch").register(), GTValues.IV);
    /**
     * Only IV is passed for these hatches and buses, so every other index of these arrays is null,
     * while GT's own arrays hold a part for each tier it makes.
     */
    public static final MachineEntry<MachineDefinition>[] ITEM_EXPORT_BUS = GTMachineUtils.registerTieredMachines(REGISTRATE,
            "output_bus", (info, tier) -> new ItemBusPartMachine(info, tier, IO.OUT),
            (tier, b) -> b.abilities(PartAbility.EXPORT_ITEMS).langValue("Output Bus").register(), GTValues.IV);
    public static final MachineEntry<MachineDefinition>[] ENERGY_OUTPUT_HATCH = GTMachineUtils.registerTieredMachines(REGISTRATE,
            "energy_output_hatch", (info, tier) -> new EnergyHatchPartMachine(info, tier, IO.OUT, 2),
            (tier, b) -> b.abilities(PartAbility.OUTPUT_ENERGY).langValue("Dynamo Hatch").register(), GTValues.IV);

    private GTMachines() {}
}
