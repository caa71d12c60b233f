/*
 * Builds and checks a tumbler lock puzzle. `generate` draws a sequence of data-type indices
 * weighted by affinity, with no type used more than twice and the least-ranked type never in the
 * first slot. `check` reports how many tumblers are in the right place ("set") and how many are
 * the right kind in the wrong place ("turning"). `offering` charges DATA_PER_TUMBLER of each type
 * for every tumbler of that type in the answer, whatever the verdict.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.miterix.conflux.ConfluxDataType;

/**
 * A tumbler lock. You choose a sequence; feedback says how many tumblers are
 * in the right place and how many are of a right kind but in the wrong place.
 */
public final class SealedAPuzzle implements PanopticPuzzle {

    static final long DATA_PER_TUMBLER = 500L;

    @Override
    public String discipline() {
        return "sealed_a";
    }

    @Override
    public Round generate(Testimony testimony, int round, long seed) {
        Random rng = new Random(seed * 0x13L + round * 32452843L);
        ConfluxDataType[] types = ConfluxDataType.values();
        // The length is 4 + (round + 1) / 2 with integer division, capped at 8: round 0 gives 4,
        // rounds 1–2 give 5, and round 7 onward gives 8.
        int length = Math.min(8, 4 + (round + 1) / 2);
        // Takes the last entry of the ranking, which is the lowest-affinity type; among ties it is
        // the one with the highest ordinal.
        ConfluxDataType least = testimony.ranking().get(types.length - 1);

        int total = 0;
        for (ConfluxDataType t : types) total += testimony.affinity()[t.ordinal()] + 1;

        int[] truth = new int[length];
        int[] counts = new int[types.length];
        for (int i = 0; i < length; i++) {
            int pick = -1;
            // Makes up to 40 weighted draws and accepts the first candidate that has been used
            // fewer than twice and is not the least-ranked type at position 0.
            for (int attempt = 0; attempt < 40 && pick < 0; attempt++) {
                int roll = rng.nextInt(total);
                int candidate = 0;
                for (ConfluxDataType t : types) {
                    roll -= testimony.affinity()[t.ordinal()] + 1;
                    if (roll < 0) {
                        candidate = t.ordinal();
                        break;
                    }
                }
                if (counts[candidate] < 2 && (i != 0 || candidate != least.ordinal())) {
                    pick = candidate;
                }
            }
            // If all 40 draws are rejected, falls back to the lowest-index type that still meets
            // both rules.
            if (pick < 0) {
                for (int t = 0; t < types.length; t++) {
                    if (counts[t] < 2 && (i != 0 || t != least.ordinal())) {
                        pick = t;
                        break;
                    }
                }
            }
            truth[i] = pick;
            counts[pick]++;
        }

        List<String> clues = new ArrayList<>();
        clues.add("A lock of " + length + " tumblers, each cut from one kind of data.");
        clues.add("No kind is used more than twice.");
        clues.add("It never opens on " + least.displayName + ".");
        clues.add("It tells you how many tumblers are set, and how many turn.");

        List<String> choices = new ArrayList<>();
        for (ConfluxDataType t : types) choices.add(t.displayName);
        return new Round(round, "The First Lock " + PhoenixPuzzle.roman(round + 1), clues, choices,
                length, 0, truth);
    }

    @Override
    public Verdict check(Round round, Answer answer) {
        int[] truth = round.truth();
        int[] v = answer.values();
        if (v.length != truth.length) {
            return new Verdict(false, 0f, "The lock has " + truth.length + " tumblers.");
        }

        int kinds = round.choices().size();
        int[] inTruth = new int[kinds];
        int[] inAnswer = new int[kinds];
        int set = 0;
        for (int i = 0; i < truth.length; i++) {
            // Rejects an out-of-range value before it is used as an index into the count arrays.
            if (v[i] < 0 || v[i] >= kinds) return new Verdict(false, 0f, "That is not a tumbler.");
            inTruth[truth[i]]++;
            inAnswer[v[i]]++;
            if (v[i] == truth[i]) set++;
        }
        int common = 0;
        // `common` counts kind matches regardless of position, and subtracting `set` leaves the
        // misplaced ones. For example, truth [0,1,1,2] and answer [1,0,1,3] give set 1, common 1 +
        // 2 = 3, and so turning 2.
        for (int t = 0; t < kinds; t++) common += Math.min(inTruth[t], inAnswer[t]);
        int turning = common - set;
        boolean correct = set == truth.length;
        return new Verdict(correct, (float) set / truth.length,
                correct ? "The lock gives." : set + " set, " + turning + " turning.");
    }

    @Override
    public PanopticOffering offering(Round round, Answer answer) {
        long[] data = new long[ConfluxDataType.values().length];
        // The charge depends only on the answer, so a wrong answer costs as much as a right one of
        // the same makeup.
        for (int v : answer.values()) {
            if (v >= 0 && v < data.length) data[v] += DATA_PER_TUMBLER;
        }
        return PanopticOffering.data(data);
    }

    @Override
    public String costHint(Round round) {
        return DATA_PER_TUMBLER + " data of a kind for every tumbler of it, "
                + "spent on every attempt, right or wrong. Pipe the data into the Conflux data input hatch.";
    }
}
