/*
 * Checks the Panoptic Engine's structure slices and the pure tree model without any Host. The at
 * helper maps world-style coordinates into the slices: s[z] is one layer, and its rows run
 * top-down. The tree tests go from growth to Params, then to branch segments, leaves and leaf
 * fall, each step feeding the next.
 */
package net.miterix.conflux.common.panoptic;

import java.util.List;

import net.miterix.conflux.common.panoptic.PanopticTreeModel.Leaf;
import net.miterix.conflux.common.panoptic.PanopticTreeModel.Params;
import net.miterix.conflux.common.panoptic.PanopticTreeModel.Segment;

import org.junit.jupiter.api.Test;

import static net.miterix.conflux.common.panoptic.PanopticEngineShape.*;
import static org.junit.jupiter.api.Assertions.*;

class PanopticTest {

    static char at(String[][] s, int x, int y, int z) {
        // Rows are stored top row first, so y = 0 is the last row of the layer and y = HEIGHT − 1
        // is the first.
        return s[z][HEIGHT - 1 - y].charAt(x);
    }

    @Test
    void engineShapeHasOneControllerAndAnOpenWell() {
        String[][] s = slices();
        assertEquals(SIZE, s.length);
        int controllers = 0;
        for (int z = 0; z < SIZE; z++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < SIZE; x++) {
                    char c = at(s, x, y, z);
                    if (c == 'H') controllers++;
                    // the well above the controller level stays empty
                    if (y >= CONTROLLER_Y && Math.abs(x - CENTRE) <= 2 && Math.abs(z - CENTRE) <= 2) {
                        assertEquals(' ', c, x + "," + y + "," + z);
                    }
                }
            }
        }
        assertEquals(1, controllers);
        assertEquals('H', at(s, CENTRE, CONTROLLER_Y, SIZE - 1));
        // Row HEIGHT − 2 is y = 1 of the front layer. substring(CENTRE − 2, CENTRE + 3) takes the
        // five characters centred on the controller column.
        assertEquals("EMDFE", s[SIZE - 1][HEIGHT - 2].substring(CENTRE - 2, CENTRE + 3));
    }

    @Test
    void treeParamsRunFromStumpToFullTree() {
        assertEquals(0.5f, PanopticTreeModel.growth(3, 0.5f));
        assertEquals(0f, PanopticTreeModel.growth(-2, 0f));
        assertEquals(1f, PanopticTreeModel.growth(9, 0.5f));
        Params seed = PanopticTreeModel.params("phoenix", 0f);
        Params full = PanopticTreeModel.params("phoenix", 1f);
        assertEquals(3f, seed.height());
        // From growth 0 to 1, the phoenix tree's height runs from 3 to 48 and its depth from 2 to
        // 6.
        assertEquals(48f, full.height());
        assertEquals(2, seed.depth());
        assertEquals(6, full.depth());
        assertEquals(0f, PanopticTreeModel.params("sculk", 0.55f).leafFallPerSecond());
        assertEquals(6f, full.leafFallPerSecond(), 1e-5);
        assertEquals(PanopticTreeModel.PHOENIX.leafA(), full.leafColorA());
        assertEquals(PanopticTreeModel.PHOENIX.trunk(), full.trunkColor());
        // Halfway between black and white gives 0x7F in each colour channel, while the alpha stays
        // at 0xFF.
        assertEquals(0xFF7F7F7F, PanopticTreeModel.lerpColor(0xFF000000, 0xFFFFFFFF, 0.5f));
    }

    @Test
    void branchesAndLeavesFollowTheirGenerations() {
        Params young = PanopticTreeModel.params("void", 0.1f);
        Params grown = PanopticTreeModel.params("void", 1f);
        List<Segment> small = PanopticTreeModel.branches(5, young);
        List<Segment> big = PanopticTreeModel.branches(5, grown);
        // The same seed and params rebuild an equal segment list, so branching is deterministic.
        assertEquals(big, PanopticTreeModel.branches(5, grown));
        // six spine pieces, then (past growth 0.2) nine roots that reach the ground
        assertEquals(9, big.subList(6, 15).stream().filter(s -> s.depth() == 0 && s.y1() == 0).count());
        // At growth 0.1 the tree has no roots, so index 6, straight after the six spine pieces, is
        // already a depth-1 branch.
        assertEquals(1, small.get(6).depth());
        assertTrue(big.stream().allMatch(s -> s.depth() <= grown.depth()));
        assertTrue(big.size() > small.size());

        int maxDepth = big.stream().mapToInt(Segment::depth).max().orElseThrow();
        List<Leaf> leaves = PanopticTreeModel.leaves(5, big, grown);
        assertFalse(leaves.isEmpty());
        // leaves sit on the tips of the two outer generations, fillers beside the deepest segments
        for (Leaf l : leaves) {
            assertTrue(big.stream().anyMatch(s -> s.depth() >= maxDepth - 1
                    && s.x1() == l.x() && s.y1() == l.y() && s.z1() == l.z()
                    || s.depth() == maxDepth && Math.abs((s.y0() + s.y1()) / 2 - l.y()) <= grown.leafSize()));
        }

        // a grown leaf falls (k^2 of half the tree's height) over a 4 s window, then rests
        Leaf leaf = new Leaf(0, 0, 0, 1, 0);
        // For the grown void tree, speed = 0.3 + 6 × 0.1 = 0.9.
        float speed = 0.3f + grown.leafFallPerSecond() * 0.1f;
        // At 2 / speed the leaf is halfway through the 4 s window, so k = 0.5. Then 0.25 × 24,
        // half of the 48 height, gives a drop of 6.
        assertEquals(-6f, PanopticTreeModel.leafFall(leaf, grown, 2f / speed)[1], 1e-3);
        // At 5 / speed the 4 s window has passed, and the leaf no longer falls.
        assertNull(PanopticTreeModel.leafFall(leaf, grown, 5f / speed));
        // At growth 0.1 no leaf falls, even at time zero.
        assertNull(PanopticTreeModel.leafFall(leaf, young, 0f));
    }
}
