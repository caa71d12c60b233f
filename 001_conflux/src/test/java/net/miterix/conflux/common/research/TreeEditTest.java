/*
 * Runs three ordered tests on one client Host with a terminal, against the temporary config folder
 * that Lines.start creates. The first test checks that export writes each tree file only once, and
 * that reload replays the files added to the edits folder and their .deleted markers. The second
 * saves and deletes trees through the terminal editor and shows that the results survive a reload.
 * The third checks that an edit packet is refused without operator permission. All three share the
 * edits folder and the registry state left by the tests before them.
 */
package net.miterix.conflux.common.research;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.miterix.conflux.network.C2SEditResearchTreePacket;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** Trees load from the data packs and config edits; export and reload; the terminal's editor saves and deletes trees. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeEditTest {

    static Host host;
    static Path edits;

    @BeforeAll
    static void start() {
        host = Lines.start(true);
        // The phoenixconflux folder under the config root, where exports, added tree files and
        // .deleted markers all live.
        edits = ResearchTreeEditStore.configRoot().resolve("phoenixconflux");
        Lines.run(host, "tp 0 65 2", "place 0 64 0 phoenixconflux:conflux_terminal");
    }

    @Test
    @Order(1)
    void exportWritesEachTreeOnceAndReloadReplaysTheEdits() throws Exception {
        // The first export writes all 6 trees and the second writes none, so trees that already
        // have a file are not written again.
        assertTrue(Lines.run(host, "conflux research export").contains("Wrote 6 research tree(s)"));
        assertTrue(Lines.run(host, "conflux research export").contains("Wrote 0 research tree(s)"));
        // A new tree file and a sealed_b.deleted marker are added before reload: the extra tree
        // appears, sealed_b disappears, and the count stays at 6 + 1 − 1 = 6.
        Files.writeString(edits.resolve("extra.json"), "{\"title\":\"Extra\",\"nodes\":[{\"id\":\"phoenixconflux:extra_start\"}]}");
        Files.writeString(edits.resolve("sealed_b.deleted"), "");
        Lines.run(host, "conflux research reload");
        assertTrue(ResearchTreeRegistry.INSTANCE.getNode(PhoenixConflux.id("extra_start")).isPresent());
        assertTrue(ResearchTreeRegistry.INSTANCE.getTree(PhoenixConflux.id("sealed_b")).isEmpty());
        assertEquals(6, ResearchTreeRegistry.INSTANCE.getAllTrees().size());
    }

    @Test
    @Order(2)
    void editorSavesAndDeletesTreesThatSurviveAReload() throws Exception {
        // Basics: Duplicate from its start node's menu; then the void chapter: Delete chapter, Yes.
        String out = Lines.run(host, "op 2", "use 0 64 0", "click 20 68", "click 263 118 right", "click 275 122",
                "click 20 169 right", "click 40 230", "click 100 140");
        assertTrue(out.contains("Saved research tree phoenixconflux:basics"), out);
        assertTrue(out.contains("Deleted research tree phoenixconflux:void"), out);
        // The saved basics.json holds basics_4, the id given to the duplicated node.
        assertTrue(Files.readString(edits.resolve("basics.json")).contains("basics_4"));
        assertTrue(Files.exists(edits.resolve("void.deleted")));
        Lines.run(host, "conflux research reload");
        assertTrue(ResearchTreeRegistry.INSTANCE.getNode(PhoenixConflux.id("basics_4")).isPresent());
        assertTrue(ResearchTreeRegistry.INSTANCE.getTree(PhoenixConflux.id("void")).isEmpty());
    }

    @Test
    @Order(3)
    void editsAreRefusedBelowPermissionTwo() {
        // Level 0 is below the required 2, so the packet that names the phoenix tree with an empty
        // string is refused, and the tree is kept.
        Lines.run(host, "op 0");
        String out = PhoenixConfluxStartTest.capture(() -> PacketDistributor.sendToServer(new C2SEditResearchTreePacket(PhoenixConflux.id("phoenix"), "")));
        assertTrue(out.contains("NOT saved: editing research needs operator permission"), out);
        assertTrue(ResearchTreeRegistry.INSTANCE.getTree(PhoenixConflux.id("phoenix")).isPresent());
    }
}
