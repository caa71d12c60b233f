/*
 * Builds and checks an echo-recall puzzle. `generate` draws a sequence of data-type indices
 * weighted by the team's affinity, masks part of it in the echo clue, and stores the full sequence
 * as the round's truth. `check` scores an answer by how many positions match. `offering` charges
 * DATA_PER_PULSE of each type for every time that type appears in the answer. Because the random
 * source is seeded only from `seed` and `round`, the same inputs always produce the same round.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.miterix.conflux.ConfluxDataType;

/**
 * Echo recall: a sequence of data-type pulses, weighted by the team's
 * affinity. The echo clue shows each pulse with a chance that shrinks
 * every round; hidden pulses are shown as "?".
 */
public final class SculkPuzzle implements PanopticPuzzle {

    /** Data of a type charged for every pulse of it in the answer. */
    public static final long DATA_PER_PULSE = 250L;

    @Override
    public String discipline() {
        return "sculk";
    }

    @Override
    public Round generate(Testimony testimony, int round, long seed) {
        // Mixes the round into the seed so each round draws its own stream; for example, seed 1
        // and round 2 give 17 + 209458 = 209475.
        Random rng = new Random(seed * 0x11L + round * 104729L);
        // The sequence is 3 + round pulses long, capped at 9: round 0 gives 3, and round 6 onward
        // gives 9.
        int length = Math.min(3 + round, 9);
        ConfluxDataType[] types = ConfluxDataType.values();

        int total = 0;
        // Each type weighs its affinity plus 1, so a type with zero affinity can still be drawn;
        // `total` is the sum that `weightedPick` rolls against.
        for (ConfluxDataType t : types) total += testimony.affinity()[t.ordinal()] + 1;

        int[] truth = new int[length];
        for (int i = 0; i < length; i++) {
            int pick = 0;
            // Redraws up to 8 times to avoid three equal pulses in a row. When a draw would make a
            // triple, it is first bumped to the next type, so even after the last attempt the kept
            // value differs from the previous pulse (given more than one type). This is what keeps
            // the round-2 clue true.
            for (int attempt = 0; attempt < 8; attempt++) {
                pick = weightedPick(testimony, total, rng);
                if (!(i >= 2 && truth[i - 1] == pick && truth[i - 2] == pick)) break;
                pick = (pick + 1) % types.length;
            }
            truth[i] = pick;
        }

        // The chance of showing each pulse falls by 0.11 per round: 0.75 at round 0, 0.42 at round
        // 3, 0.09 at round 6, and 0 from round 7, when every pulse shows as "?".
        double kept = Math.max(0.0, 0.75 - 0.11 * round);
        StringBuilder echo = new StringBuilder("Echo:");
        for (int i = 0; i < length; i++) {
            boolean shown = rng.nextDouble() < kept;
            echo.append(i == 0 ? " " : " - ").append(shown ? types[truth[i]].displayName : "?");
        }

        List<String> clues = new ArrayList<>();
        clues.add(echo.toString());
        // `ranking().get(0)` is the type with the highest affinity, with ties going to the lowest
        // ordinal.
        clues.add("What you leaned on most is what the echo remembers best: "
                + testimony.ranking().get(0).displayName + ".");
        if (round >= 2) clues.add("It never repeats a pulse more than twice in a row.");

        List<String> choices = new ArrayList<>();
        for (ConfluxDataType t : types) choices.add(t.displayName);

        // Slots equal the sequence length and maxValue is 0. The title numbers rounds from I,
        // since round 0 maps to `roman(1)`.
        return new Round(round, "Echo Recall " + PhoenixPuzzle.roman(round + 1),
                clues, choices, length, 0, truth);
    }

    @Override
    public PanopticOffering offering(Round round, Answer answer) {
        long[] data = new long[ConfluxDataType.values().length];
        for (int v : answer.values()) {
            // Out-of-range values are skipped rather than charged; for example, answer [0, 0, 2]
            // costs 500 of type 0 and 250 of type 2.
            if (v >= 0 && v < data.length) data[v] += DATA_PER_PULSE;
        }
        return PanopticOffering.data(data);
    }

    @Override
    public String costHint(Round round) {
        return DATA_PER_PULSE + " data of a type for every pulse of it. "
                + "Pipe the data into the Conflux data input hatch.";
    }

    /**
     * Subtracts each type's weight from the roll until the roll drops below zero. For example,
     * with weights 3 and 1, rolls 0–2 pick type 0 and roll 3 picks type 1. The trailing `return 0`
     * is reached only if `total` exceeds the summed weights.
     */
    private static int weightedPick(Testimony testimony, int total, Random rng) {
        int roll = rng.nextInt(total);
        for (ConfluxDataType t : ConfluxDataType.values()) {
            roll -= testimony.affinity()[t.ordinal()] + 1;
            if (roll < 0) return t.ordinal();
        }
        return 0;
    }

    @Override
    public Verdict check(Round round, Answer answer) {
        int[] truth = round.truth();
        int[] v = answer.values();
        if (v.length != truth.length) {
            return new Verdict(false, 0f, "The echo is " + truth.length + " pulses long.");
        }
        int hit = 0;
        for (int i = 0; i < truth.length; i++) if (v[i] == truth[i]) hit++;
        boolean correct = hit == truth.length;
        // Closeness is the fraction of matching positions; for example, 4 of 5 gives 0.8.
        return new Verdict(correct, (float) hit / truth.length,
                correct ? "The echo settles." : "The echo comes back wrong.");
    }
}
