package net.miterix.conflux.common.puzzle;

/**
 * The gates a puzzle board can contain.
 */
public enum Gate {
    /**
     * Circuit.isValid and BoardScanner both rely on these input counts.
     */
    NOT(1),
    AND(2),
    OR(2),
    XOR(2);

    private final int inputs;

    Gate(int inputs) {
        this.inputs = inputs;
    }

    public int inputs() {
        return inputs;
    }

    /**
     * Applies the gate. The second operand is ignored for unary gates.
     */
    public boolean apply(boolean a, boolean b) {
        // The switch lists every constant and has no default, so a new gate will not compile until
        // it is handled here.
        return switch (this) {
            case NOT -> !a;
            case AND -> a && b;
            case OR -> a || b;
            case XOR -> a ^ b;
        };
    }
}
