package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.miterix.conflux.ConfluxDataType;

/**
 * What answering a round costs: an amount of Conflux data per {@link ConfluxDataType} and a list
 * of fluid amounts.
 */
public record PanopticOffering(long[] data, List<FluidCost> fluids) {

    /** A fluid line of the cost: which fluid, how many millibuckets. */
    public record FluidCost(String fluidId, int millibuckets) {}

    /** No cost at all. */
    public static final PanopticOffering NONE = new PanopticOffering(new long[ConfluxDataType.values().length], List.of());

    /**
     * The array is kept as passed and indexed by ConfluxDataType ordinal, so it must hold at least
     * values().length entries for describe().
     */
    public static PanopticOffering data(long[] perType) {
        return new PanopticOffering(perType, List.of());
    }

    public static PanopticOffering fluid(String fluidId, int millibuckets) {
        // A non-positive amount adds no fluid line, leaving the offering free.
        return new PanopticOffering(new long[ConfluxDataType.values().length],
                millibuckets > 0 ? List.of(new FluidCost(fluidId, millibuckets)) : List.of());
    }

    /** A short readable list of the costs, or "nothing" when there are none. */
    public String describe() {
        List<String> parts = new ArrayList<>();
        for (ConfluxDataType t : ConfluxDataType.values()) {
            // Locale.ROOT groups digits with commas on every server, so 1500 prints as "1,500".
            if (data[t.ordinal()] > 0) parts.add(String.format(Locale.ROOT, "%,d %s", data[t.ordinal()], t.displayName));
        }
        for (FluidCost f : fluids) {
            // The namespace is dropped and underscores become spaces, so "minecraft:molten_iron"
            // at 250 reads "250 mB molten iron".
            String name = f.fluidId().contains(":") ? f.fluidId().substring(f.fluidId().indexOf(':') + 1) : f.fluidId();
            parts.add(String.format(Locale.ROOT, "%,d mB %s", f.millibuckets(), name.replace('_', ' ')));
        }
        return parts.isEmpty() ? "nothing" : String.join(", ", parts);
    }

    public boolean isFree() {
        if (!fluids.isEmpty()) return false;
        // Only positive amounts count, so zero or negative data still leaves the offering free.
        for (long d : data) if (d > 0) return false;
        return true;
    }
}
