/*
 * Holds one puzzle per discipline in a map that the static block fills with five built-in puzzles.
 * register keys each puzzle by its own discipline(), so a later puzzle with the same discipline
 * replaces the earlier one, and forDiscipline returns null for a null or unknown key.
 */
package net.miterix.conflux.common.panoptic;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The puzzle catalogue, keyed by discipline. */
public final class PanopticPuzzles {

    private PanopticPuzzles() {}

    private static final Map<String, PanopticPuzzle> BY_DISCIPLINE = new HashMap<>();

    static {
        register(new PhoenixPuzzle());
        register(new SculkPuzzle());
        register(new VoidPuzzle());
        register(new SealedAPuzzle());
        register(new SealedBPuzzle());
    }

    public static void register(PanopticPuzzle puzzle) {
        BY_DISCIPLINE.put(puzzle.discipline(), puzzle);
    }

    @Nullable
    public static PanopticPuzzle forDiscipline(@Nullable String discipline) {
        return discipline == null ? null : BY_DISCIPLINE.get(discipline);
    }
}
