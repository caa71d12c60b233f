// Stand-in for GregTech CEu's TraceabilityPredicate: what a pattern cell accepts, as alternatives with count limits.
package com.gregtechceu.gtceu.api.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class TraceabilityPredicate {
    /** One alternative; the limits count its matches over the whole structure (-1: none). */
    public static final class Simple {
        final BiPredicate<Level, BlockPos> test;
        boolean controller;
        int minGlobal = -1, maxGlobal = -1;
        /** The blocks an auto-build may place for this alternative (none: it places nothing). */
        Block[] candidates = {};

        Simple(BiPredicate<Level, BlockPos> test) {
            this.test = test;
        }
    }

    final List<Simple> alternatives = new ArrayList<>();

    public TraceabilityPredicate(BiPredicate<Level, BlockPos> test) {
        alternatives.add(new Simple(test));
    }

    private TraceabilityPredicate(List<Simple> alternatives) {
        this.alternatives.addAll(alternatives);
    }

    public TraceabilityPredicate or(TraceabilityPredicate other) {
        TraceabilityPredicate out = new TraceabilityPredicate(alternatives);
        out.alternatives.addAll(other.alternatives);
        return out;
    }

    public TraceabilityPredicate setMinGlobalLimited(int min) {
        alternatives.forEach(s -> s.minGlobal = min);
        return this;
    }

    public TraceabilityPredicate setMaxGlobalLimited(int max) {
        alternatives.forEach(s -> s.maxGlobal = max);
        return this;
    }

    public TraceabilityPredicate setExactLimit(int count) {
        return setMinGlobalLimited(count).setMaxGlobalLimited(count);
    }

    boolean isController() {
        return alternatives.stream().anyMatch(s -> s.controller);
    }
}
