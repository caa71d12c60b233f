/*
 * Drives the research screens through the console of one Host that is started once for the whole
 * class, and checks the lines the screen dumps print. The tests run in @Order and build on each
 * other. The terminal placed at 2 64 0 by the card test is reopened later, the cinema screen at 0
 * 64 0 picks Sculk, the next test abandons that path, and the theme test picks another. The
 * positions passed to click, scroll and drag are in the same coordinates the dumps print, so a
 * layout change moves both.
 */
package net.miterix.conflux.client;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.Minecraft;
import net.miterix.conflux.api.ConfluxNodeNotes;
import net.miterix.conflux.common.research.Lines;
import net.talmetro.wiki.theme.PhoenixTheme;
import standin.Host;

/** The terminal's sidebar and canvas, a node card's content, pins, the discipline picker, abandoning and the theme. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResearchScreensTest {

    /**
     * Static so that every ordered test talks to the same game and inherits the state the earlier
     * tests left.
     */
    static Host host;
    static final Path PINS = Path.of("config", "phoenixconflux_conflux_pins.json");

    @BeforeAll
    static void start() throws Exception {
        // Removed before the host starts, so the pin test begins with no saved pins and reads back
        // only what it wrote itself.
        Files.deleteIfExists(PINS);
        host = Lines.start(true);
    }

    @Test
    @Order(1)
    void terminalListsCategoriesAndPansAndZoomsTheCanvas() {
        // The dump lists each drawn element as its kind, then x,y, then quoted content, and the
        // assertions match those strings exactly, formatting codes included.
        String out = console(host, "suite phoenixconflux", "screen");
        assertTrue(out.contains("now ResearchTerminalScreen"), out);
        assertTrue(out.contains("\"§7▾ §8BASICS\"") && out.contains("\"§7▾ §8DISCIPLINE\"") && out.contains("\"§8No discipline chosen\""), out);
        assertTrue(out.contains("text 235,135 \"basics_start\""), out);
        // The canvas draws a node's fluid icon as its card does.
        assertTrue(out.contains("image 255,110 \"minecraft:block/water_still\""), out);
        // A category header folds its chapters away.
        assertFalse(console(host, "click 20 57", "screen").contains("text 9,68 \"Basics\""));
        // Folding and unfolding puts the sidebar back as it was before the row at 20 68 is
        // clicked, which is the same row the card test clicks before it uses the canvas.
        console(host, "click 20 57", "click 20 68");
        // The wheel zooms around the cursor; a drag on empty canvas pans.
        assertTrue(console(host, "scroll 263 118 1", "screen").contains("text 231,137 \"basics_start\""));
        // The label follows the -20,10 drag exactly, from 231,137 to 211,147, so panning does not
        // rescale.
        assertTrue(console(host, "drag 380 60 -20 10", "screen").contains("text 211,147 \"basics_start\""));
        // Escape closes the terminal so that the next test starts with no screen open.
        console(host, "key escape");
    }

    @Test
    @Order(2)
    void nodeCardShowsLoreIconCostPrerequisitesYieldAndNotes() {
        // The provider answers only for basics_assembly and returns an empty list for every other
        // node. It is never removed, so it stays registered for the rest of the class.
        ConfluxNodeNotes.register(node -> node.id.getPath().equals("basics_assembly") ? List.of("Noted by another mod") : List.of());
        // The terminal placed here is the one the later tests reopen at 2 64 0.
        console(host, "tp 0 65 3", "place 2 64 0 phoenixconflux:conflux_terminal", "use 2 64 0", "click 20 68");
        // The first test found basics_start's icon drawn at 263,118, so this click opens that
        // node's card.
        String out = console(host, "click 263 118", "screen");
        assertTrue(out.contains("image 100,61 \"minecraft:block/water_still\""), out);
        assertTrue(out.contains("\"Where\"") && out.contains("\"begins.\""), out);
        assertTrue(out.contains("item 100,121 \"2 minecraft:stone\""), out);
        // Escape closes only the card and leaves the terminal open for the node at 307 118. The
        // notes line shows that this node is basics_assembly.
        out = console(host, "key escape", "click 307 118", "screen");
        assertTrue(out.contains("\"§7Requires\"") && out.contains("\"§8◦ basics_start\""), out);
        assertTrue(out.contains("\"§c0 / 100\""), out);
        assertTrue(out.contains("\"1 minecraft:mossy_cobblestone\""), out);
        assertTrue(out.contains("\"§b⚡ Assembler machines run 50% faster\""), out);
        assertTrue(out.contains("Noted by another mod"), out);
        console(host, "key escape");
    }

    @Test
    @Order(3)
    void pinningANodeWritesThePinsFileAndShowsOnReopening() throws Exception {
        // Clicking 285,61 on the open card toggles the pin, and the new state is written to PINS
        // at once.
        console(host, "click 263 118", "click 285 61");
        // Whitespace is stripped so the file's layout does not matter. The content is a JSON array
        // of namespaced node ids.
        assertEquals("[\"phoenixconflux:basics_start\"]", Files.readString(PINS).replaceAll("\\s", ""));
        // Two escapes close the card and then the terminal. Opening the terminal again shows that
        // pins are read back and listed under a PINNED sidebar section.
        String out = console(host, "key escape", "key escape", "use 2 64 0", "screen");
        assertTrue(out.contains("\"§8PINNED\"") && out.contains("text 16,68 \"basics_start\""), out);
        // Toggling the same node a second time unpins it, which leaves an empty array and the pins
        // as they started.
        console(host, "click 263 118", "click 285 61", "key escape", "key escape");
        assertEquals("[]", Files.readString(PINS).replaceAll("\\s", ""));
    }

    @Test
    @Order(4)
    void pickerRowsChooseAPathAndDoNotOpenOnceOneIsChosen() {
        // Ctrl-use edits the cinema screen. The typed line adds a Choose button bound to the
        // open_discipline_picker action, and enter commits it.
        console(host, "tp 0 65 3", "place 0 64 0 phoenixconflux:cinema_screen", "use 0 64 0 ctrl",
                "type @button Choose|open_discipline_picker", "key enter");
        // A plain use now fires that action and opens the picker with its five rows.
        String out = console(host, "use 0 64 0", "screen");
        assertTrue(out.contains("\"Phoenix\"") && out.contains("\"Sculk\"") && out.contains("\"Sealed A\"")
                && out.contains("\"Sealed B\"") && out.contains("\"Void\""), out);
        // Rows are 33 apart. The first row, Phoenix, is clicked at y 55 in DisciplineRealmTest, so
        // y 88 is the second row, Sculk.
        assertTrue(console(host, "click 100 88").contains("Path chosen: §rSculk"));
        assertEquals("sculk", ClientResearchCache.getDisciplineInfo().disciplineId());
        // Choosing a path moves the player into that realm, so the player is sent back to the
        // overworld to reach the screen again.
        out = console(host, "tp 0 65 3 minecraft:overworld", "use 0 64 0");
        assertTrue(out.contains("You already follow §rSculk"), out);
        // Once a path is chosen the button only prints a message, and no screen is open
        // afterwards.
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    @Order(5)
    void abandonShowsItsCostAndLeavesThePath() {
        // A scroll of 0 at 32,193 changes nothing on screen but puts the pointer on the abandon
        // button, so its hover text appears in the dump.
        String out = console(host, "use 2 64 0", "scroll 32 193 0", "screen");
        assertTrue(out.contains("\"§cAbandon Sculk\""), out);
        // Nothing has been researched on this path yet, so leaving it is free.
        assertTrue(out.contains("\"§aFree: you have not researched anything yet. Once you do, leaving costs data.\""), out);
        // One click alone does not leave the path. The message appears only after the second click
        // on the same spot.
        assertTrue(console(host, "click 32 193", "click 32 193").contains("You left §rSculk"));
        assertFalse(console(host, "screen").contains("\"Abandon\""));
        console(host, "key escape");
    }

    @Test
    @Order(6)
    void themeMirrorsTheWikiPaletteAndTheAccentFollowsTheDiscipline() {
        // The path was abandoned in the previous test, so a refresh falls back to the base accent.
        ConfluxTheme.refresh();
        assertEquals(ConfluxTheme.BASE_ACCENT, ConfluxTheme.accent());
        // At 33 per row, y 188 lands in the fifth row, Void. The teleport afterwards brings the
        // player back from the realm that choosing entered.
        console(host, "tp 0 65 3 minecraft:overworld", "use 0 64 0", "click 100 188", "tp 0 65 3 minecraft:overworld");
        assertEquals(0xFF9B6BFF, ConfluxTheme.accent());
        // Another wiki palette, picked in the wiki's theme editor: every colour follows it, the accent too.
        PhoenixTheme.addPalette("PAPER", new PhoenixTheme(0xFFEEE8D5, 0xFFFDF6E3, 0xFFE0D8C0, 0xFF93A1A1, 0xFF268BD2,
                0xFF073642, 0xFF586E75, 0xFF93A1A1, 0xFF859900, 0xFFB58900));
        // Reopening the terminal after setActive is what applies the new palette.
        PhoenixTheme.setActive("phoenixconflux", "PAPER");
        console(host, "use 2 64 0", "screen");
        // BG comes from the first constructor value, the accent from the fifth and TEXT from the
        // sixth. The palette's accent takes the place of the discipline's accent.
        assertEquals(0xFFEEE8D5, ConfluxTheme.BG);
        assertEquals(0xFF073642, ConfluxTheme.TEXT);
        assertEquals(0xFF268BD2, ConfluxTheme.accent());
        // DARK is set again so that later code sees the palette that was active before.
        PhoenixTheme.setActive("phoenixconflux", "DARK");
    }
}
