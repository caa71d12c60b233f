/*
 * A full-page editor for one research node in a tree. The constructor copies the node's values
 * into edit boxes and working lists. Each frame, renderScaled lays out the open sections, places
 * the boxes, and records the clickable rectangles that click() then tests against. Nothing reaches
 * the tree until save() or delete() runs. Both pass a JSON edit to the TerminalEditor and return
 * to the parent screen.
 */
package net.miterix.conflux.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeEdits;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;
import net.miterix.conflux.common.signature.ClientSignatureCache;
import net.miterix.conflux.common.signature.S2CSignaturePacket;
import net.miterix.conflux.common.signature.SignatureDefinition;

/**
 * The full-featured node editor: every field of a node, grouped into collapsible sections,
 * scrollable as one page. It draws its own frame and scrolling, and hides every edit box that
 * is not in an open section.
 */
@OnlyIn(Dist.CLIENT)
public final class NodeEditorScreen extends FitScreen {

    /**
     * The content column is min(MAX_W, vw - 2 * MARGIN) wide and centred. For example, when vw is
     * 400 it is 372 wide and starts at x 14.
     */
    private static final int HEADER_H = 32, FOOTER_H = 32, MARGIN = 14, MAX_W = 520;
    private static final int FIELD_H = 16, SEC_H = 18;

    /**
     * The screen that onClose() returns to.
     */
    private final Screen parent;
    private final TerminalEditor editor;
    /**
     * The node is read only for initial values, the header text, its id and position fallbacks.
     * Every change is written into the tree's JSON by id in save().
     */
    private final ResearchTree tree;
    private final ResearchNode node;

    /**
     * Built once in the constructor, so typed text persists whenever init() registers them again.
     */
    private final EditBox title, lore, hint, icon, exclusion, gridX, gridY, flagInput,
            milestoneBox, sizeBox;

    private enum Section {
        BASIC("Basic Info"),
        COST("Cost"),
        UNLOCKS("Unlocks"),
        POSITION("Position & Links"),
        RAW("Raw JSON preview");

        final String label;

        Section(String label) {
            this.label = label;
        }
    }

    /** Every edit box, built once and registered in {@link #init()}. */
    private final List<EditBox> allBoxes = new ArrayList<>();

    /**
     * EnumMap iterates in ConfluxDataType declaration order, so the cost rows are drawn and saved
     * in that order.
     */
    private final Map<ConfluxDataType, EditBox> costs = new EnumMap<>(ConfluxDataType.class);
    /**
     * Working copies of the node's lists and flags. They are edited in place by clicks and reach
     * the tree only through save().
     */
    private final List<ResearchUnlock> unlocks = new ArrayList<>();
    private final List<String> prerequisites = new ArrayList<>();
    private final List<String> prerequisitesAny = new ArrayList<>();
    private final List<String> requiresFlags = new ArrayList<>();
    private boolean hidden, commitment;

