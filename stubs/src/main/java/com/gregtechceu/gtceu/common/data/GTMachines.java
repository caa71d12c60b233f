// Stand-in for GregTech CEu's GTMachines: the GT machines this project names. GT's own machines are not registered
// by the stand-in host (but the LV assembler), so their stacks are empty.
package com.gregtechceu.gtceu.common.data;

import java.util.Locale;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.SimpleTieredMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;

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

    private GTMachines() {}
}
