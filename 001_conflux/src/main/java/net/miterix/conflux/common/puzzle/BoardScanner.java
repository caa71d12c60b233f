package net.miterix.conflux.common.puzzle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the wiring on a board grid and says whether it is a circuit, listing
 * the problems found when it is not.
 */
public final class BoardScanner {

    public enum Cell {
        EMPTY, WIRE, IN_A, IN_B, IN_C, OUT,
        /** The cell left of a gate core that its inputs are read from. */
        GATE_IN,
        /** The cell right of a gate core that carries its output. */
        GATE_OUT,
        NOT, AND, OR, XOR;

        boolean isCore() {
            return this == NOT || this == AND || this == OR || this == XOR;
        }

        Gate gate() {
            return switch (this) {
                case NOT -> Gate.NOT;
                case AND -> Gate.AND;
                case OR -> Gate.OR;
                case XOR -> Gate.XOR;
                default -> null;
            };
        }

        int inputIndex() {
            return switch (this) {
                case IN_A -> 0;
                case IN_B -> 1;
                case IN_C -> 2;
                default -> -1;
            };
        }
    }

    public record Result(Circuit circuit, List<String> problems) {
        public boolean ok() {
            return circuit != null;
        }
    }

    /** Neighbour offsets, indexed by direction. */
    private static final int[][] N = {{-1,0},{0,-1},{1,0},{0,1}}; // n w s e
    private static final int NORTH = 0, WEST = 1, SOUTH = 2, EAST = 3;

    private final Cell[][] grid;
    private final int rows, cols, inputs;
    private final List<String> problems = new ArrayList<>();

    private BoardScanner(Cell[][] grid, int inputs) {
        this.grid = grid;
        this.rows = grid.length;
        // Rows are taken to share the first row's width; parse pads them so they do.
        this.cols = rows == 0 ? 0 : grid[0].length;
        this.inputs = inputs;
    }

    public static Result scan(Cell[][] grid, int inputs) {
        return new BoardScanner(grid, inputs).run();
    }

    private Cell at(int r, int c) {
        // Cells off the board read as EMPTY, so edge cells need no special case.
        return r < 0 || c < 0 || r >= rows || c >= cols ? Cell.EMPTY : grid[r][c];
    }

    private static String inSignal(int index) { return "in:" + index; }
    private static String gateSignal(int r, int c) { return "gate:" + r + "," + c; }

    /**
     * The signal a cell delivers to its neighbours, or {@code null} if it is
     * not a source. Input ports beyond the declared input count deliver nothing.
     */
    private String sourceAt(int r, int c) {
        var cell = at(r, c);
        int index = cell.inputIndex();
        if (index >= 0) {
            // With inputs=2, a C port delivers nothing.
            return index < inputs ? inSignal(index) : null;
        }
        // A gate's output cell carries the signal of the core to its left.
        if (cell == Cell.GATE_OUT) {
            // The signal is named by the core's position, the same key used in nodeOf and
            // gateReads.
            return gateSignal(r, c - 1);
        }
        return null;
    }

    /**
     * Input ports drive every side; a gate's output cell drives every side
     * but the one facing its core.
     */
    private boolean sourceFaces(int r, int c, int d) {
        var cell = at(r, c);
        if (cell.inputIndex() >= 0) return true;
        // It does not drive back west into its own core.
        if (cell == Cell.GATE_OUT) return d != WEST;
        return false;
    }

    private boolean readerFaces(int r, int c, int d) {
        var cell = at(r, c);
        // East of a GATE_IN is its core; neither it nor the output port reads from that side.
        if (cell == Cell.GATE_IN || cell == Cell.OUT) return d != EAST;
        return false;
    }

