/*
 * Turns a Testimony's facts into a round of embers, checks a player's lighting order, and derives
 * the answer and its cost. generate shuffles the facts, takes as many as the round needs and pads
 * with decoys, then shows them in a second shuffled order. It records each shown ember's depth in
 * truth, indexed by display position. check, solution and describeSolution all read that truth
 * array through display indices, so the three must agree on that indexing. offering and costHint
 * price the round in lava per ember.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// Phoenix puzzle: the Testimony's facts become embers that the player lights in
// ascending order of research depth. Embers of equal depth may go in either
// order. The checker scores the fraction of adjacent pairs in the correct order.
public final class PhoenixPuzzle implements PanopticPuzzle {

    public static final int LAVA_PER_EMBER = 250;

    @Override
    public String discipline() {
        return "phoenix";
    }

    @Override
    public Round generate(Testimony testimony, int round, long seed) {
        // Mixing the round into the seed makes each round of one game differ, while the same seed
        // and round always rebuild the identical puzzle.
        Random rng = new Random(seed * 31L + round * 7919L);
        // For example, round 0 gives 3 embers, round 2 gives 5, and round 6 or later stays at 9.
        int count = Math.min(3 + round, 9); // ember count ramps with the round, capped at 9

        List<Testimony.Fact> pool = new ArrayList<>(testimony.facts());
        Collections.shuffle(pool, rng);

        // Ensure enough embers even if the testimony is thin (decoy filler).
        List<String> names = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i < pool.size()) {
                names.add(pool.get(i).title());
                depths.add(pool.get(i).depth());
            } else {
                names.add("An ember you never lit (" + (i + 1) + ")");
                // Decoy depths fall in 0..3, so decoys sort among real facts like any other ember.
                depths.add(rng.nextInt(4));
            }
        }

        // Present embers in a shuffled order so the answer isn't the given order.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < count; i++) order.add(i);
        Collections.shuffle(order, rng);

        List<String> choices = new ArrayList<>();
        // truth[i] is the depth of the ember shown at choices[i], so answers name display
        // positions, not fact positions.
        int[] truth = new int[count];
        for (int i = 0; i < count; i++) {
            choices.add(names.get(order.get(i)));
            truth[i] = depths.get(order.get(i));
        }

        List<String> clues = new ArrayList<>();
        clues.add("Light the embers in the order you earned them.");
        clues.add("The deeper the research, the later it burned.");
        if (round >= 3) clues.add("Embers of equal depth may burn in either order.");

        return new Round(round, "Ledger of Ash " + roman(round + 1), clues, choices, count, 0, truth);
    }

    @Override
    public Verdict check(Round round, Answer answer) {
        int n = round.slots();
        int[] v = answer.values();
        if (v.length != n) return new Verdict(false, 0f, "The ledger wants " + n + " embers.");
        boolean[] seen = new boolean[n];
        for (int x : v) {
            // Any out-of-range or repeated index is rejected, so a scored answer is always a
            // permutation of 0..n-1.
            if (x < 0 || x >= n || seen[x]) return new Verdict(false, 0f, "Each ember is lit exactly once.");
            seen[x] = true;
        }
        int good = 0;
        for (int i = 0; i + 1 < n; i++) {
            // Using <= lets equal depths pass either way. For example, depths 1,3,2 in answer
            // order give one good pair of two, so closeness is 0.5.
            if (round.truth()[v[i]] <= round.truth()[v[i + 1]]) good++;
        }
        boolean correct = good == n - 1;
        float closeness = n <= 1 ? 1f : (float) good / (n - 1);
        return new Verdict(correct, closeness, correct ? "The ledger balances." : "The ash disagrees.");
    }

    @Override
    public int[] solution(Round round) {
        Integer[] order = new Integer[round.truth().length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // The sort is stable on Integer objects, so embers of equal depth keep their display order
        // in the produced solution.
        Arrays.sort(order, (x, y) -> Integer.compare(round.truth()[x], round.truth()[y]));
        int[] out = new int[order.length];
        for (int i = 0; i < out.length; i++) out[i] = order[i];
        return out;
    }

    @Override
    public List<String> describeSolution(Round round, int[] solution) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < solution.length; i++) {
            lines.add((i + 1) + ". " + round.choices().get(solution[i]) + "  (depth " + round.truth()[solution[i]] + ")");
        }
        return lines;
    }

    @Override
    public PanopticOffering offering(Round round, Answer answer) {
        // The cost follows the answer's length, which after a passing check equals the slot count.
        return PanopticOffering.fluid("minecraft:lava", LAVA_PER_EMBER * answer.values().length);
    }

    @Override
    public String costHint(Round round) {
        return LAVA_PER_EMBER + " mB of lava for every ember you light (" + LAVA_PER_EMBER * round.slots() + " mB for this ledger). Feed it into a fluid hatch.";
    }

    /**
     * Index 0 maps to an empty string, and values above 9 or below 0 fall back to plain decimal
     * digits.
     */
    static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
        return n >= 0 && n < r.length ? r[n] : Integer.toString(n);
    }
}