    /**
     * scroll is the pixel offset of the content. contentH is the content height measured by the
     * last render and used to clamp scrolling.
     */
    private int scroll = 0, contentH = 0;
    /**
     * Armed by the first click on Delete. Any other left click in the chrome check clears it.
     */
    private boolean confirmDelete = false;

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: a point on the right or bottom edge is outside.
         */
        boolean has(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * Every rectangle list below is rebuilt on each render. Remover index i always corresponds to
     * entry i of its list, which click() relies on when removing by index.
     */
    private final Map<Section, Rect> headers = new EnumMap<>(Section.class);
    private final List<Rect> unlockRemovers = new ArrayList<>();
    private final List<Rect> prereqRemovers = new ArrayList<>();
    private final List<Rect> prereqAnyRemovers = new ArrayList<>();
    private final List<Rect> flagRemovers = new ArrayList<>();
    /** One-click chips for the known signature levels, each adding its flag. */
    private final List<Rect> levelChips = new ArrayList<>();
    /**
     * Parallel to levelChips: chip i adds flag i.
     */
    private final List<String> levelChipFlags = new ArrayList<>();
    /**
     * Each stays null while its section is collapsed, so click() null-checks before testing it.
     */
    private Rect addFlag, addUnlock, hiddenBox, commitBox, startNode, pickIcon;

    /** A field's pencil opens the text editor for it. */
    private record Pencil(Rect rect, EditBox box, String heading) {}
    private final List<Pencil> pencils = new ArrayList<>();

    /**
     * The minimum size 380 by 240 is passed to FitScreen.
     */
    public NodeEditorScreen(Screen parent, TerminalEditor editor, ResearchTree tree, ResearchNode node) {
        super(Component.literal("Edit node"), 380, 240);
        this.parent = parent;
        this.editor = editor;
        this.tree = tree;
        this.node = node;

        Font f = Minecraft.getInstance().font;
        title = box(f, node.title, "title");
        lore = box(f, node.lore, "lore / flavour text");
        hint = box(f, node.hint, "hint (shown before it is researched)");
        icon = box(f, node.icon, "icon item id");
        exclusion = box(f, node.exclusionGroup == null ? "" : node.exclusionGroup, "exclusion group");
        flagInput = box(f, "", "a flag, such as sig:ember:2");
        milestoneBox = box(f, node.milestone == null ? "" : node.milestone, "milestone id");
        // fmt shows whole positions without decimals, so 3.0 appears as "3".
        gridX = box(f, fmt(node.x), "x");
        gridY = box(f, fmt(node.y), "y");
        // The filter allows an optional minus sign, digits and at most one dot. Partial input such
        // as "-" or "." passes, and save() then falls back to the node's current coordinate.
        gridX.setFilter(s -> s.matches("-?[0-9]*\\.?[0-9]*"));
        gridY.setFilter(s -> s.matches("-?[0-9]*\\.?[0-9]*"));
        // A size of exactly 1 is shown empty, and an empty box is saved as 1.
        sizeBox = box(f, node.size == 1f ? "" : String.valueOf(node.size), "1");
        sizeBox.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));

