package net.miterix.conflux.common.puzzle;

import java.util.List;

/**
 * A straight-line circuit: each node is a gate whose inputs are raw inputs or
 * the outputs of earlier gates, and the outputs name the signals to read.
 */
public record Circuit(int inputs, List<Circuit.Node> gates, int[] outputs) {

    public record Node(Gate gate, int a, int b) {}

    /**
     * Whether there are one to four inputs, at least one output, and every
     * gate and output refers only to signals available to it.
     */
    public boolean isValid() {
        // At most four inputs keeps the truth table at 16 entries or fewer.
        if (inputs < 1 || inputs > 4 || outputs.length == 0) {
            return false;
        }
        for (int i = 0; i < gates.size(); i++) {
            var n = gates.get(i);
            // Gate i sees the inputs and every gate before it, and nothing
            // after: the chain is built in one direction.
            int limit = inputs + i;
            if (n.a() < 0 || n.a() >= limit) return false;
            // b is checked only for two-input gates, so a NOT's b may hold any value.
            if (n.gate().inputs() == 2 && (n.b() < 0 || n.b() >= limit)) return false;
        }
        for (int out : outputs) {
            // An output may name a raw input as well as any gate.
            if (out < 0 || out >= inputs + gates.size()) return false;
        }
        return true;
    }

    /** Evaluates one input combination (bit i is input i) and returns the
     *  outputs as bits. */
    public int evaluate(int in) {
        var signal = new boolean[inputs + gates.size()];
        for (int i = 0; i < inputs; i++) signal[i] = (in >> i & 1) != 0;
        for (int i = 0; i < gates.size(); i++) {
            var n = gates.get(i);
            signal[inputs + i] = n.gate().apply(signal[n.a()],
                    n.gate().inputs() == 2 && signal[n.b()]);
        }
        int result = 0;
        for (int i = 0; i < outputs.length; i++) {
            // Output i becomes bit i of the result.
            if (signal[outputs[i]]) result |= 1 << i;
        }
        return result;
    }

    /** The full truth table, one output word per input combination. */
    public int[] truthTable() {
        // Three inputs give 8 rows, each indexed by its input combination.
        var table = new int[1 << inputs];
        for (int in = 0; in < table.length; in++) {
            table[in] = evaluate(in);
        }
        return table;
    }
}
