/*
 * Walks the in-game research editor through console lines on one shared host. It edits a node
 * through its text editor and pickers, saves, undoes, creates a chapter and a category, and loses
 * the editor below permission level 2. The ordered tests depend on each other: the open screen,
 * the saved trees and the operator level all carry over, and the last test lowers the level to 0.
 */
package net.miterix.conflux.client;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;
import net.miterix.conflux.common.research.Lines;
import standin.Host;

/** Authoring from /conflux_editor: the node editor with its text editor and pickers, undo, chapters and categories, the check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResearchAuthoringTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Lines.start(true);
    }

    /**
     * Reads the node back from the registry on each call, so asserts see the tree as last saved
     * rather than a reference taken earlier.
     */
    private static ResearchNode startNode() {
        return ResearchTreeRegistry.INSTANCE.getNode(PhoenixConflux.id("basics_start")).orElseThrow();
    }

    @Test
    @Order(1)
    void nodeEditorSavesWhatItsEditorAndPickersReturnAndUndoTakesItBack() {
        // Operator level 2 is set first, since below it the editor command does not exist, as the
        // last test checks.
        String out = console(host, "op 2", "/conflux_editor trees", "/conflux_editor", "tick step 1", "click 20 68",
                "click 263 118 right", "click 275 112");
        // The tree list shows basics with its three nodes before anything changes.
        assertTrue(out.contains("§ephoenixconflux:basics§7 Basics — 3 nodes"), out);
        assertTrue(out.contains("now NodeEditorScreen"), out);
        // The title typed in place; the lore through the text editor; a fluid icon; a flag unlock typed in the picker.
        out = console(host, "click 200 83", "key end", "type  II", "click 394 113", "screen", "click 100 60", "key end ctrl",
                "type  Read on.", "key enter ctrl", "click 375 185", "click 205 57", "click 94 82",
                "scroll 200 150 -10", "click 60 127", "click 222 37", "type stone_age", "key enter", "click 350 224");
        assertTrue(out.contains("now TextEditorScreen") && out.contains("now IconPickerScreen") && out.contains("now UnlockPickerScreen"), out);
        // The hex colour's insert button shows beside its field.
        assertTrue(out.contains("\"Insert\""), out);
        assertTrue(out.contains("Saved research tree phoenixconflux:basics"), out);
        // After saving, the registry holds the typed title suffix, the appended lore sentence, the
        // lava icon and the flag unlock typed into the picker.
        ResearchNode node = startNode();
        assertEquals("basics_start II", node.title);
        assertEquals("Where every path begins. Read on.", node.lore);
        assertEquals("fluid:minecraft:lava", node.icon);
        assertTrue(node.unlocks.contains(new ResearchUnlock("flag", "stone_age")));

        // One ctrl+z restores both the title and the water icon, so a single undo takes back the
        // whole saved edit.
        console(host, "key z ctrl");
        assertEquals("basics_start", startNode().title);
        assertEquals("fluid:minecraft:water", startNode().icon);
    }

    @Test
    @Order(2)
    void chaptersAreCheckedCreatedAndFiledUnderANewCategory() {
        // The check run from the chapter menu lists a warning about basics_rival.
        String out = console(host, "click 20 68 right", "click 40 103", "screen");
        assertTrue(out.contains("\"§e[warning] phoenixconflux:basics_rival: Costs nothing and\""), out);
        // Creating a chapter titled Smelting saves a new tree whose start node is smelting_start.
        out = console(host, "key escape", "click 20 68 right", "click 40 72", "click 200 83", "type Smelting", "click 350 224");
        assertTrue(out.contains("now NewChapterScreen") && out.contains("Saved research tree phoenixconflux:smelting"), out);
        assertTrue(ResearchTreeRegistry.INSTANCE.getNode(PhoenixConflux.id("smelting_start")).isPresent());
        // A new category named Extras is saved by rewriting the overview tree, whose group becomes
        // Extras.
        out = console(host, "click 20 68 right", "click 40 82", "type Extras", "key enter");
        assertTrue(out.contains("now PromptScreen") && out.contains("Saved research tree phoenixconflux:overview"), out);
        assertEquals("Extras", ResearchTreeRegistry.INSTANCE.getTree(PhoenixConflux.id("overview")).orElseThrow().group);
    }

    @Test
    @Order(3)
    void belowPermissionTwoThereIsNoEditor() {
        // At op 0 the context menu no longer offers a new chapter or node editing, and the command
        // itself is unknown.
        String out = console(host, "op 0", "click 20 68 right", "click 263 118 right", "screen");
        assertFalse(out.contains("+ New chapter") || out.contains("Edit…"), out);
        assertTrue(console(host, "key escape", "key escape", "/conflux_editor").contains("Unknown or incomplete command"));
    }
}