    private Result run() {
        // Group connected wire cells into nets.
        var net = new int[rows][cols];
        // -1 marks cells that are not wire.
        for (var r : net) Arrays.fill(r, -1);
        int nets = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (grid[r][c] == Cell.WIRE && net[r][c] < 0) {
                    flood(net, r, c, nets++);
                }
            }
        }

        // Collect the signals that drive each net.
        var drivers = new ArrayList<Set<String>>();
        for (int i = 0; i < nets; i++) drivers.add(new HashSet<>());
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                var signal = sourceAt(r, c);
                if (signal == null) continue;
                for (int d = 0; d < 4; d++) {
                    if (sourceFaces(r, c, d) && at(r + N[d][0], c + N[d][1]) == Cell.WIRE) {
                        // The neighbour is WIRE, so flood has already given it a net id.
                        drivers.get(net[r + N[d][0]][c + N[d][1]]).add(signal);
                    }
                }
            }
        }
        for (var d : drivers) {
            // A net with no driver is not reported here; readers simply get nothing from it.
            if (d.size() > 1) problems.add("Two outputs are wired into the same wire.");
        }

        // Every core needs an input cell to its left and an output cell to its right.
        var nodeOf = new HashMap<String, Circuit.Node>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                var cell = grid[r][c];
                if (!cell.isCore()) continue;
                // The input and output cells must sit in the same row, directly beside the core.
                if (at(r, c - 1) != Cell.GATE_IN || at(r, c + 1) != Cell.GATE_OUT) {
                    problems.add("A " + cell + " gate is missing its input or output cell.");
                    continue;
                }
                var reads = readers(r, c - 1, net, drivers);
                var gate = cell.gate();
                if (reads.isEmpty()) {
                    problems.add("A " + cell + " gate has nothing wired into it.");
                } else if (reads.size() > gate.inputs()) {
                    problems.add("A " + cell + " gate has more wires in than it takes.");
                } else {
                    // With a single signal read, it is used for both operands.
                    var a = reads.get(0);
                    // An AND reading only A computes A AND A.
                    var b = reads.size() > 1 ? reads.get(1) : a;
                    // Only the gate of this node is used below. Its operand indices are rebuilt
                    // once the order is known.
                    nodeOf.put(gateSignal(r, c), new Circuit.Node(gate, 0, 0));
                    gateReads.put(gateSignal(r, c), new String[]{a, b});
                }
            }
        }

        // The board reads one output: the first output port, row by row.
        int outRow = -1, outCol = -1;
        // Only the first output port in row-major order is read; any others are ignored.
        for (int r = 0; r < rows && outRow < 0; r++) {
            for (int c = 0; c < cols; c++) {
                if (grid[r][c] == Cell.OUT) {
                    outRow = r; outCol = c; break;
                }
            }
        }
        if (outRow < 0) problems.add("There is no output port on the board.");
        String outSignal = null;
        if (outRow >= 0) {
            var reads = readers(outRow, outCol, net, drivers);
            if (reads.isEmpty()) problems.add("Nothing is wired into the output port.");
            else if (reads.size() > 1) problems.add("More than one wire is going into the output port.");
            else outSignal = reads.get(0);
        }

        if (!problems.isEmpty() || outSignal == null) {
            return new Result(null, List.copyOf(problems));
        }

        // Walk the chain from the output, depth-first, and lay the gates
        // out so every gate reads only earlier signals.
        var order = new ArrayList<String>();
        var done = new HashSet<String>();
        var visiting = new HashSet<String>();
        // Only gates reachable from the output enter the circuit. Gates that feed nothing into it
        // are dropped.
        if (!visit(outSignal, order, done, visiting)) {
            problems.add("The gates are wired in a loop.");
            return new Result(null, List.copyOf(problems));
        }
        // The walk can record badly built gates while still returning true.
        if (!problems.isEmpty()) return new Result(null, List.copyOf(problems));

        var id = new HashMap<String, Integer>();
        // Inputs take ids 0..inputs−1 and gate i takes inputs+i, matching the rule in
        // Circuit.isValid.
        for (int i = 0; i < inputs; i++) id.put(inSignal(i), i);
        var nodes = new ArrayList<Circuit.Node>();
        for (var signal : order) {
            var proto = nodeOf.get(signal);
            var reads = gateReads.get(signal);
            id.put(signal, inputs + nodes.size());
            // The order places every read first, so both ids exist. For a NOT, both reads are the
            // same signal.
            nodes.add(new Circuit.Node(proto.gate(), id.get(reads[0]), id.get(reads[1])));
        }
        var circuit = new Circuit(inputs, nodes, new int[]{ id.get(outSignal) });
        // This also rejects boards whose input count is outside 1 to 4.
        return circuit.isValid()
                ? new Result(circuit, List.of())
                : new Result(null, List.of("The board does not make a valid circuit."));
    }

    private final Map<String, String[]> gateReads = new HashMap<>();

    /** Depth-first along the reads, so inputs come before use. Returns
     *  {@code false} when the gates form a loop. */
    private boolean visit(String signal, List<String> order, Set<String> done, Set<String> visiting) {
        if (signal.startsWith("in:") || done.contains(signal)) return true;
        // A core that failed its checks has no entry. The walk goes on so further problems are
        // collected.
        if (!gateReads.containsKey(signal)) {
            problems.add("A wire leads to a gate that is not built properly.");
            return true;
        }
        // The signal is already on the current path, so the wiring loops.
        if (!visiting.add(signal)) return false;
        for (var read : gateReads.get(signal)) {
            if (!visit(read, order, done, visiting)) return false;
        }
        visiting.remove(signal);
        done.add(signal);
        order.add(signal);
        return true;
    }

    /** Distinct signals read by a gate input cell or the output port from its
     *  north, west and south neighbours. */
    private List<String> readers(int r, int c, int[][] net, List<Set<String>> drivers) {
        var out = new ArrayList<String>();
        for (int d : new int[]{NORTH, WEST, SOUTH}) {
            int nr = r + N[d][0], nc = c + N[d][1];
            if (!readerFaces(r, c, d)) continue;
            String signal = null;
            var neighbour = at(nr, nc);
            if (neighbour == Cell.WIRE) {
                // A net with zero or several drivers yields nothing. Several drivers has already
                // been reported.
                var d_ = drivers.get(net[nr][nc]);
                if (d_.size() == 1) signal = d_.iterator().next();
            } else if (sourceAt(nr, nc) != null && sourceFaces(nr, nc, opposite(d))) {
                signal = sourceAt(nr, nc);
            }
            // The same signal reached from two sides counts once.
            if (signal != null && !out.contains(signal)) out.add(signal);
        }
        return out;
    }

    /**
     * North (0) pairs with south (2), west (1) with east (3).
     */
    private static int opposite(int d) { return (d + 2) % 4; }

    private void flood(int[][] net, int r0, int c0, int id) {
        var queue = new ArrayDeque<int[]>();
        queue.add(new int[]{r0, c0});
        net[r0][c0] = id;
        while (!queue.isEmpty()) {
            var cur = queue.poll();
            for (var d : N) {
                int r = cur[0] + d[0], c = cur[1] + d[1];
                if (r < 0 || c < 0 || r >= rows || c >= cols) continue;
                if (grid[r][c] == Cell.WIRE && net[r][c] < 0) {
                    net[r][c] = id;
                    queue.add(new int[]{r, c});
                }
            }
        }
    }

    /**
     * Builds a grid from text, one string per row, top row first:
     * {@code A}, {@code B}, {@code C} are inputs, {@code O} the output,
     * {@code [} and {@code ]} a gate's input and output cells, {@code -} wire,
     * and {@code ! & | ^} the NOT, AND, OR and XOR cores. Anything else is empty.
     */
    public static Cell[][] parse(String... lines) {
        int width = 0;
        // Shorter lines are padded with EMPTY up to the longest line.
        for (var line : lines) width = Math.max(width, line.length());
        var grid = new Cell[lines.length][];
        for (int r = 0; r < lines.length; r++) {
            grid[r] = new Cell[width];
            Arrays.fill(grid[r], Cell.EMPTY);
            for (int c = 0; c < lines[r].length(); c++) {
                grid[r][c] = switch (lines[r].charAt(c)) {
                    case 'A' -> Cell.IN_A;
                    case 'B' -> Cell.IN_B;
                    case 'C' -> Cell.IN_C;
                    case 'O' -> Cell.OUT;
                    case '[' -> Cell.GATE_IN;
                    case ']' -> Cell.GATE_OUT;
                    case '-' -> Cell.WIRE;
                    case '!' -> Cell.NOT;
                    case '&' -> Cell.AND;
                    case '|' -> Cell.OR;
                    case '^' -> Cell.XOR;
                    default -> Cell.EMPTY;
                };
            }
        }
        return grid;
    }
}
