package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTreeRegistry;

/**
 * What a team has put on record, turned into the raw material a puzzle is
 * built from: the facts they unlocked (ordered by depth, each with how
 * deep it is) and a read of its dispositions: how much weight on each
 * data type, summed over the costs of the unlocked nodes.
 */
public record Testimony(String discipline, long seed, List<Fact> facts, int[] affinity) {

    /**
     * The depth is the longest prerequisite chain below the node; a node with no known
     * prerequisites has depth 0.
     */
    public record Fact(ResourceLocation id, String title, int depth) {}

    /** How many facts are on record. */
    public int unlocked() {
        return facts.size();
    }

    /** Types from most-leaned-on to least. */
    public List<ConfluxDataType> ranking() {
        List<ConfluxDataType> types = new ArrayList<>(List.of(ConfluxDataType.values()));
        // Sorted by affinity, highest first, with ties going to the lower ordinal.
        types.sort(Comparator.<ConfluxDataType>comparingInt(t -> -affinity[t.ordinal()])
                .thenComparingInt(Enum::ordinal));
        return types;
    }

    public static Testimony of(UUID team, String discipline, Set<ResourceLocation> unlocked) {
        Map<ResourceLocation, Integer> depths = new HashMap<>();
        List<Fact> facts = new ArrayList<>();
        int[] affinity = new int[ConfluxDataType.values().length];
        for (ResourceLocation id : unlocked) {
            Optional<ResearchNode> node = ResearchTreeRegistry.INSTANCE.getNode(id);
            // Unknown ids and commitment nodes add neither a fact nor any affinity.
            if (node.isEmpty()) continue;
            ResearchNode n = node.get();
            if (n.isCommitmentNode) continue;
            facts.add(new Fact(id, n.title, depth(id, depths, 0)));
            for (Map.Entry<ConfluxDataType, Long> cost : n.cost.entrySet()) {
                // Each cost adds round(log10(v + 10)), at least 1, with v capped at 1,000,000. For
                // example, 0 adds 1, 90 adds 2, 300 adds 2 and the cap adds 6.
                long v = Math.min(cost.getValue(), 1_000_000L);
                affinity[cost.getKey().ordinal()] += (int) Math.max(1L, Math.round(Math.log10(v + 10L)));
            }
        }
        // Sorting removes any dependence on the set's iteration order, which the seeded puzzle
        // draws rely on.
        facts.sort(Comparator.comparingInt(Fact::depth).thenComparing(f -> f.id().toString()));
        // The fact count is mixed into the seed, so unlocking more research changes every puzzle
        // the team sees.
        long seed = team.getMostSignificantBits() ^ team.getLeastSignificantBits() ^ (facts.size() * 31L);
        return new Testimony(discipline, seed, List.copyOf(facts), affinity);
    }

    /**
     * The result is memoised per id. Past 64 nested calls the chain counts as 0, which stops a
     * prerequisite loop from recursing without end.
     */
    private static int depth(ResourceLocation id, Map<ResourceLocation, Integer> memo, int guard) {
        Integer known = memo.get(id);
        if (known != null) return known;
        if (guard > 64) return 0;
        Optional<ResearchNode> node = ResearchTreeRegistry.INSTANCE.getNode(id);
        int d = 0;
        if (node.isPresent()) {
            for (ResourceLocation pre : node.get().prerequisites) {
                d = Math.max(d, 1 + depth(pre, memo, guard + 1));
            }
        }
        memo.put(id, d);
        return d;
    }
}
