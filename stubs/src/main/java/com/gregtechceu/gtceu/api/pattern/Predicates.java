// Stand-in for GregTech CEu's Predicates: the pattern cell predicates.
package com.gregtechceu.gtceu.api.pattern;

import java.util.Collections;
import java.util.List;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;

import net.minecraft.world.level.block.Block;

public final class Predicates {
    private Predicates() {}

    /** Marks the cell where the controller itself stands. */
    public static TraceabilityPredicate controller(TraceabilityPredicate predicate) {
        predicate.alternatives.forEach(s -> s.controller = true);
        return predicate;
    }

    public static TraceabilityPredicate blocks(Block... blocks) {
        List<Block> list = List.of(blocks);
        TraceabilityPredicate predicate = new TraceabilityPredicate((level, pos) -> list.contains(level.getBlockState(pos).getBlock()));
        predicate.alternatives.get(0).candidates = blocks;
        return predicate;
    }

    /** A multiblock part whose definition has any of the abilities. */
    public static TraceabilityPredicate abilities(PartAbility... abilities) {
        List<PartAbility> list = List.of(abilities);
        // Gives no candidates, so auto-build leaves ability cells unfilled; GTCEu builds this
        // predicate from the part blocks registered for the abilities.
        return new TraceabilityPredicate((level, pos) -> MetaMachine.getMachine(level, pos) instanceof MultiblockPartMachine part
                && part.getDefinition() instanceof MachineDefinition def && !Collections.disjoint(def.abilities, list));
    }

    public static TraceabilityPredicate air() {
        return new TraceabilityPredicate((level, pos) -> level.getBlockState(pos).isAir());
    }

    public static TraceabilityPredicate any() {
        return new TraceabilityPredicate((level, pos) -> true);
    }
}
