/*
 * Drives built panels with presses at absolute positions and checks where they land. The first
 * test builds a real MachineHud and checks its background, its two children, the strip's area and
 * that a press on the strip reaches the actions listener. The second uses Recorder painters to
 * show that a canvas receives presses in its own coordinates, scaled when fitted.
 */
package net.talmetro.wiki.ui.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import brachy.modularui.api.widget.Interactable;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.widget.sizer.Area;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

class MachineHudTest {

    /** Records the presses it gets, in its own coordinates. */
    static final class Recorder implements CanvasPainter {
        final List<int[]> presses = new ArrayList<>();

        @Override
        public void render(GuiGraphics g, int w, int h, int mx, int my) {}

        @Override
        public boolean click(int x, int y, int button) {
            presses.add(new int[]{x, y, button});
            return true;
        }
    }

    private static Interactable.Result press(ModularPanel<?> panel, int x, int y) {
        // The context holds the absolute mouse position the panel hit-tests against; no drawing
        // happens, so no graphics is passed.
        panel.getContext().update(x, y, null);
        return panel.onMousePressed(0);
    }

    @Test
    void panelHoldsTheStripAndAPressOnItPicksATab() {
        List<String> heard = new ArrayList<>();
        HudModel model = HudModel.of("Bench").theme(HudTheme.DATA).notes(() -> List.of(HudModel.line("x", 0)));
        // Nulls stand for the machine, gui data, sync manager and settings, since build reads only
        // the model and actions.
        ModularPanel<?> panel = MachineHud.build(null, null, null, null, (id, v) -> heard.add(id + v), () -> model);

        assertSame(HudTheme.DATA.background(), panel.getBackground());
        assertEquals(2, panel.getChildren().size());
        // STATUS and NOTES, in a row standing on the panel's top edge, 8 px in
        Area strip = panel.getChildren().get(1).getArea();
        // Two tabs of 48 px make 96; y -12 puts the 12 px strip just above the panel.
        assertArrayEquals(new int[]{8, -12, 96, 12}, new int[]{strip.x, strip.y, strip.width, strip.height});

        // x 8 + 48 + 5 = 61 is 53 in strip coordinates, tab 1; y -6 is 6 inside the strip.
        assertEquals(Interactable.Result.SUCCESS, press(panel, 8 + TabStrip.TAB_W + 5, -6));
        // The listener got id "tab" and value 1, joined as "tab1".
        assertEquals(List.of("tab1"), heard);
        // below the strip is the face, which takes no presses
        assertEquals(Interactable.Result.IGNORE, press(panel, 60, 60));
    }

    @Test
    void fittedCanvasGetsThePanelCoordinates() {
        Recorder plain = new Recorder(), fitted = new Recorder();
        ModularPanel<?> panel = ModularPanel.defaultPanel("t", 400, 300);
        // Placed at x 100, y 10, so the press at 130,25 arrives as 30,15.
        panel.child(new CanvasWidget(plain).size(50, 50).leftRel(0f, 100, 0f).top(10));
        // 200x100 showing a 100x50 panel: twice the size
        panel.child(new CanvasWidget(fitted).size(200, 100).fittedTo(100, 50).top(100));

        press(panel, 130, 25);
        assertArrayEquals(new int[]{30, 15, 0}, plain.presses.get(0));
        // 50,130 is 50,30 inside the fitted canvas, which halves to 25,15 in panel coordinates.
        press(panel, 50, 130);
        assertArrayEquals(new int[]{25, 15, 0}, fitted.presses.get(0));
    }
}
