// Stand-in for GregTech CEu's GTMachineUtils: registers one machine per tier, named <tier>_<name>.
package com.gregtechceu.gtceu.common.data.machines;

import java.util.Locale;
import java.util.function.BiFunction;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.api.registry.registrate.MachineBuilder;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;

public final class GTMachineUtils {
    private GTMachineUtils() {}

    /** The entries, indexed by tier; tiers not asked for stay null. */
    @SuppressWarnings("unchecked")
    public static MachineEntry<MachineDefinition>[] registerTieredMachines(GTRegistrate registrate, String name,
            BiFunction<BlockEntityCreationInfo, Integer, MetaMachine> factory,
            BiFunction<Integer, MachineBuilder<MachineDefinition, ?>, MachineEntry<MachineDefinition>> builder,
            int... tiers) {
        MachineEntry<MachineDefinition>[] entries = new MachineEntry[GTValues.TIER_COUNT];
        for (int tier : tiers) {
            String id = GTValues.VN[tier].toLowerCase(Locale.ROOT) + "_" + name;
            entries[tier] = builder.apply(tier, registrate.machine(id, info -> factory.apply(info, tier)).tier(tier));
        }
        return entries;
    }
}
