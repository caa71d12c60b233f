/*
 * Keeps bakers in a static insertion-ordered map keyed by id. Every access is synchronized, so
 * registration and command lookups may come from different threads.
 */
package net.miterix.conflux.tools.capture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The bakeable sprites {@link ExportSpritesCommand} can export, by id, in registration order. */
public final class SpriteCaptureRegistry {
    private SpriteCaptureRegistry() {}

    private static final Map<String, CaptureBakeable> BAKERS = new LinkedHashMap<>();

    /** A later baker with the same id replaces the earlier one. */
    public static synchronized void register(CaptureBakeable baker) {
        BAKERS.put(baker.id(), baker);
    }

    @Nullable
    public static synchronized CaptureBakeable get(String id) {
        return BAKERS.get(id);
    }

    public static synchronized List<CaptureBakeable> all() {
        // Hands out an unmodifiable copy, so bakers registered later do not change a list the
        // command is already iterating.
        return List.copyOf(BAKERS.values());
    }
}
