/*
 * Builds its rows once, at construction, from the first tree of each discipline in the client's
 * registry, and sizes the scaled panel to fit them. Each frame draws a border, a header and one
 * row per choice, highlighting the row under the mouse. row maps a mouse point to an index. A left
 * click on a row sends that discipline to the server and closes the screen; any other click goes
 * to ScaledScreen.
 */
package net.miterix.conflux.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.common.dimension.DisciplineTheme;
import net.miterix.conflux.common.dimension.DisciplineThemeRegistry;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.network.C2SChooseDisciplinePacket;

/**
 * Choose a path: one row per discipline that has a research tree (as the server sent them).
 * Clicking a row asks the server to commit the team to it; the server answers in chat.
 */
@OnlyIn(Dist.CLIENT)
public final class DisciplinePickerScreen extends ScaledScreen {

    /**
     * These are the panel width, header height and row pitch; each row is drawn 4 px shorter than
     * its pitch, which leaves a gap.
     */
    private static final int PANEL_W = 300, HEAD = 30, ROW_H = 34;

    /** The first tree of each discipline, in registry order. */
    private final List<ResearchTree> choices;

    public DisciplinePickerScreen() {
        // The height must be worked out before the field is set, because super has to run first.
        // With three disciplines it is 30 + 34 × 3 + 8 = 140; with none it still keeps one row for
        // the empty message.
        super(Component.literal("Choose your path"), PANEL_W, HEAD + ROW_H * Math.max(1, choices().size()) + 8);
        this.choices = choices();
    }

    private static List<ResearchTree> choices() {
        // LinkedHashMap keeps registry order, and putIfAbsent keeps the first tree seen for each
        // discipline.
        Map<String, ResearchTree> byDiscipline = new LinkedHashMap<>();
        for (ResearchTree t : ResearchTreeRegistry.INSTANCE.getAllTrees()) {
            if (t.isDisciplineTree()) byDiscipline.putIfAbsent(t.discipline, t);
        }
        return new ArrayList<>(byDiscipline.values());
    }

    @Override
    protected void init() {
        layout();
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mx, int my, float pt) {
        ConfluxTheme.refresh();
        int h = HEAD + ROW_H * Math.max(1, choices.size()) + 8;
        // The accent fill is one pixel larger on every side, so the panel drawn over it leaves a
        // one-pixel border.
        g.fill(px - 1, py - 1, px + PANEL_W + 1, py + h + 1, ConfluxTheme.accent());
        g.fill(px, py, px + PANEL_W, py + h, ConfluxTheme.PANEL);
        g.drawString(font, "§eChoose your path", px + 12, py + 10, 0xFFFFFF, false);
        if (choices.isEmpty()) {
            g.drawString(font, "§7No discipline trees are known yet.", px + 12, py + HEAD + 8, 0xFFFFFF, false);
        }
        for (int i = 0; i < choices.size(); i++) {
            ResearchTree t = choices.get(i);
            int y = py + HEAD + i * ROW_H, accent = ConfluxTheme.disciplineAccent(t.discipline);
            boolean hov = row(mx, my) == i;
            g.fill(px + 8, y, px + PANEL_W - 8, y + ROW_H - 4, hov ? 0xFF22223A : 0xFF14142A);
            g.fill(px + 8, y, px + 11, y + ROW_H - 4, accent);
            g.drawString(font, name(t), px + 16, y + 5, accent, false);
            // The description is cut to fit the row's text width.
            g.drawString(font, "§7" + font.plainSubstrByWidth(t.description, PANEL_W - 32), px + 16, y + 17, 0xFFFFFF, false);
        }
    }

    /** The theme's name, else the tree's title. */
    private static String name(ResearchTree t) {
        DisciplineTheme theme = DisciplineThemeRegistry.getTheme(t.discipline);
        return theme != null ? theme.displayName : t.title;
    }

    private int row(double mx, double my) {
        // A point 70 px below the header gives i = 2, and 70 % 34 = 2 puts it inside that row. At
        // 32 px, i = 0, but 32 % 34 = 32 falls in the 4 px gap, so the result is -1.
        int i = (int) Math.floor((my - py - HEAD) / ROW_H);
        boolean in = mx >= px + 8 && mx < px + PANEL_W - 8 && my >= py + HEAD && (my - py - HEAD) % ROW_H < ROW_H - 4;
        return in && i >= 0 && i < choices.size() ? i : -1;
    }

    @Override
    protected boolean click(double mx, double my, int btn) {
        // Only the left button picks a row.
        int i = btn == 0 ? row(mx, my) : -1;
        if (i < 0) return super.click(mx, my, btn);
        PacketDistributor.sendToServer(new C2SChooseDisciplinePacket(choices.get(i).discipline));
        // The screen closes at once; nothing here waits for the server's reply.
        onClose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the picker is open.
        return false;
    }
}
