/*
 * Unit tests with no Host. The first checks that ResearchCategories splits category paths and lays
 * items out as ordered headers and rows, with collapsed headers hiding their items. The second
 * checks that ResearchTreeValidator reports every error before any warning, using small node lists
 * built by node(). check() turns each issue into a short string, so whole result lists can be
 * compared at once.
 */
package net.miterix.conflux.common.research;

import java.util.List;
import java.util.Set;

import net.miterix.conflux.common.research.ResearchCategories.Item;
import net.miterix.conflux.common.research.ResearchTreeValidator.Issue;
import net.miterix.conflux.common.research.ResearchTreeValidator.Node;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ResearchTreeTest {

    @Test
    void layoutOrdersGroupsItemsAndCollapsedHeaders() {
        // Segments are trimmed and split on '/', the empty piece between "//" is dropped, and a
        // null path falls back to "Research".
        assertEquals(List.of("A", "B"), ResearchCategories.segments(" A //B "));
        assertEquals(List.of("Research"), ResearchCategories.segments(null));
        List<Item> items = List.of(
                new Item(0, "Tools/Picks", 5, "b"),
                new Item(1, "Tools", 3, "z"),
                new Item(2, "Magic", 1, "m"),
                new Item(3, "Tools/Axes", 1, "a"),
                new Item(4, "Tools", 3, "a"),
                new Item(5, " ", 0, "r"));
        // Headers print as path@depth, then '-' when collapsed, then the indices of the trees
        // under them; items print as #index@depth.
        List<String> rows = ResearchCategories.layout(items, List.of("Magic"), Set.of("Tools/Picks")).stream()
                .map(e -> e.isHeader() ? e.path() + "@" + e.depth() + (e.collapsed() ? "-" : "") + e.trees()
                        : "#" + e.treeIndex() + "@" + e.depth())
                .toList();
        // Magic comes first because it is named in the order list, and the blank category ends up
        // under Research at the end. Within Tools, #4 and #1 share the value 3 and sort by "a"
        // before "z". The Tools header lists all four trees, including those of its subcategories.
        // Tools/Picks is collapsed, so #0 gets no row.
        assertEquals(List.of("Magic@0[2]", "#2@1", "Tools@0[1, 4, 0, 3]", "#4@1", "#1@1",
                "Tools/Axes@1[3]", "#3@2", "Tools/Picks@1-[0]", "Research@0[5]", "#5@1"), rows);
    }

    /**
     * Every node gets y 0, so two nodes with the same x overlap; here a and b both sit at x 0.
     */
    static Node node(String id, String title, int x, List<String> pre, String group, boolean cost, String... unlocks) {
        return new Node(id, title, x, 0, pre, group, cost, List.of(unlocks));
    }

    /**
     * Each issue becomes the first letter of its severity, the node id and the message, for
     * example "E a Two nodes share the id 'a'.".
     */
    static List<String> check(Node... nodes) {
        return ResearchTreeValidator.check(List.of(nodes)).stream()
                .map(i -> i.severity().name().charAt(0) + " " + i.nodeId() + " " + i.message()).toList();
    }

    @Test
    void validatorFindsErrorsBeforeWarnings() {
        // An empty tree gives one warning, whose node id prints as null.
        assertEquals(List.of("W null The tree has no nodes."), check());
        // The duplicate id, the missing zz, e needing itself and the c-d loop come first as
        // errors. The warnings follow: b, whose title just repeats its id; b, which costs and
        // unlocks nothing; c's unknown unlock; a and b, which overlap at x 0; and a, alone in
        // group g. The blank group " " of c draws no warning.
        assertEquals(List.of(
                "E a Two nodes share the id 'a'.",
                "E b Needs 'zz', which is not in this tree.",
                "E e Needs itself.",
                "E c Is part of a loop of prerequisites.",
                "E d Is part of a loop of prerequisites.",
                "W b Has no title of its own.",
                "W b Costs nothing and unlocks nothing.",
                "W c Unknown unlock type 'bogus'.",
                "W a Sits on top of another node.",
                "W b Sits on top of another node.",
                "W a Is the only node in the exclusion group 'g'."), check(
                node("a", "A", 0, List.of(), "g", true, "item"),
                node("b", "b", 0, List.of("a", "zz"), null, false),
                node("c", "C", 1, List.of("d"), " ", true, "bogus"),
                node("d", "D", 2, List.of("c"), null, true),
                node("e", "E", 3, List.of("e"), null, true),
                node("a", "A2", 4, List.of(), null, true)));

        // x and y each need the other, so no node can be started; that issue comes first and
        // counts as an error, while a single node with no prerequisites has no errors.
        List<Issue> rootless = ResearchTreeValidator.check(List.of(
                node("x", "X", 0, List.of("y"), null, true), node("y", "Y", 1, List.of("x"), null, true)));
        assertEquals("Every node has a prerequisite, so nothing can be started.", rootless.get(0).message());
        assertTrue(ResearchTreeValidator.hasErrors(rootless));
        assertFalse(ResearchTreeValidator.hasErrors(ResearchTreeValidator.check(List.of(node("x", "X", 0, List.of(), null, true)))));
    }
}
