/*
 * Builds and scores a ledger round in which the player must recover one hidden non-negative amount
 * per data type. generate draws the amounts from the testimony's affinities and a seeded random
 * source. It then writes a tree of pairwise clues plus the grand total, and stores the amounts as
 * the round's truth. check measures an answer against that truth, describeSolution lists it per
 * choice, and offering turns an answer into a data cost of DATA_PER_UNIT per unit.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.miterix.conflux.ConfluxDataType;

/**
 * A ledger puzzle: the amount held in each data type's reserve must be worked
 * out from comparisons, pair sums and the total.
 *
 * <p>
 * A quantity on this plane costs a quantity in the machine. Each unit of a
 * reserve is forty data drawn from the input hatch.</p>
 */
public final class VoidPuzzle implements PanopticPuzzle {

    /**
     * Each unit answered costs this much data of that type; offering multiplies by it and costHint
     * quotes it.
     */
    public static final long DATA_PER_UNIT = 40L;

    @Override
    public String discipline() {
        return "void";
    }

    @Override
    public String costHint(Round round) {
        return DATA_PER_UNIT + " data of a type for every unit in its reserve."
                + " The reserves are drawn from the Conflux data input hatch.";
    }

    @Override
    public Round generate(Testimony testimony, int index, long seed) {
        // The seed mixes in the round index, so the same seed and index reproduce the same round
        // while different rounds of one seed draw different numbers.
        Random rng = new Random(seed * 13L + index * 15485863L);
        ConfluxDataType[] t = ConfluxDataType.values();
        int n = t.length;
        // Amounts grow with the round: round 0 uses scale 4, round 2 uses scale 8.
        int scale = 4 + index * 2;
        int[] truth = new int[n];
        int sum = 0;
        for (int i = 0; i < n; i++) {
            // With scale 4 and affinity 2 the base is 3*4/3 = 4 and the random part adds 0 to 4,
            // giving 4 to 8; the max keeps an affinity below -1 from producing a negative amount.
            truth[i] = Math.max(0, (testimony.affinity()[i] + 1) * scale / 3 + rng.nextInt(scale + 1));
            sum += truth[i];
        }
        // Some equalities leave the clue web with no single answer; keeping the
        // derived relation's gauge sum non-zero leaves exactly the one.
        List<String> clues = new ArrayList<>();
        // Each type after the first is tied to a random earlier one, so the clues form a tree, and
        // gauge records whether a type moves with (+1) or against (-1) the first type. Every
        // amount is then the first amount times its gauge plus a constant. The total clue pins the
        // first amount only when the gauges do not cancel: with gauges 1, 1, -1 the total fixes
        // it, but with 1, -1 it does not.
        for (int attempt = 0; attempt < 24; attempt++) {
            clues.clear();
            int[] gauge = new int[n];
            gauge[0] = 1;
            // Sum clues appear only from round 2 on. The last four attempts use comparisons alone,
            // which keep every gauge at 1, so the total equals the type count and the loop ends.
            boolean allowSums = index >= 2 && attempt < 20;
            for (int i = 1; i < n; i++) {
                int j = rng.nextInt(i);
                if (allowSums && rng.nextBoolean()) {
                    gauge[i] = -gauge[j];
                    clues.add(t[i].displayName + " and " + t[j].displayName + " together make "
                            + (truth[i] + truth[j]) + ".");
                } else {
                    gauge[i] = gauge[j];
                    clues.add(compare(t[i], truth[i], t[j], truth[j]));
                }
            }
            int total = 0;
            for (int g : gauge) {
                total += g;
            }
            if (total != 0) {
                break;
            }
        }
        // The total clue is added after the loop, so it closes whichever clue set the last attempt
        // kept.
        clues.add("Between them the reserves hold " + sum + ".");
        List<String> options = new ArrayList<>();
        for (ConfluxDataType type : t) {
            options.add(type.displayName);
        }
        // The choices are the types' display names in enum order, so choice i matches truth[i].
        return new Round(index, "Null Ledger " + PhoenixPuzzle.roman(index + 1), clues, options, n, sum, truth);
    }

    /**
     * Names the larger side first and gives the positive gap, so no clue shows a negative number.
     */
    private static String compare(ConfluxDataType a, int va, ConfluxDataType b, int vb) {
        if (va == vb) {
            return a.displayName + " equals " + b.displayName + ".";
        }
        return va > vb
                ? a.displayName + " exceeds " + b.displayName + " by " + (va - vb) + "."
                : b.displayName + " exceeds " + a.displayName + " by " + (vb - va) + ".";
    }

    @Override
    public List<String> describeSolution(Round round, int[] truth) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < truth.length; i++) {
            lines.add(round.choices().get(i) + ": " + truth[i]);
        }
        return lines;
    }

    @Override
    public PanopticOffering offering(Round round, Answer answer) {
        long[] data = new long[ConfluxDataType.values().length];
        int[] v = answer.values();
        for (int i = 0; i < data.length && i < v.length; i++) {
            // Negative answers cost nothing, and an answer of 3 costs 120 data. Entries beyond the
            // shorter of the two arrays are ignored.
            data[i] = Math.max(0, v[i]) * DATA_PER_UNIT;
        }
        return PanopticOffering.data(data);
    }

    @Override
    public Verdict check(Round round, Answer answer) {
        int[] truth = round.truth();
        int[] v = answer.values();
        if (v.length != truth.length) {
            return new Verdict(false, 0f, "Five reserves, five amounts.");
        }
        int off = 0;
        int sum = 0;
        for (int i = 0; i < truth.length; i++) {
            off += Math.abs(v[i] - truth[i]);
            sum += truth[i];
        }
        // Only an exact match on every type solves the round. Otherwise a total miss of 6 against
        // a true sum of 30 scores 1 - 6/60 = 0.9, floored at 0. An all-zero ledger scores either 1
        // or 0.
        boolean solved = off == 0;
        // Closeness falls off with the total distance from the true amounts.
        float closeness = sum <= 0 ? solved ? 1f : 0f : Math.max(0f, 1f - off / (2f * sum));
        return new Verdict(solved, closeness, solved ? "The ledger closes." : "The reserves do not agree.");
    }
}
