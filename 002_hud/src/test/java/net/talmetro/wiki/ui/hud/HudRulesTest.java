/*
 * Checks HudModel and TabStrip without a panel: model getters follow their suppliers on every call
 * and fill unset parts with empty values, Bar clamps its fraction, headings take the theme accent,
 * a zero hero height is refused, and a strip selects only by left click inside it, telling its
 * listener of changes alone.
 */
package net.talmetro.wiki.ui.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HudRulesTest {

    @Test
    void modelReadsItsSuppliersEachTime() {
        // An array so the lambdas see later changes to rows[0].
        int[] rows = {0};
        HudModel m = HudModel.of("Logic Bench")
                .formed(() -> rows[0] > 0)
                .cells(() -> List.of(HudModel.cell("ROWS", rows[0] + " / 4", "right", 1)));
        assertFalse(m.formed());
        rows[0] = 3;
        assertTrue(m.formed());
        // The cell text is built at call time from the current rows[0].
        assertEquals("3 / 4", m.cells().get(0).value());
        // unset parts are empty, not null
        assertNull(m.badge());
        assertEquals("", m.subtitle());
        assertTrue(m.bars().isEmpty() && m.notes().isEmpty() && !m.hasNotes());
        assertSame(HudTheme.TEAL, m.theme());
    }

    @Test
    void barsStayInRangeAndHeadingsTakeTheAccent() {
        // 5/3 clamps to 1, and 0/0 is NaN, which becomes 0.
        assertEquals(1f, new HudModel.Bar("t", 5f / 3, "", 0).fraction());
        assertEquals(0f, new HudModel.Bar("t", 0f / 0f, "", 0).fraction());
        // A heading ignores its stored colour; a plain line keeps 7.
        assertEquals(HudTheme.DATA.accent(), HudModel.heading("BUILD THIS").color(HudTheme.DATA));
        assertEquals(7, HudModel.line("row", 7).color(HudTheme.DATA));
        assertThrows(IllegalArgumentException.class, () -> HudModel.of("x").hero((g, w, h, mx, my) -> {}, 0));
    }

    @Test
    void stripSelectsTabsByLeftClick() {
        List<Integer> picked = new ArrayList<>();
        TabStrip row = new TabStrip(HudTheme.TEAL, true, List.of("A", "B", "C")).onSelect(picked::add);
        assertEquals(3 * TabStrip.TAB_W, row.stripWidth());
        assertEquals(TabStrip.TAB_H, row.stripHeight());
        CanvasPainter p = row.stripPainter();
        // x 97 falls in tab 2; the first click selects it and notifies.
        assertTrue(p.click(TabStrip.TAB_W * 2 + 1, 3, 0));
        assertTrue(p.click(TabStrip.TAB_W * 2 + 1, 3, 0));   // same tab again: used, no news
        assertFalse(p.click(1, 3, 1));                        // right button
        assertFalse(p.click(TabStrip.TAB_W * 3, 3, 0));       // past the last tab
        // Only the first click changed the selection, so the listener heard once.
        assertEquals(List.of(2), picked);
        assertEquals(2, row.selected());

        TabStrip column = new TabStrip(HudTheme.TEAL, false, List.of("A", "B"));
        // In a column the y coordinate picks the tab: 13 / 12 = 1.
        assertEquals(1, column.tabAt(5, TabStrip.TAB_H + 1));
        assertThrows(IllegalArgumentException.class, () -> new TabStrip(HudTheme.TEAL, true, List.of()));
    }
}
