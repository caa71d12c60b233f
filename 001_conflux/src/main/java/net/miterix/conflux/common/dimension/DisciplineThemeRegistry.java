/*
 * Looks discipline ids up in a fixed table of themes, answering null for null or unknown ids.
 */
package net.miterix.conflux.common.dimension;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The themes of the five disciplines, by discipline id. */
public final class DisciplineThemeRegistry {

    /**
     * Map.of makes this table immutable. A discipline without an entry is shown to players by its
     * raw id.
     */
    private static final Map<String, DisciplineTheme> THEMES = Map.of(
            "phoenix", new DisciplineTheme("Phoenix"),
            "sculk", new DisciplineTheme("Sculk"),
            "void", new DisciplineTheme("Void"),
            "sealed_a", new DisciplineTheme("Sealed A"),
            "sealed_b", new DisciplineTheme("Sealed B"));

    private DisciplineThemeRegistry() {}

    /** Null for an id that is not a discipline; callers then show the raw id. */
    @Nullable
    public static DisciplineTheme getTheme(@Nullable String id) {
        // Map.of rejects a null key, so null is answered here.
        return id == null ? null : THEMES.get(id);
    }
}
