package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;

/**
 * One discipline's puzzle, played as a series of rounds.
 */
public interface PanopticPuzzle {

    /** The discipline this puzzle belongs to. */
    String discipline();

    /** Build a round from the discipline's testimony. */
    Round generate(Testimony testimony, int hintLevel, long seed);

    /** Grade the team's answer against the round. */
    Verdict check(Round round, Answer answer);

    /** The solution to the round; by default a copy of the truth indices. */
    default int[] solution(Round round) {
        // The truth array is cloned so a caller changing the solution cannot alter the round's
        // truth.
        return round.truth().clone();
    }

    /**
     * Readable solution, one numbered line per slot naming the chosen choice, or {@code "?"} for
     * an index outside the choices.
     */
    default List<String> describeSolution(Round round, int[] solution) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < solution.length; i++) {
            // Lines are numbered from 1, and a negative or too-large index shows "?".
            int v = solution[i];
            lines.add((i + 1) + ". " + (v >= 0 && v < round.choices().size()
                    ? round.choices().get(v) : "?"));
        }
        return lines;
    }

    /** One round of the puzzle. */
    record Round(int index, String title, List<String> clues, List<String> choices, int slots,
                 int maxValue, int[] truth) {
    }

    /** A team's answer to one round: a choice index per slot. */
    record Answer(int[] values) {
    }

    /** The grading of an answer: whether it is correct, how close it came, and a message. */
    record Verdict(boolean correct, float closeness, String message) {
    }

    /** The cost of answering {@code answer} to this round; {@link PanopticOffering#NONE} by default. */
    default PanopticOffering offering(Round round, Answer answer) { return PanopticOffering.NONE; }

    /** A readable line of what answering this round costs; empty by default. */
    default String costHint(Round round) { return ""; }
}
