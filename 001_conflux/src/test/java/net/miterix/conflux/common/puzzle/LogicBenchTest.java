/*
 * Builds a Logic Bench multiblock from console place lines, then checks its puzzle HUD through
 * three boards and the bus and hatch contents once it is solved. The structure is sent as one
 * console call. The bench screen is then read through hud(), which lets the bench scan for 20
 * ticks, opens it, switches to its notes view and prints the screen. Each board is laid out from
 * BOARD, using BLOCKS to turn each character into a block id. The steps must run in order, because
 * every HUD check reads the blocks, items and energy that the lines before it left behind.
 */
package net.miterix.conflux.common.puzzle;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The Logic Bench built from place lines: it forms, its HUD shows the puzzle, and a board is checked and paid. */
class LogicBenchTest {

    /** A into the AND gate from the west, B from the south, the gate's output into the port (x = 3 + column, z = 2 + row). */
    static final String[] BOARD = {"", "A-[&]---", "  -    -", "B--    -O"};
    /**
     * Each character of BOARD maps to a block id without its namespace; a space places nothing,
     * and a character missing here would place "phoenixconflux:null".
     */
    static final Map<Character, String> BLOCKS = Map.of('A', "logic_input_a", 'B', "logic_input_b", 'O', "logic_output",
            '-', "logic_wire", '[', "logic_gate_in", ']', "logic_gate_out", '&', "logic_and");

    @Test
    void buildFormSolveAndGetPaid() {
        Host host = Host.start(true);
        List<String> lines = new ArrayList<>(List.of("tp 0.5 65 4.5 minecraft:overworld", "tick step 1", "key escape"));
        // A hollow 3x3x3 of steel casing behind the controller; buses, energy and maintenance in its front face.
        Map<String, String> parts = Map.of("0 64 0", "phoenixconflux:logic_bench", "-1 64 0", "gtceu:lv_input_bus",
                "1 64 0", "gtceu:lv_output_bus", "-1 65 0", "gtceu:ev_energy_input_hatch", "1 65 0", "gtceu:maintenance_hatch");
        // The loop covers 27 positions of the 3x3x3 cube but skips the centre, 0 65 -1, so 26
        // blocks are placed; positions named in parts take those machines and all others take
        // casing.
        for (int x = -1; x <= 1; x++) for (int y = 64; y <= 66; y++) for (int z = -2; z <= 0; z++) {
            String at = x + " " + y + " " + z;
            if (!at.equals("0 65 -1")) lines.add("place " + at + " " + parts.getOrDefault(at, "gtceu:steel_machine_casing"));
        }
        // The input bus gets a data stick and a book; once the puzzle is solved the book is gone
        // and the stick has moved to the output bus carrying a research id.
        lines.add("data merge block -1 64 0 {inventory:[{Slot:0,id:\"gtceu:data_stick\",count:1},{Slot:1,id:\"minecraft:book\",count:1}]}");
        console(host, lines.toArray(String[]::new));
        String hud = hud(host);
        assertTrue(hud.contains("\"PUZZLE\"") && hud.contains("The ports are not where they belong."), hud);
        // The HUD lists the truth-table rows the circuit must meet; "1 0 | 1" and "0 0 | 0" are
        // two of those rows.
        assertTrue(hud.contains("\"1 0 | 1\"") && hud.contains("\"0 0 | 0\""), hud);

        // The board with an AND gate, then without the wire into the output, then with an OR gate, as it should be.
        List<String> board = new ArrayList<>();
        // Row 0 of BOARD is empty, so it places nothing. For example, '&' at row 1, column 3 lands
        // at 6 64 3, the block swapped later, and 'O' at row 3, column 8 lands at 11 64 5.
        for (int r = 0; r < BOARD.length; r++) for (int c = 0; c < BOARD[r].length(); c++) {
            if (BOARD[r].charAt(c) != ' ') board.add("place " + (3 + c) + " 64 " + (2 + r) + " phoenixconflux:" + BLOCKS.get(BOARD[r].charAt(c)));
        }
        console(host, board.toArray(String[]::new));
        // AND and OR give different results on the two rows where only one input is high, so the
        // AND board matches 2 of the 4 rows.
        assertHud(host, "The circuit is built, but 2 of 4 rows are right.");
        // 10 64 5 is row 3, column 7, the '-' right beside the output port, so removing it leaves
        // the port unwired.
        console(host, "break 10 64 5");
        assertHud(host, "Nothing is wired into the output port.");
        // The AND gate at 6 64 3 is swapped for an OR, and the wire at 10 64 5 is put back, which
        // solves the board.
        console(host, "break 6 64 3", "place 6 64 3 phoenixconflux:logic_or", "place 10 64 5 phoenixconflux:logic_wire");
        assertHud(host, "Solved. Waiting for power.");
        // Once the hatch holds 200000 EU, the solved bench can write its research; 36160 remains
        // afterwards, so 163840 EU was drawn.
        console(host, "data merge block -1 65 0 {energy:200000L}");
        assertHud(host, "Solved. Research written.");
        String out = console(host, "data get block 1 64 0", "data get block -1 64 0", "data get block -1 65 0");
        assertTrue(out.contains("{inventory:[{Slot:0,id:\"gtceu:data_stick\",count:1,research_id:\"1x_minecraft_book\"}]}"), out);
        // An empty input bus shows that the book was consumed and the stick was moved rather than
        // copied.
        assertTrue(out.contains("{inventory:[]}") && out.contains("{energy:36160L}"), out);
    }

    /**
     * Reads the HUD once more after the next scan and fails with the whole screen text if the
     * status is missing.
     */
    static void assertHud(Host host, String status) {
        String hud = hud(host);
        assertTrue(hud.contains(status), hud);
    }

    /** The bench's notes after its next scan. */
    static String hud(Host host) {
        // The 20 ticks give the bench time to scan again. The click at 190 27 switches the open
        // screen to its notes before they are printed. The closing escape leaves no screen open
        // for the next console call.
        return console(host, "tick step 20", "use 0 64 0", "click 190 27", "screen", "key escape");
    }
}
