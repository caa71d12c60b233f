package net.miterix.conflux.common.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A generated "research task": a truth table the player has to build out of physical blocks
 * on the logic bench multiblock.
 *
 * <p>The puzzle is generated from a seed and its table is taken from a random circuit, so it
 * is always solvable. {@link #solvedBy} checks behaviour directly rather than structure, so
 * any wiring that produces the same truth table also completes it.
 */
public record LogicPuzzle(int inputs, int outputs, int[] table, int par) {

    /** How many random circuits are tried before falling back. */
    private static final int MAX_TRIES = 400;

    /** True when {@code circuit}, read off the placed board, matches the target table. */
    public boolean solvedBy(Circuit circuit) {
        // Unlike the bench's row count, an invalid circuit fails here even if its rows would
        // match.
        if (circuit == null || !circuit.isValid()) return false;
        if (circuit.inputs() != inputs || circuit.outputs().length != outputs) return false;
        for (int in = 0; in < table.length; in++) {
            if (circuit.evaluate(in) != table[in]) return false;
        }
        return true;
    }

    /**
     * Generate a puzzle of the given difficulty, reproducibly from {@code seed}. Higher
     * difficulty means more gates.
     */
    public static LogicPuzzle generate(long seed, int difficulty) {
        // Difficulty is clamped to 1..3. Level 1 has 2 inputs and levels 2 and 3 have 3. Gate
        // count runs from 3 to 5.
        int level = Math.max(1, Math.min(3, difficulty));
        int inputs = level == 1 ? 2 : 3;
        int gates = 2 + level;

        // The same seed and level always replay the same random sequence, so generation is
        // reproducible.
        Random random = new Random(seed * 0x9E3779B97F4A7C15L + level);
        for (int attempt = 0; attempt < MAX_TRIES; attempt++) {
            Circuit candidate = randomCircuit(random, inputs, gates);
            if (!isInteresting(candidate)) continue;
            return new LogicPuzzle(inputs, 1, candidate.truthTable(), gates);
        }
        // No usable circuit found: fall back to a parity puzzle.
        return fallback(inputs);
    }

    /** Cascade-shaped circuit: each gate may read the inputs and any earlier gate. */
    private static Circuit randomCircuit(Random random, int inputs, int gates) {
        List<Circuit.Node> nodes = new ArrayList<>();
        Gate[] kinds = Gate.values();

        for (int g = 0; g < gates; g++) {
            int available = inputs + g;
            Gate gate = kinds[random.nextInt(kinds.length)];
            // Bias the first operand to the newest signals so the circuit actually deepens.
            int a = available - 1 - random.nextInt(Math.min(available, 3));
            int b = random.nextInt(available);
            if (b == a && gate.inputs() == 2) {
                // Two-input gates never read the same signal twice. The operand wraps to 0 past
                // the last signal.
                b = (b + 1) % available;
            }
            nodes.add(new Circuit.Node(gate, a, b));
        }

        // The output is always the last gate.
        return new Circuit(inputs, nodes, new int[] {inputs + gates - 1});
    }

    private static boolean isInteresting(Circuit circuit) {
        int[] table = circuit.truthTable();
        boolean anyOne = false;
        boolean anyZero = false;
        for (int bit : table) {
            if ((bit & 1) != 0) {
                anyOne = true;
            } else {
                anyZero = true;
            }
        }
        // A constant table is rejected, since it needs no inputs at all.
        if (!anyOne || !anyZero) return false;

        // Reject circuits that ignore an input.
        for (int in = 0; in < circuit.inputs(); in++) {
            boolean matters = false;
            for (int row = 0; row < table.length; row++) {
                // Flipping bit in pairs each row with the row that differs only in that input.
                if ((table[row] & 1) != (table[row ^ (1 << in)] & 1)) {
                    matters = true;
                    break;
                }
            }
            if (!matters) return false;
        }
        return true;
    }

    private static LogicPuzzle fallback(int inputs) {
        int[] table = new int[1 << inputs];
        for (int in = 0; in < table.length; in++) {
            // Example: with 3 inputs, row 5 has two set bits and so outputs 0. Parity depends on
            // every input and has both values, so it meets the same rules as a random puzzle.
            table[in] = Integer.bitCount(in) & 1; // parity
        }
        return new LogicPuzzle(inputs, 1, table, inputs - 1);
    }
}
