/*
 * Decides whether a cinema page's condition holds on this client. test splits the string on spaces
 * and applies a leading "!" to each part, while single checks one bare token against the cached
 * discipline info and flags. Every part must hold, so one failure ends the test.
 */
package net.miterix.conflux.client.cinema;

import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.common.research.DisciplineInfo;

/**
 * The condition tokens of cinema pages ({@code no_discipline}, {@code has_discipline},
 * {@code committed}, {@code flag:}, {@code discipline:}), separated by spaces and all
 * required; a leading {@code !} negates a token. Tested against this client's synced
 * research state only.
 */
public final class CinemaConditions {

    private CinemaConditions() {
    }

    /**
     * True when {@code condition} (null/blank counts as unconditioned)
     * holds here and right now.
     */
    public static boolean test(String condition) {
        if (condition == null || condition.isBlank())
            return true;
        // The string is trimmed first so the split yields no empty leading part, and " +" absorbs
        // runs of spaces.
        for (String part : condition.trim().split(" +")) {
            boolean negate = part.startsWith("!");
            String token = negate ? part.substring(1) : part;
            // Fails when the token's result equals the negate flag. "!committed" fails while
            // committed is true, and a bare "!" passes because the empty token never holds.
            if (single(token) == negate)
                return false;
        }
        return true;
    }

    /** One token without negation; unknown tokens never hold. */
    private static boolean single(String token) {
        DisciplineInfo info = ClientResearchCache.getDisciplineInfo();
        if (token.equals("no_discipline"))
            return !info.hasDiscipline();
        if (token.equals("has_discipline"))
            return info.hasDiscipline();
        if (token.equals("committed"))
            return info.committed();
        if (token.startsWith("discipline:"))
            return info.disciplineId() != null
                    && info.disciplineId().equalsIgnoreCase(token.substring("discipline:".length()));
        if (token.startsWith("flag:"))
            return ClientResearchCache.flags.contains(token.substring("flag:".length()));
        return false;
    }
}
