/*
 * Builds a vigil puzzle from the team's own unlocked research. Each beat names a fact, and the
 * answer for that beat is the fact's depth tier: 0 silent, 1 soft, 2 loud. `generate` shuffles the
 * facts and takes as many as the round needs, padding with placeholder beats that carry random
 * tiers. `check` counts matching beats. `offering` charges Energetic per beat and Computational
 * per step of loudness. `describeSolution` turns a tier array back into readable lines.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.miterix.conflux.ConfluxDataType;

/**
 * A sealed path that asks the seeker to answer with the seeker's own
 * research, one beat at a time. The spectrum is blunt: silent, soft, loud. A
 * wrong vigil says only how many beats rang true.
 */
public final class SealedBPuzzle implements PanopticPuzzle {

    static final long ENERGETIC_PER_BEAT = 100L;
    static final long COMPUTATIONAL_PER_STEP = 120L;

    @Override
    public String discipline() {
        return "sealed_b";
    }

    /**
     * Maps depth to tier: 0 or below gives 0, depths 1–2 give 1, and depth 3 or more gives 2.
     */
    public static int tier(int depth) {
        return depth <= 0 ? 0 : (depth <= 2 ? 1 : 2);
    }

    @Override
    public Round generate(Testimony testimony, int round, long seed) {
        Random rng = new Random(seed * 0x17L + round * 49979687L);
        // Uses 4 + round beats, capped at 10.
        int count = Math.min(10, 4 + round);
        List<Testimony.Fact> pool = new ArrayList<>(testimony.facts());
        // Shuffling with the seeded random source means the same seed and round always pick the
        // same facts in the same order.
        Collections.shuffle(pool, rng);

        List<String> names = new ArrayList<>();
        int[] truth = new int[count];
        for (int i = 0; i < count; i++) {
            if (i < pool.size()) {
                names.add(pool.get(i).title());
                truth[i] = tier(pool.get(i).depth());
            } else {
                names.add("A beat you never rang (" + (i + 1) + ")");
                truth[i] = tier(rng.nextInt(5));
            }
        }

        List<String> clues = new ArrayList<>();
        clues.add("Each beat is a piece of your own research. Say how loud it rings.");
        clues.add("Silent: you began here. Soft: one or two steps in. Loud: three steps or more.");
        clues.add("A wrong answer says only how many beats rang true.");
        // The beat names double as the choices list, and maxValue 2 sets the top tier.
        return new Round(round, "The Vigil " + PhoenixPuzzle.roman(round + 1), clues, names,
                count, 2, truth);
    }

    @Override
    public List<String> describeSolution(Round round, int[] solution) {
        String[] levels = {"silent", "soft", "loud"};
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < solution.length; i++) {
            // Pairs `solution[i]` with `choices[i]` and clamps the tier to 0–2, so `solution` must
            // not be longer than the choices list.
            lines.add(round.choices().get(i) + ": " + levels[Math.max(0, Math.min(2, solution[i]))]);
        }
        return lines;
    }

    @Override
    public Verdict check(Round round, Answer answer) {
        int[] truth = round.truth();
        int[] v = answer.values();
        if (v.length != truth.length) {
            return new Verdict(false, 0f, "The vigil is " + truth.length + " beats.");
        }
        int true_ = 0;
        for (int i = 0; i < truth.length; i++) {
            // Rejects any tier outside 0–2 before counting, returning zero closeness.
            if (v[i] < 0 || v[i] > 2) return new Verdict(false, 0f, "A beat is silent, soft or loud.");
            if (v[i] == truth[i]) true_++;
        }
        boolean correct = true_ == truth.length;
        return new Verdict(correct, (float) true_ / truth.length,
                correct ? "The vigil holds." : true_ + " of " + truth.length + " beats rang true.");
    }

    @Override
    public PanopticOffering offering(Round round, Answer answer) {
        long[] data = new long[ConfluxDataType.values().length];
        int[] v = answer.values();
        // For example, answer [0, 2, 1] costs 3 × 100 = 300 Energetic and (0 + 2 + 1) × 120 = 360
        // Computational.
        data[ConfluxDataType.ENERGETIC.ordinal()] = ENERGETIC_PER_BEAT * v.length;
        long steps = 0;
        // Clamps each value to 0–2 so an out-of-range answer cannot lower or inflate the
        // Computational charge.
        for (int x : v) steps += Math.max(0, Math.min(2, x));
        data[ConfluxDataType.COMPUTATIONAL.ordinal()] = COMPUTATIONAL_PER_STEP * steps;
        return PanopticOffering.data(data);
    }

    @Override
    public String costHint(Round round) {
        return ENERGETIC_PER_BEAT + " Energetic for every beat, and "
                + COMPUTATIONAL_PER_STEP + " Computational for every step of loudness. Pipe it into the Conflux data input hatch.";
    }
}
