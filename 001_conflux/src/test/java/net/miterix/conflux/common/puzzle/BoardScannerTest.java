/*
 * Unit checks for the logic puzzle layer. Text boards are parsed and scanned into a Circuit, or
 * into the problems the scanner names. Circuits are checked for validity and their truth tables.
 * LogicPuzzle generation is checked for repeatability and for using every input. BoardGeometry is
 * checked as it is derived from port positions. No Host is started, so every call is plain.
 */
package net.miterix.conflux.common.puzzle;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BoardScannerTest {

    /** A into the gate from the west, B from the south, the gate's output into the port. */
    static final String[] XOR = {
            "A-[^]-O",
            "  -",
            "B--"};

    static List<String> problems(int inputs, String... board) {
        // Keeps only the scanner's problem list, so each check can look for a single message.
        return BoardScanner.scan(BoardScanner.parse(board), inputs).problems();
    }

    @Test
    void readsAGateBoardIntoACircuit() {
        BoardScanner.Result r = BoardScanner.scan(BoardScanner.parse(XOR), 2);
        assertTrue(r.ok(), r.problems()::toString);
        // The table is indexed by the input bits, so 0,1,1,0 is exclusive or.
        assertArrayEquals(new int[]{0, 1, 1, 0}, r.circuit().truthTable());
        assertTrue(new LogicPuzzle(2, 1, new int[]{0, 1, 1, 0}, 1).solvedBy(r.circuit()));
        // The same circuit fails against the AND table, so solvedBy compares the circuit's outputs
        // against the puzzle's table.
        assertFalse(new LogicPuzzle(2, 1, new int[]{0, 0, 0, 1}, 1).solvedBy(r.circuit()));

        // with one declared input the B port drives nothing, so the gate reads A twice: A xor A
        assertArrayEquals(new int[]{0, 0}, BoardScanner.scan(BoardScanner.parse(XOR), 1).circuit().truthTable());
    }

    @Test
    void namesWhatIsWrongWithABoard() {
        assertTrue(problems(1, "A-").contains("There is no output port on the board."));
        assertTrue(problems(2, "A-B", " O").contains("Two outputs are wired into the same wire."));
        assertTrue(problems(1, "A-&-O").contains("A AND gate is missing its input or output cell."));
        assertTrue(problems(2, XOR[0].replace('^', '!'), XOR[1], XOR[2])
                .contains("A NOT gate has more wires in than it takes."));
        assertTrue(problems(1, "A [&]-O").contains("A AND gate has nothing wired into it."));
        // The looped board reports that one problem and nothing else.
        assertEquals(List.of("The gates are wired in a loop."), problems(1,
                "-[!]-",
                "-----",
                "O"));
        assertEquals(List.of("Nothing is wired into the output port."), problems(1, "A  O"));
    }

    @Test
    void circuitValidityAndTruthTable() {
        // Nodes are numbered after the inputs: with inputs 0 and 1, the XOR node is 2 and the AND
        // node is 3. Both nodes are listed as outputs.
        var half = new Circuit(2, List.of(new Circuit.Node(Gate.XOR, 0, 1), new Circuit.Node(Gate.AND, 0, 1)),
                new int[]{2, 3});
        assertTrue(half.isValid());
        // sum is bit 0, carry bit 1
        assertArrayEquals(new int[]{0, 1, 1, 2}, half.truthTable());
        // a NOT's second operand is never read
        Circuit not = new Circuit(1, List.of(new Circuit.Node(Gate.NOT, 0, 99)), new int[]{1});
        assertTrue(not.isValid());
        assertArrayEquals(new int[]{1, 0}, not.truthTable());
        assertFalse(new Circuit(5, List.of(), new int[]{0}).isValid());
        assertFalse(new Circuit(2, List.of(), new int[]{}).isValid());
        // This node reads index 2, its own number, rather than an input or an earlier node.
        assertFalse(new Circuit(2, List.of(new Circuit.Node(Gate.OR, 0, 2)), new int[]{2}).isValid());
        // Output 3 points past the last index, which is 2.
        assertFalse(new Circuit(2, List.of(new Circuit.Node(Gate.OR, 0, 1)), new int[]{3}).isValid());
        // An output may come straight from an input, with no gates at all.
        assertTrue(new Circuit(2, List.of(), new int[]{1}).isValid());
    }

    @Test
    void generatedPuzzlesAreReproducibleAndUseEveryInput() {
        for (long seed = 0; seed < 40; seed++) {
            for (int difficulty : new int[]{0, 2, 9}) {
                LogicPuzzle p = LogicPuzzle.generate(seed, difficulty);
                assertArrayEquals(p.table(), LogicPuzzle.generate(seed, difficulty).table());
                // Difficulties 0 and 1 give two inputs, and any higher difficulty gives three.
                assertEquals(difficulty < 2 ? 2 : 3, p.inputs());
                // par is the generating circuit's gate count: 3, 4 or 5 by clamped difficulty
                assertEquals(Math.min(3, Math.max(1, difficulty)) + 2, p.par());
                assertEquals(1 << p.inputs(), p.table().length);
                for (int in = 0; in < p.inputs(); in++) {
                    boolean matters = false;
                    for (int row = 0; row < p.table().length; row++) {
                        // row ^ (1 << in) flips just that input's bit. Any row whose output
                        // differs from its flipped row shows that the input matters.
                        matters |= p.table()[row] != p.table()[row ^ (1 << in)];
                    }
                    assertTrue(matters, "input " + in + " ignored, seed " + seed);
                }
            }
        }
        // solvedBy returns false for a null circuit rather than throwing.
        assertFalse(LogicPuzzle.generate(1, 1).solvedBy(null));
    }

    @Test
    void boardGeometryFromPorts() {
        BlockPos o = new BlockPos(0, 0, 0);
        BoardGeometry g = BoardGeometry.fromPorts(o, new BlockPos(0, 2, 0),
                new BlockPos(8, 2, 0));
        assertNotNull(g);
        assertEquals(o, g.at(1, 0));
        assertEquals(new BlockPos(8, 2, 0), g.at(3, 8));
        assertEquals(new BlockPos(0, -1, 0), g.start());
        // off the grid, parallel steps, diagonal steps
        assertNull(BoardGeometry.fromPorts(o, new BlockPos(0, 3, 0), new BlockPos(8, 3, 0)));
        assertNull(BoardGeometry.fromPorts(o, new BlockPos(0, 2, 0), new BlockPos(0, 10, 0)));
        assertNull(BoardGeometry.fromPorts(o, new BlockPos(0, 2, 2), new BlockPos(8, 2, 2)));
    }
}
