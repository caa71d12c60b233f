package net.miterix.conflux.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.common.research.ResearchNode;

/**
 * Client-side provider registry: other mods append extra node-screen text
 * without conflux knowing anything about them.
 */
@OnlyIn(Dist.CLIENT)
public final class ConfluxNodeNotes {

    private ConfluxNodeNotes() {}

    /**
     * Copy-on-write: a provider registered while notesFor is iterating does not disturb the loop,
     * which sees a snapshot.
     */
    private static final List<Function<ResearchNode, List<String>>> PROVIDERS =
            new CopyOnWriteArrayList<>();

    /** Register a provider returning extra display lines for a node, in order. */
    public static void register(Function<ResearchNode, List<String>> provider) {
        PROVIDERS.add(provider);
    }

    /** All provider lines for a node, concatenated in registration order. */
    public static List<String> notesFor(ResearchNode node) {
        List<String> out = new ArrayList<>();
        for (Function<ResearchNode, List<String>> provider : PROVIDERS) {
            // Every provider must return a non-null list, empty when it has nothing to add, or
            // addAll throws.
            out.addAll(provider.apply(node));
        }
        return out;
    }
}
