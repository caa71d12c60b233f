// Stand-in for GregTech CEu's GTMachines: the GT machines this project names. GT's own machines are not registered
// by the stand-in host, so their stacks are empty.
package com.gregtechceu.gtceu.common.data;

import java.util.Locale;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;

import net.minecraft.resources.ResourceLocation;

public final class GTMachines {
    public static final MachineDefinition[] HULL = new MachineDefinition[GTValues.TIER_COUNT];

    static {
        for (int tier = 0; tier < GTValues.TIER_COUNT; tier++) {
            HULL[tier] = new MachineDefinition(ResourceLocation.fromNamespaceAndPath("gtceu",
                    GTValues.VN[tier].toLowerCase(Locale.ROOT) + "_machine_hull"), MetaMachine::new);
        }
    }

    private GTMachines() {}
}