        // Only available data types get a cost box. A zero cost is shown as an empty box.
        for (ConfluxDataType t : ConfluxDataType.values()) {
            if (!t.isAvailable()) continue;
            long v = node.cost.getOrDefault(t, 0L);
            EditBox b = box(f, v == 0 ? "" : String.valueOf(v), "0");
            b.setFilter(s -> s.matches("[0-9]*"));
            costs.put(t, b);
        }
        unlocks.addAll(node.unlocks);
        node.prerequisites.forEach(id -> prerequisites.add(id.toString()));
        node.prerequisitesAny.forEach(id -> prerequisitesAny.add(id.toString()));
        requiresFlags.addAll(node.requiresFlags);
        hidden = node.hidden;
        commitment = node.isCommitmentNode;
    }

    /**
     * Width 100 and position 0,0 are placeholders until place() sets real values during render.
     * Every box is added to allBoxes here, so render can hide them all at once.
     */
    private EditBox box(Font f, String value, String hintText) {
        EditBox b = new EditBox(f, 0, 0, 100, FIELD_H, Component.empty());
        b.setMaxLength(512);
        b.setHint(Component.literal(hintText));
        b.setValue(value);
        // Moves the cursor back so a long value displays from its start rather than its end.
        b.moveCursorToStart(false);
        allBoxes.add(b);
        return b;
    }

    @Override
    protected void init() {
        // fit() comes from FitScreen. The boxes are registered after it so they join the widget
        // list for this layout.
        fit();
        for (EditBox b : allBoxes) addRenderableWidget(b);
    }

    private int accent() { return ConfluxTheme.accent(tree.discipline); }
    private int colW() { return Math.min(MAX_W, vw - MARGIN * 2); }
    private int colX() { return (vw - colW()) / 2; }
    private int viewTop() { return HEADER_H + 1; }
    private int viewBottom() { return vh - FOOTER_H - 1; }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        // The theme is refreshed every frame, so colour changes apply immediately.
        ConfluxTheme.refresh();
        g.fill(0, 0, vw, vh, ConfluxTheme.BG);
        int accent = accent();

        // Hide every edit box first, then reveal only the ones in the open sections.
        for (EditBox b : allBoxes) { b.visible = false; b.active = false; }

        headers.clear();
        unlockRemovers.clear();
        prereqRemovers.clear();
        prereqAnyRemovers.clear();
        flagRemovers.clear();
        levelChips.clear();
        levelChipFlags.clear();
        // These are cleared so a rectangle from a section collapsed since the last frame cannot
        // still catch clicks.
        addFlag = pickIcon = startNode = commitBox = hiddenBox = addUnlock = null;
        pencils.clear();
        int x = colX(), w = colW();
        // Content starts 8 pixels below the header, shifted up by the scroll offset.
        int y = viewTop() + 8 - scroll;
        int top = viewTop(), bottom = viewBottom();

        // ---- content, clipped to the viewport ----
        GuiScissor.enable(g, 0, top, vw, bottom);

        y = sectionHeader(g, Section.BASIC, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.BASIC)) {
            y = pencilField(g, "Title", title, "the title", x, y, w, top, bottom, mx, my);
            y = pencilField(g, "Lore", lore, "the lore", x, y, w, top, bottom, mx, my);
            y = pencilField(g, "Hint  \u00a78(shown before it is researched)", hint, "the hint", x, y, w, top, bottom, mx, my);
            g.drawString(font, "\u00a77Icon  \u00a78(an item, a fluid or any picture: "
                    + ConfluxIcons.label(icon.getValue()) + ")", x + 4, y, 0xFFFFFF, false); y += 10;
            // The icon box sits between a 20-pixel preview square on the left and the 66-pixel
            // picker button on the right.
            place(icon, x + 24, y, w - 24 - 70, top, bottom);
            g.fill(x, y, x + 20, y + FIELD_H, 0xFF14142A);
            g.renderOutline(x, y, 20, FIELD_H, ConfluxTheme.BORDER);
            ConfluxIcons.draw(g, icon.getValue(), x + 2, y);
            pickIcon = new Rect(x + w - 66, y, 66, FIELD_H);
            button(g, pickIcon, "\u00a7ePick icon\u2026", mx, my, 0xFF14142A, 0xFF22223A);
            y += FIELD_H + 8;
        }

        y = sectionHeader(g, Section.COST, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.COST)) {
            for (var e : costs.entrySet()) {
                g.drawString(font, e.getKey().displayComponent(), x + 4, y + 4, 0xFFFFFF, false);
                place(e.getValue(), x + 130, y, w - 130, top, bottom);
                y += FIELD_H + 6;
            }
            y += 4;
        }

        y = sectionHeader(g, Section.UNLOCKS, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.UNLOCKS)) {
            if (unlocks.isEmpty()) {
                g.drawString(font, "\u00a78nothing yet", x + 4, y + 2, 0xFFFFFF, false);
                y += 14;
            }
            for (int i = 0; i < unlocks.size(); i++) {
                ResearchUnlock u = unlocks.get(i);
                g.fill(x, y, x + w, y + 14, ConfluxTheme.PANEL);
                g.drawString(font, "\u00a7b" + u.type(), x + 6, y + 3, 0xFFFFFF, false);
                // The unlock value is cut to fit the row, leaving room for the type label and the
                // remove cross.
                g.drawString(font, font.plainSubstrByWidth(u.value(), w - 120), x + 90, y + 3, 0xFFFFFF, false);
                Rect rem = new Rect(x + w - 18, y, 18, 14);
                unlockRemovers.add(rem);
                g.drawString(font, rem.has(mx, my) ? "\u00a7c\u00d7" : "\u00a78\u00d7", x + w - 12, y + 3, 0xFFFFFF, false);
                y += 16;
            }
            // The add button is recorded only while this section is open.
            addUnlock = new Rect(x, y + 2, 150, FIELD_H);
            button(g, addUnlock, "\u00a7a+ Add an unlock\u2026", mx, my, 0xFF112211, 0xFF224422);
            y += 28;
        }

        y = sectionHeader(g, Section.POSITION, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.POSITION)) {
            g.drawString(font, "\u00a77Grid position", x + 4, y, 0xFFFFFF, false);
            place(gridX, x, y + 10, 70, top, bottom);
            place(gridY, x + 78, y + 10, 70, top, bottom);
            g.drawString(font, "\u00a77Size \u00a78(1 is normal; 0.4 to 4)", x + 170, y, 0xFFFFFF, false);
            place(sizeBox, x + 170, y + 10, 70, top, bottom);
            y += 34;
            // Position fields: x and y boxes side by side, the size box at x + 170, then the
            // exclusion group box.
            y = field(g, "Exclusion group (only one node of a group can be researched)", exclusion, x, y, w, top, bottom);
            hiddenBox = new Rect(x, y, w, 14);
            toggle(g, hiddenBox, "Hidden until its prerequisites are researched", hidden, mx, my); y += 18;
            commitBox = new Rect(x, y, w, 14);
            toggle(g, commitBox, "Commitment node (researching it commits the team to the discipline)", commitment, mx, my); y += 22;
            g.drawString(font, "\u00a77Requires all of", x + 4, y, 0xFFFFFF, false); y += 11;
            // Each chips call returns the y below its list and fills the matching remover list in
            // row order.
            y = chips(g, prerequisites, prereqRemovers, x, y, w, mx, my);
            g.drawString(font, "\u00a77Requires any one of", x + 4, y, 0xFFFFFF, false); y += 11;
            y = chips(g, prerequisitesAny, prereqAnyRemovers, x, y, w, mx, my);
            g.drawString(font, "\u00a77Requires flags  \u00a78(a signature level, or any flag a team can hold)",
                    x + 4, y, 0xFFFFFF, false); y += 11;
            y = chips(g, requiresFlags, flagRemovers, x, y, w, mx, my);
            place(flagInput, x, y, w - 62, top, bottom);
            addFlag = new Rect(x + w - 58, y, 58, FIELD_H);
            button(g, addFlag, "\u00a7a+ Add", mx, my, 0xFF112211, 0xFF224422);
            y += FIELD_H + 4;

            // One-click suggestions for every level above the first of each known signature.
            List<S2CSignaturePacket.Entry> meters = ClientSignatureCache.entries();
            if (!meters.isEmpty()) {
                g.drawString(font, "\u00a78Signature levels you can add:", x + 4, y + 3, 0xFFFFFF, false);
                y += 14;
                int cx = x;
                for (S2CSignaturePacket.Entry entry : meters) {
                    SignatureDefinition def = entry.definition();
                    // The loop starts at 1, so a signature's first level never gets a chip.
                    for (int i = 1; i < def.levels().size(); i++) {
                        String label = def.title() + ": " + def.levels().get(i).name();
                        int cw = font.width(label) + 12;
                        // Chips flow left to right and wrap when the next one would overflow. For
                        // example, with w 300, cx at x + 250 and a chip 80 wide, it moves to a new
                        // row at x.
                        if (cx + cw > x + w) { cx = x; y += FIELD_H + 2; }
                        Rect chip = new Rect(cx, y, cw, FIELD_H - 1);
                        levelChips.add(chip);
                        // The flag comes from the definition for level index i, matching the
                        // chip's label.
                        levelChipFlags.add(def.flag(i));
                        button(g, chip, label, mx, my, 0xFF14142A, 0xFF22223A);
                        cx += cw + 4;
                    }
                }
                y += FIELD_H + 4;
            }
            y = field(g, "Milestone  \u00a78(reaching it is kept for good, even if the path is abandoned;"
                            + " other paths can ask for it)",
                    milestoneBox, x, y, w, top, bottom);
            // The start-node button only clears both prerequisite lists; links are edited on the
            // canvas.
            startNode = new Rect(x, y + 2, 130, FIELD_H);
            button(g, startNode, "Make a start node", mx, my, 0xFF14142A, 0xFF22223A);
            g.drawString(font, "\u00a78Links to other nodes are made on the canvas"
                    + " (right-click, Link / unlink).", x + 140, y + 6, 0xFFFFFF, false);
            y += FIELD_H + 14;
        }

        y = sectionHeader(g, Section.RAW, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.RAW)) {
            // Re-parses the stored JSON on every frame while the section is open.
            for (String line : rawLines()) {
                g.drawString(font, "\u00a78" + font.plainSubstrByWidth(line, w - 8), x + 4, y, 0xFFFFFF, false);
                y += 9;
            }
            y += 6;
        }
        // y started at top + 8 - scroll, so adding scroll back gives a height independent of the
        // current scroll. For example, if y ends at 400 with scroll 50 and top 33, contentH is
        // 425.
        contentH = (y + scroll) - top + 8;
        g.disableScissor();

        // The widgets, clipped to the viewport as well.
        GuiScissor.enable(g, 0, top, vw, bottom);
        // Widgets are drawn after the content backgrounds so the edit boxes sit on top. They use
        // the same clip, so boxes half under the header or footer are cut off.
        renderWidgets(g, mx, my, pt);
        g.disableScissor();
        // The clamp keeps scroll between 0 and contentH minus the viewport height. For example,
        // with contentH 425 and a viewport of 150, scroll stays within 0 to 275. This handles
        // sections that shrank after collapsing.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentH - (bottom - top))));

        // ---- chrome ----
        g.fill(0, 0, vw, HEADER_H, ConfluxTheme.HEADER);
        // The header and footer are drawn after the clipped content, so they cover anything
        // scrolled under them.
        g.fillGradient(0, 0, vw, HEADER_H, ConfluxTheme.withAlpha(accent, 70), 0);
        g.fill(0, HEADER_H, vw, HEADER_H + 1, accent);
        g.fill(0, 0, 3, HEADER_H, accent);
        g.drawString(font, "\u00a7eEditing \u00a7f" + node.title, 14, 8, 0xFFFFFF, false);
        g.drawString(font, "\u00a78" + node.id + "  \u00b7  " + tree.title, 14, 19, 0xFFFFFF, false);
        // This rectangle only draws the cross. click() tests the same area by coordinates and
        // saves when it is clicked.
        Rect close = new Rect(vw - 26, 8, 16, 16);
        g.drawString(font, close.has(mx, my) ? "\u00a7c\u00d7" : "\u00a77\u00d7", vw - 20, 12, 0xFFFFFF, false);

        g.fill(0, vh - FOOTER_H, vw, vh, ConfluxTheme.HEADER);
        g.fill(0, vh - FOOTER_H - 1, vw, vh - FOOTER_H, accent);
        // The footer buttons are rebuilt from vw and vh on every call, so render and click()
        // always agree on their positions.
        Rect del = deleteButton(), cancel = cancelButton(), save = saveButton();
        button(g, del, confirmDelete ? "\u00a7cClick again to delete" : "\u00a7cDelete node", mx, my, 0xFF330A0A, 0xFF551111);
        button(g, cancel, "\u00a77Discard changes", mx, my, 0xFF14142A, 0xFF22223A);
        button(g, save, "\u00a7aSave & close", mx, my, 0xFF112211, 0xFF224422);
    }

    // ---- sections & widgets -----------------------------------------------------------

    private final Set<Section> collapsed = EnumSet.of(Section.RAW);

    /** Draws a collapsible header and returns the y below it. */
    private int sectionHeader(GuiGraphics g, Section s, int x, int y, int w, int mx, int my, int accent) {
        Rect r = new Rect(x, y, w, SEC_H);
        headers.put(s, r);
        // Hover requires the pointer to be inside the viewport, so a header hidden under the
        // chrome does not highlight.
        boolean hov = r.has(mx, my) && my >= viewTop() && my < viewBottom();
        g.fill(x, y, x + w, y + SEC_H, hov ? 0xFF20202E : 0xFF1A1A26);
        g.fill(x, y, x + 2, y + SEC_H, accent);
        g.drawString(font, (collapsed.contains(s) ? "\u00a77\u25b8 " : "\u00a7f\u25be ") + s.label,
                x + 8, y + 5, 0xFFFFFF, false);
        // Returns the y for the first row of the section, 6 pixels below the header.
        return y + SEC_H + 6;
    }

    private int field(GuiGraphics g, String label, EditBox box, int x, int y, int w, int top, int bottom) {
        // A null label skips the caption line and places the box directly at y.
        if (label != null) { g.drawString(font, "\u00a77" + label, x + 4, y, 0xFFFFFF, false); y += 10; }
        place(box, x, y, w, top, bottom);
        return y + FIELD_H + 8;
    }

    /**
     * A content field with a pencil beside it that opens a larger text editor for the field.
     */
    private int pencilField(GuiGraphics g, String label, EditBox box, String heading, int x, int y,
                            int w, int top, int bottom, int mx, int my) {
        g.drawString(font, "\u00a77" + label, x + 4, y, 0xFFFFFF, false);
        y += 10;
        place(box, x, y, w - 24, top, bottom);
        Rect pencil = new Rect(x + w - 20, y, 20, FIELD_H);
        // The pencil is highlighted only when the pointer is on it and its row is within the
        // viewport.
        boolean hov = pencil.has(mx, my) && y + FIELD_H > top && y < bottom;
        g.fill(pencil.x(), pencil.y(), pencil.x() + pencil.w(), pencil.y() + pencil.h(), hov ? 0xFF22223A : 0xFF14142A);
        g.renderOutline(pencil.x(), pencil.y(), pencil.w(), pencil.h(), hov ? accent() : ConfluxTheme.BORDER);
        g.drawCenteredString(font, hov ? "\u00a7e\u270e" : "\u00a77\u270e", pencil.x() + 10,
                pencil.y() + 4, 0xFFFFFF);
        // The pencil is recorded even when off-screen. click() only reaches it for points inside
        // the viewport.
        pencils.add(new Pencil(pencil, box, heading));
        return y + FIELD_H + 8;
    }

    private void place(EditBox box, int x, int y, int w, int top, int bottom) {
        // A box counts as in view if any part overlaps the top-to-bottom range. With FIELD_H 16, a
        // box whose y is top - 15 still shows one row.
        boolean inView = y + FIELD_H > top && y < bottom;
        box.setX(x);
        box.setY(y);
        box.setWidth(w);
        box.visible = inView;
        box.active = inView;
    }

    private void button(GuiGraphics g, Rect r, String label, int mx, int my, int base, int hover) {
        boolean hov = r.has(mx, my);
        g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), hov ? hover : base);
        g.renderOutline(r.x(), r.y(), r.w(), r.h(), ConfluxTheme.BORDER);
        // The label is centred horizontally, and vertically on an 8-pixel text height.
        g.drawCenteredString(font, label, r.x() + r.w() / 2, r.y() + (r.h() - 8) / 2 + 1, 0xFFFFFF);
    }

    private void toggle(GuiGraphics g, Rect r, String label, boolean on, int mx, int my) {
        boolean hov = r.has(mx, my);
        g.fill(r.x(), r.y(), r.x() + 12, r.y() + 12, hov ? 0xFF22223A : 0xFF14142A);
        g.renderOutline(r.x(), r.y(), 12, 12, ConfluxTheme.BORDER);
        if (on) g.drawString(font, "\u00a7a\u2714", r.x() + 2, r.y() + 2, 0xFFFFFF, false);
        g.drawString(font, "\u00a77" + label, r.x() + 18, r.y() + 2, 0xFFFFFF, false);
    }

    /**
     * Draws one row per id, or a "none" line when the list is empty. Returns the y below the list
     * plus a 4-pixel gap.
     */
    private int chips(GuiGraphics g, List<String> ids, List<Rect> removers, int x, int y, int w, int mx, int my) {
        if (ids.isEmpty()) {
            g.drawString(font, "\u00a78none", x + 4, y + 2, 0xFFFFFF, false);
            return y + 14;
        }
        for (String id : ids) {
            g.fill(x, y, x + w, y + 13, ConfluxTheme.PANEL);
            g.drawString(font, "\u00a7f" + font.plainSubstrByWidth(id, w - 28), x + 6, y + 3, 0xFFFFFF, false);
            Rect rem = new Rect(x + w - 18, y, 18, 13);
            removers.add(rem);
            g.drawString(font, rem.has(mx, my) ? "\u00a7c\u00d7" : "\u00a78\u00d7", x + w - 12, y + 3, 0xFFFFFF, false);
            y += 15;
        }
        return y + 4;
    }

    /** The node's stored raw definition, pretty-printed. */
    private List<String> rawLines() {
        // Reads the tree's stored raw JSON from the registry. The preview is empty if the tree has
        // no stored JSON or the node's id is not found in it.
        String raw = ResearchTreeRegistry.INSTANCE.rawJson().get(tree.id);
        if (raw == null) return List.of();
        JsonObject n = ResearchTreeEdits.find(
                JsonParser.parseString(raw).getAsJsonObject(), node.id.toString());
        if (n == null) return List.of();
        // Gson pretty printing puts one property per line, so the split yields one preview row per
        // line.
        return List.of(new GsonBuilder().setPrettyPrinting().create().toJson(n).split("\n"));
    }

    private Rect saveButton() { return new Rect(vw - MARGIN - 90, vh - FOOTER_H + 8, 90, 16); }
    private Rect cancelButton() { return new Rect(vw - MARGIN - 90 - 8 - 90, vh - FOOTER_H + 8, 90, 16); }
    private Rect deleteButton() { return new Rect(MARGIN, vh - FOOTER_H + 8, 140, 16); }

    // ---- input -------------------------------------------------------------------------

    @Override
    protected boolean click(double mx, double my, int btn) {
        // Chrome first, before any widget sees the click.
        if (btn == 0) {
            // The header cross is tested by coordinates. Clicking it saves, just as Escape does.
            if (my < HEADER_H && mx >= vw - 26 && mx < vw - 10) { save(); return true; }
            if (saveButton().has(mx, my)) { save(); return true; }
            if (cancelButton().has(mx, my)) { onClose(); return true; }
            if (deleteButton().has(mx, my)) {
                // Deletion needs two consecutive left clicks on the button. The first click only
                // arms it.
                if (confirmDelete) delete();
                else confirmDelete = true;
                return true;
            }
            // Any other left click disarms the pending delete.
            confirmDelete = false;
        }
        // Inside the viewport, widgets get the click first, so a visible edit box takes focus
        // before any rectangle is tested.
        if (my >= viewTop() && my < viewBottom()) {
            if (super.click(mx, my, btn)) return true; // focus the field that was clicked
            // Only a left click goes on to the headers, removers and buttons.
            if (btn != 0) return false;
            for (var e : headers.entrySet()) {
                if (e.getValue().has(mx, my)) {
                    // Set.remove returns false when the section was open, so a single line flips
                    // it either way.
                    if (!collapsed.remove(e.getKey())) collapsed.add(e.getKey());
                    return true;
                }
            }
            // Each list entry is removed at the index of its remover. This relies on the
            // rectangles from the last render still matching the list order.
            for (int i = 0; i < unlockRemovers.size(); i++) if (unlockRemovers.get(i).has(mx, my)) { unlocks.remove(i); return true; }
            for (int i = 0; i < prereqRemovers.size(); i++) if (prereqRemovers.get(i).has(mx, my)) { prerequisites.remove(i); return true; }
            for (int i = 0; i < flagRemovers.size(); i++) if (flagRemovers.get(i).has(mx, my)) { requiresFlags.remove(i); return true; }
            if (addFlag != null && addFlag.has(mx, my)) { commitFlagInput(); return true; }
            // A level chip adds its flag only if the flag is not already required.
            for (int i = 0; i < levelChips.size(); i++) if (levelChips.get(i).has(mx, my)) {
                String flag = levelChipFlags.get(i);
                if (!requiresFlags.contains(flag)) requiresFlags.add(flag);
                return true;
            }
            for (int i = 0; i < prereqAnyRemovers.size(); i++) if (prereqAnyRemovers.get(i).has(mx, my)) { prerequisitesAny.remove(i); return true; }
            for (Pencil p : pencils) if (p.rect().has(mx, my)) {
                // Opens the larger text editor with this screen as parent. Its result replaces the
                // box's text, with the cursor moved to the start.
                minecraft.setScreen(new TextEditorScreen(this, p.heading(), p.box().getValue(),
                        v -> { p.box().setValue(v); p.box().moveCursorToStart(false); }, accent()));
                return true;
            }
            if (pickIcon != null && pickIcon.has(mx, my)) {
                minecraft.setScreen(new IconPickerScreen(this,
                        value -> { icon.setValue(value); icon.moveCursorToStart(false); }, accent()));
                return true;
            }
            if (addUnlock != null && addUnlock.has(mx, my)) {
                // An unlock already in the list, by equals, is not added again.
                minecraft.setScreen(new UnlockPickerScreen(this, u -> { if (!unlocks.contains(u)) unlocks.add(u); }));
                return true;
            }
            // These toggles flip the working copies only; the node changes on save.
            if (hiddenBox != null && hiddenBox.has(mx, my)) { hidden = !hidden; return true; }
            if (commitBox != null && commitBox.has(mx, my)) { commitment = !commitment; return true; }
            if (startNode != null && startNode.has(mx, my)) {
                // Clearing both prerequisite lists is all that makes this a start node here.
                prerequisites.clear();
                prerequisitesAny.clear();
                return true;
            }
            return false;
        }
        // Clicks in the header or footer bands that missed the chrome buttons still go to the
        // widgets.
        return super.click(mx, my, btn);
    }

    @Override
    protected boolean scrolled(double mx, double my, double sx, double delta) {
        // Each wheel notch moves 24 pixels, with positive delta scrolling up. For example, scroll
        // 100 with delta 1 becomes 76. The result is clamped like the render clamp.
        scroll = (int) Math.max(0, Math.min(Math.max(0, contentH - (viewBottom() - viewTop())),
                scroll - delta * 24));
        return true;
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // GLFW key codes: 256 is Escape, 257 and 335 are Enter and keypad Enter, 83 is S, and
        // modifier bit 2 is Ctrl. Escape and Ctrl+S save, and Enter in the flag box chips its
        // text.
        if (kc == 256) { save(); return true; } // Escape saves
        if ((kc == 257 || kc == 335) && flagInput.isFocused()) { commitFlagInput(); return true; }
        if (kc == 83 && (mod & 2) != 0) { save(); return true; } // Ctrl+S
        return super.keyPressed(kc, sc, mod);
    }

    /** Turns the flag box into a chip, unless it is empty or already present. */
    private void commitFlagInput() {
        // The value is trimmed, so "  a  " and "a" count as the same flag.
        String flag = flagInput.getValue().trim();
        if (flag.isEmpty() || requiresFlags.contains(flag)) return;
        requiresFlags.add(flag);
        // The box is cleared only when a flag was added. A duplicate or blank entry stays in the
        // box.
        flagInput.setValue("");
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    // ---- save / delete -----------------------------------------------------------------

    private void save() {
        String id = node.id.toString();
        // The edit runs on the tree's JSON root and finds the node by id. If the node is gone,
        // nothing is written, but the screen still closes.
        editor.editTree(tree, root -> {
            JsonObject target = ResearchTreeEdits.find(root, id);
            if (target == null) return;

            Map<ConfluxDataType, Long> cost = new EnumMap<>(ConfluxDataType.class);
            // Blank cost boxes are left out. An overflowing number makes Long.parseLong throw, so
            // that entry is skipped.
            costs.forEach((type, b) -> {
                String v = b.getValue().trim();
                if (v.isEmpty()) return;
                try { cost.put(type, Math.max(0, Long.parseLong(v))); }
                catch (NumberFormatException ignored) {}
            });
            String t = title.getValue().trim();
            // A blank title is saved as the path part of the node's id.
            ResearchTreeEdits.setFields(target, t.isEmpty() ? node.id.getPath() : t, lore.getValue(),
                    icon.getValue().trim(), cost, new ArrayList<>(unlocks));
            ResearchTreeEdits.setMeta(target, hint.getValue(), hidden, commitment, exclusion.getValue().trim(),
                    prerequisites, prerequisitesAny);
            // A flag typed but never chipped is kept too.
            commitFlagInput();
            // The requirements are written after commitFlagInput, so they include a flag still
            // sitting in the box.
            ResearchTreeEdits.setRequirements(target, requiresFlags, milestoneBox.getValue());
            try {
                String sv = sizeBox.getValue().trim();
                // An empty size box saves 1. Unparsable text such as "." leaves the stored size
                // unchanged.
                ResearchTreeEdits.setSize(target, sv.isEmpty() ? 1f : Float.parseFloat(sv));
            } catch (NumberFormatException ignored) {}
            // Unparsable grid text falls back to the node's current coordinate, which then counts
            // as unchanged.
            float x = parseFloat(gridX.getValue(), node.x);
            float y = parseFloat(gridY.getValue(), node.y);
            // The position is written only if it moved by more than 0.001 on either axis and no
            // other node occupies the target. Otherwise the old position is kept without notice.
            if ((Math.abs(x - node.x) > 1e-3f || Math.abs(y - node.y) > 1e-3f)
                    && !ResearchTreeEdits.occupiedAt(root, id, x, y)) {
                ResearchTreeEdits.setPosition(target, x, y);
            }
        });
        // The screen closes whether or not the edit found its node.
        onClose();
    }

    private static float parseFloat(String s, float fallback) {
        try { return Float.parseFloat(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static String fmt(float v) {
        // For example, 3.0 gives "3" and 2.5 gives "2.50".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format("%.2f", v);
    }

    private void delete() {
        String id = node.id.toString();
        // Removes the node's JSON by id through the editor, then returns to the parent.
        editor.editTree(tree, root -> ResearchTreeEdits.removeNode(root, id));
        onClose();
    }
}
