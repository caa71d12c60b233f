/*
 * Builds a form for creating or editing one chapter and turns what was typed into a `Result` that
 * `Result.applyTo` writes into chapter json, removing keys whose values are empty. The constructor
 * makes every edit box once from the starting `Result`, including one cost box per available data
 * type. Each frame `renderScaled` hides all boxes, then lays out the collapsible sections top to
 * bottom. As it goes it moves the boxes, shows only those in view, and records the header and
 * pencil rectangles that `click` tests against. The frame also measures `contentH`, which
 * `scrolled` and the frame's own clamp use to limit `scroll`. Saving reads the boxes into a
 * `Result`, hands it to `onDone` and returns to `parent`; closing without saving skips `onDone`.
 */
package net.miterix.conflux.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.ConfluxDataType;

/**
 * Creates or edits one chapter's settings: title, category, the discipline it belongs to or requires, the milestones that open it,
 * the hint shown while it is closed, and what a team pays to leave the discipline.
 */
@OnlyIn(Dist.CLIENT)
public final class NewChapterScreen extends FitScreen {
    /**
     * FIELD_H is the height of every edit box and SEC_H the height of a section header bar;
     * HEADER_H and FOOTER_H bound the scrolling view between them.
     */
    private static final int HEADER_H = 32, FOOTER_H = 32, MARGIN = 14, MAX_W = 520, FIELD_H = 16, SEC_H = 18;

    /** What the screen produces. */
    public record Result(String title, String group, String discipline, String requires, String description, int order,
                         String namespace, String milestones, String milestoneHint, String switchCost) {
        /**
         * Used by `finish` to put back the starting category when the category box was left empty.
         */
        public Result withGroup(String newGroup) {
            return new Result(title, newGroup, discipline, requires, description, order, namespace, milestones, milestoneHint, switchCost);
        }

        /**
         * An order of 0 means no order, which `applyTo` turns into removing the key.
         */
        public static Result blank(String group, String namespace) {
            return new Result("", group, "", "", "", 0, namespace, "", "", "");
        }

        /** The milestones that open the tree, split from the comma separated list. */
        public List<String> milestoneList() {
            // Blank pieces are dropped, so " a, ,b " gives [a, b] and an empty string gives an
            // empty list.
            List<String> out = new ArrayList<>();
            for (String part : milestones.split(",")) {
                String t = part.trim();
                if (!t.isEmpty()) out.add(t);
            }
            return out;
        }

        /** The switch cost as json, keeping only known data types with positive amounts; null when nothing is left. */
        public JsonObject switchCostJson() {
            // If "foo" were a known id, "FOO=5, foo=x, bar" would give {foo: 5}. Keys are
            // lowercased, a repeated key keeps its last valid amount, and zero, negative or
            // non-numeric amounts are skipped.
            JsonObject out = new JsonObject();
            for (String part : switchCost.split(",")) {
                String[] kv = part.split("=");
                if (kv.length != 2) continue;
                String key = kv[0].trim().toLowerCase();
                boolean known = false;
                for (ConfluxDataType t : ConfluxDataType.values()) known |= t.id().equals(key);
                if (!known) continue;
                try {
                    long amount = Long.parseLong(kv[1].trim());
                    if (amount > 0) out.addProperty(key, amount);
                } catch (NumberFormatException ignored) {
                }
            }
            // Returning null instead of an empty object is what makes `applyTo` remove
            // `switch_cost`.
            return out.size() == 0 ? null : out;
        }

        /** Formats a cost map as comma separated id=amount pairs. */
        public static String formatSwitchCost(Map<ConfluxDataType, Long> cost) {
            // Produces the same "id=amount, id=amount" shape that the constructor and
            // `switchCostJson` parse back.
            StringBuilder sb = new StringBuilder();
            cost.forEach((t, v) -> {
                if (sb.length() > 0) sb.append(", ");
                sb.append(t.id()).append('=').append(v);
            });
            return sb.toString();
        }

        /**
         * Writes these settings into a chapter json object; the title and category only when asked to.
         */
        public void applyTo(JsonObject json, boolean includeTitleAndGroup) {
            if (includeTitleAndGroup) {
                json.addProperty("title", title);
                json.addProperty("group", group);
            }
            // The description is always written, even when empty, unlike the optional keys below.
            json.addProperty("description", description);
            put(json, "discipline", discipline);
            put(json, "requires_discipline", requires);
            put(json, "milestone_hint", milestoneHint);
            // `read` turns a blank or unparsable order box into 0, so clearing the box removes
            // `order` from the json.
            if (order == 0) json.remove("order"); else json.addProperty("order", order);
            List<String> list = milestoneList();
            // An empty list removes the key instead of writing an empty array.
            if (list.isEmpty()) json.remove("requires_milestones");
            else {
                JsonArray arr = new JsonArray();
                list.forEach(arr::add);
                json.add("requires_milestones", arr);
            }
            JsonObject sc = switchCostJson();
            if (sc == null) json.remove("switch_cost");
            else json.add("switch_cost", sc);
        }

        private static void put(JsonObject json, String key, String value) {
            // Clearing a field in the form therefore deletes the key rather than storing an empty
            // string.
            if (value.isEmpty()) json.remove(key);
            else json.addProperty(key, value);
        }
    }

    /**
     * The screen shown again after saving or closing.
     */
    private final Screen parent;
    /**
     * Called only by `finish`, so cancelling never reaches it.
     */
    private final Consumer<Result> onDone;
    /**
     * When true, the namespace box is not laid out, and `read` keeps the starting namespace.
     */
    private final boolean editing;
    /**
     * Kept for the header text, the namespace when editing, and the category fallback in `finish`.
     */
    private final Result initial;

    /**
     * Declared in the order they are drawn; `label` is the header text.
     */
    private enum Section {
        BASIC("Basics"), DISCIPLINE("Discipline"), OPENING("What opens it"), LEAVING("Leaving the discipline (abandonment cost)");

        final String label;

        Section(String label) {
            this.label = label;
        }
    }

    /** A rectangle used for hit tests. */
    private record Rect(int x, int y, int w, int h) {
        boolean has(double mx, double my) {
            // Half-open on the right and bottom: Rect(10, 0, 20, 5) contains x 29.9 but not x 30.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** One "pencil" opener: the box it edits, the label used as the pop-out's heading, and where it was last drawn. */
    private record Pencil(Rect rect, EditBox box, String heading) {
    }

    /**
     * Each is created through `box`, which also adds it to `allBoxes`.
     */
    private final EditBox title, group, namespace, discipline, requires, milestones, hint, description, order;
    /** What a team pays to walk away from the discipline, one box per available data type. */
    private final Map<ConfluxDataType, EditBox> leaving = new EnumMap<>(ConfluxDataType.class);
    /**
     * Every box made by `box`, used to register the widgets in `init` and to hide them all at the
     * start of each frame.
     */
    private final List<EditBox> allBoxes = new ArrayList<>();
    /**
     * Sections currently folded shut; a header click toggles membership.
     */
    private final Set<Section> collapsed = EnumSet.noneOf(Section.class);
    /**
     * Rebuilt each frame by `sectionHeader`, so `click` only hits headers that were drawn last
     * frame.
     */
    private final Map<Section, Rect> headers = new EnumMap<>(Section.class);
    /**
     * Cleared and refilled each frame by `pencilField`.
     */
    private final List<Pencil> pencils = new ArrayList<>();

    /**
     * `contentH` is measured by the last render, so before the first frame `scrolled` clamps
     * `scroll` to 0.
     */
    private int scroll = 0, contentH = 0;

    public NewChapterScreen(Screen parent, boolean editing, Result initial, Consumer<Result> onDone) {
        super(Component.literal(editing ? "Edit chapter" : "New chapter"), 380, 240);
        this.parent = parent;
        this.editing = editing;
        this.initial = initial;
        this.onDone = onDone;
        Font font = Minecraft.getInstance().font;
        title = box(font, initial.title(), "chapter title");
        group = box(font, initial.group(), "category, such as Discipline/Tier 1");
        namespace = box(font, initial.namespace(), "mypack");
        // An order of 0 shows as an empty box so the "0" hint appears instead.
        order = box(font, initial.order() == 0 ? "" : String.valueOf(initial.order()), "0");
        // Digits with an optional leading minus; "" and a lone "-" pass the filter and later read
        // as 0.
        order.setFilter(s -> s.matches("-?[0-9]*"));
        description = box(font, initial.description(), "what the chapter is about");

        discipline = box(font, initial.discipline(), "discipline id: makes this that discipline's main tree");
        requires = box(font, initial.requires(), "discipline id: only that discipline can research it");
        milestones = box(font, initial.milestones(),
                "milestone names, separated by commas; any one opens the tree");
        hint = box(font, initial.milestoneHint(), "shown while the tree is closed");

        Map<String, Long> have = new HashMap<>();
        // Parsed loosely here, with no type or sign check: "foo=3, bad" gives {foo: 3}, and pairs
        // that fail to parse are skipped.
        for (String part : initial.switchCost().split(",")) {
            String[] kv = part.split("=");
            if (kv.length != 2) continue;
            try {
                have.put(kv[0].trim().toLowerCase(), Long.parseLong(kv[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        for (ConfluxDataType type : ConfluxDataType.values()) {
            // Only available types get a box, so a cost stored for another type is dropped when
            // `read` rebuilds the string.
            if (!type.isAvailable()) continue;
            long v = have.getOrDefault(type.id(), 0L);
            EditBox b = box(font, v == 0 ? "" : String.valueOf(v), "0");
            // Digits only, so a negative cost can't be typed.
            b.setFilter(s -> s.matches("[0-9]*"));
            leaving.put(type, b);
        }

        // Sections with nothing filled in start collapsed.
        if (have.isEmpty()) collapsed.add(Section.LEAVING);
        // `BASIC` and `DISCIPLINE` are never collapsed here, so they always start open.
        if (initial.milestones().isBlank() && initial.milestoneHint().isBlank()) collapsed.add(Section.OPENING);
    }

    private EditBox box(Font font, String value, String hintText) {
        // Position and width are placeholders; `place` sets the real ones every frame.
        EditBox b = new EditBox(font, 0, 0, 100, FIELD_H, Component.empty());
        b.setMaxLength(512);
        b.setHint(Component.literal(hintText));
        b.setValue(value);
        // Shows the start of a long value instead of its end.
        b.moveCursorToStart(false);
        allBoxes.add(b);
        return b;
    }

    @Override
    protected void init() {
        fit();
        // The boxes are created once in the constructor, so running `init` again re-adds the same
        // boxes and keeps their text.
        for (EditBox b : allBoxes) addRenderableWidget(b);
        setInitialFocus(title);
    }

    private int accent() {
        return ConfluxTheme.accent();
    }

    private int colW() {
        // Capped at MAX_W with MARGIN on both sides: a width of 400 gives a 372-wide column at x
        // 14, and 1200 gives 520 at x 340.
        return Math.min(MAX_W, vw - MARGIN * 2);
    }

    private int colX() {
        return (vw - colW()) / 2;
    }

    private int viewTop() {
        return HEADER_H + 1;
    }

    private int viewBottom() {
        return vh - FOOTER_H - 1;
    }

    /** Reads the form contents into a {@link Result}. */
    private Result read() {
        int o = 0;
        try {
            // A blank box or a lone "-" fails to parse and leaves 0, which `applyTo` treats as no
            // order.
            o = Integer.parseInt(order.getValue().trim());
        } catch (NumberFormatException ignored) {
        }
        StringBuilder cost = new StringBuilder();
        // Empty boxes and ones holding exactly "0" are left out: "5" in foo's box and nothing in
        // bar's gives "foo=5". "00" is kept here and later dropped by `switchCostJson`.
        leaving.forEach((type, b) -> {
            String v = b.getValue().trim();
            if (v.isEmpty() || v.equals("0")) return;
            if (cost.length() > 0) cost.append(", ");
            cost.append(type.id()).append('=').append(v);
        });
        // The namespace can't be changed when editing.
        String ns = editing ? initial.namespace() : namespace.getValue().trim().toLowerCase();
        // Every value except the description is trimmed.
        return new Result(title.getValue().trim(), group.getValue().trim(), discipline.getValue().trim(),
                requires.getValue().trim(), description.getValue(), o, ns, milestones.getValue().trim(),
                hint.getValue().trim(), cost.toString());
    }

    /** Moves one widget to its row, and hides and deactivates it when it is outside the view. */
    private void place(EditBox box, int x, int y, int w, int top, int bottom) {
        // A box counts as in view if any part overlaps the band: with top 33, a box at y 20
        // reaches 36 and stays shown. Boxes out of view are made inactive so they take neither
        // clicks nor focus.
        boolean inView = y + FIELD_H > top && y < bottom;
        box.setX(x);
        box.setY(y);
        box.setWidth(w);
        box.visible = inView;
        box.active = inView;
    }

    private int field(GuiGraphics g, String label, EditBox box, int x, int y, int w, int top, int bottom) {
        // The label takes a 10-pixel row above the box: from y 100 the box sits at 110 and the
        // next row starts at 134.
        if (label != null) {
            g.drawString(font, "\u00a77" + label, x + 4, y, 0xFFFFFF, false);
            y += 10;
        }
        place(box, x, y, w, top, bottom);
        return y + FIELD_H + 8;
    }

    /**
     * A labelled box with a ✎ button beside it that opens the box's text in a larger editor.
     *
     * @return the y of the next row
     */
    private int pencilField(GuiGraphics g, String label, EditBox box, String heading, int x, int y, int w,
                            int top, int bottom, int mx, int my) {
        g.drawString(font, "\u00a77" + label, x + 4, y, 0xFFFFFF, false);
        y += 10;
        place(box, x, y, w - 24, top, bottom);
        // The button sits 20 wide at the right edge; the box is narrowed by 24, leaving a 4-pixel
        // gap.
        Rect pencil = new Rect(x + w - 20, y, 20, FIELD_H);
        // Hover is ignored while the button is scrolled under the header or footer.
        boolean hov = pencil.has(mx, my) && y + FIELD_H > top && y < bottom;
        g.fill(pencil.x(), pencil.y(), pencil.x() + pencil.w(), pencil.y() + pencil.h(), hov ? 0xFF22223A : 0xFF14142A);
        g.renderOutline(pencil.x(), pencil.y(), pencil.w(), pencil.h(), hov ? accent() : ConfluxTheme.BORDER);
        g.drawCenteredString(font, hov ? "\u00a7e\u270e" : "\u00a77\u270e", pencil.x() + 10, pencil.y() + 4, 0xFFFFFF);
        // Recorded even when out of view; `click` rejects points outside the view before it looks
        // at pencils.
        pencils.add(new Pencil(pencil, box, heading));
        return y + FIELD_H + 8;
    }

    private int sectionHeader(GuiGraphics g, Section s, int x, int y, int w, int mx, int my, int accent) {
        Rect r = new Rect(x, y, w, SEC_H);
        // Saved for `click`, which toggles the section when this rectangle is hit.
        headers.put(s, r);
        boolean hov = r.has(mx, my) && my >= viewTop() && my < viewBottom();
        g.fill(x, y, x + w, y + SEC_H, hov ? 0xFF20202E : 0xFF1A1A26);
        g.fill(x, y, x + 2, y + SEC_H, accent);
        g.drawString(font, (collapsed.contains(s) ? "\u00a77\u25b8 " : "\u00a7f\u25be ") + s.label,
                x + 8, y + (SEC_H - 8) / 2, 0xFFFFFF, false);
        return y + SEC_H + 6;
    }

    private void button(GuiGraphics g, Rect r, String label, int mx, int my, int base, int hover, boolean enabled) {
        // A disabled button is drawn without hover; `finish` does its own title check, so clicking
        // it still does nothing.
        boolean hov = enabled && r.has(mx, my);
        g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), hov ? hover : base);
        g.renderOutline(r.x(), r.y(), r.w(), r.h(), ConfluxTheme.BORDER);
        g.drawCenteredString(font, label, r.x() + r.w() / 2, r.y() + (r.h() - 8) / 2 + 1, 0xFFFFFF);
    }

    private Rect saveButton() {
        return new Rect(vw - MARGIN - 110, vh - FOOTER_H + 8, 110, FIELD_H);
    }

    private Rect cancelButton() {
        // Placed 8 pixels left of the save button, both in the footer.
        return new Rect(vw - MARGIN - 110 - 8 - 110, vh - FOOTER_H + 8, 110, FIELD_H);
    }

    // --- rendering ----------------------------------------------------------------------------------------------

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        ConfluxTheme.refresh();
        g.fill(0, 0, vw, vh, ConfluxTheme.BG);
        int accent = accent();

        // All fields are hidden first; the ones still in view are switched back on as they are laid out below.
        for (EditBox b : allBoxes) {
            b.visible = false;
            b.active = false;
        }
        headers.clear();
        pencils.clear();

        int x = colX(), w = colW();
        // Content starts 8 pixels below the view top and moves up by `scroll`.
        int y = viewTop() + 8 - scroll;
        int top = viewTop(), bottom = viewBottom();

        // Clips drawing to the band between header and footer so scrolled content can't paint over
        // them.
        GuiScissor.enable(g, 0, top, vw, bottom);

        y = sectionHeader(g, Section.BASIC, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.BASIC)) {
            y = field(g, "Title", title, x, y, w, top, bottom);
            y = field(g, "Category \u00a78(the sidebar heading; nest with /, such as Discipline/Tier 1)", group, x, y, w, top, bottom);
            if (!editing) {
                y = field(g, "Namespace \u00a78(the first part of the tree's id, such as mypack in mypack:my_tree)",
                        namespace, x, y, w, top, bottom);
            }
            y = field(g, "Order in its category \u00a78(lowest first)", order, x, y, 120, top, bottom);
            y = pencilField(g, "Description", description, "the description", x, y, w, top, bottom, mx, my);
        }

        y = sectionHeader(g, Section.DISCIPLINE, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.DISCIPLINE)) {
            y = field(g, "Main tree of discipline \u00a78(optional: phoenix, sculk, void, sealed_a or sealed_b)",
                    discipline, x, y, w, top, bottom);
            // Drawn at y - 6, inside the 8-pixel gap `field` leaves under the box; the extra 8
            // makes room for it.
            g.drawString(font, "\u00a78Makes this that discipline's main tree: the one the picker looks for, with the commitment node.",
                    x + 4, y - 6, 0xFFFFFF, false);
            y += 8;
            y = field(g, "Only for discipline \u00a78(optional)", requires, x, y, w, top, bottom);
            g.drawString(font, "\u00a78Only teams in that discipline can research it. Before choosing, everyone can read it.",
                    x + 4, y - 6, 0xFFFFFF, false);
            y += 8;
        }

        y = sectionHeader(g, Section.OPENING, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.OPENING)) {
            y = field(g, "Opens with milestone \u00a78(comma separated; any one is enough; optional)",
                    milestones, x, y, w, top, bottom);
            y = field(g, "Hint while it is closed \u00a78(optional)", hint, x, y, w, top, bottom);
        }

        y = sectionHeader(g, Section.LEAVING, x, y, w, mx, my, accent);
        if (!collapsed.contains(Section.LEAVING)) {
            g.drawString(font, "\u00a78What a team pays to leave this discipline. Committed teams pay ten times this. Leave every box empty for free.",
                    x + 4, y, 0xFFFFFF, false);
            y += 14;
            for (Map.Entry<ConfluxDataType, EditBox> entry : leaving.entrySet()) {
                ConfluxDataType type = entry.getKey();
                g.drawString(font, type.displayComponent(), x + 8, y + 4, 0xFFFFFF, false);
                // Boxes start 130 pixels in, after the type name, and are at most 160 wide.
                place(entry.getValue(), x + 130, y, Math.min(160, w - 140), top, bottom);
                y += FIELD_H + 6;
            }
            y += 4;
        }

        // Adding `scroll` back gives the unscrolled bottom: a last y of 500 at scroll 100 with
        // viewTop 33 gives 575.
        contentH = (y + scroll) - viewTop() + 8;

        g.disableScissor();
        GuiScissor.enable(g, 0, top, vw, bottom);
        // Widgets are drawn inside the same clip, so a half-visible box is cut at the band edge.
        renderWidgets(g, mx, my, pt);
        g.disableScissor();

        // Clamped after measuring so that collapsing a section pulls `scroll` back: content 575 in
        // a 300-high view allows at most 275.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentH - (bottom - top))));

        // Header
        g.fill(0, 0, vw, HEADER_H, ConfluxTheme.HEADER);
        g.fillGradient(0, 0, vw, HEADER_H, ConfluxTheme.withAlpha(accent, 70), 0x00000000);
        g.fill(0, HEADER_H, vw, HEADER_H + 1, accent);
        g.fill(0, 0, 3, HEADER_H, accent);
        g.drawString(font, editing ? "\u00a7eEditing chapter \u00a7f" + initial.title() : "\u00a7eNew chapter",
                14, 8, 0xFFFFFF, false);
        g.drawString(font, "\u00a78" + (editing
                        ? initial.namespace() + " \u00b7 changes save when you close this"
                        : "It starts with one node; right-click its canvas to add more."),
                14, 19, 0xFFFFFF, false);
        // Matches the close hit test in `click`, which covers the whole header height across x
        // vw-26 to vw-10.
        Rect close = new Rect(vw - 26, 8, 16, 16);
        g.drawString(font, close.has(mx, my) ? "\u00a7c\u00d7" : "\u00a77\u00d7", vw - 20, 12, 0xFFFFFF, false);

        // Footer
        g.fill(0, vh - FOOTER_H, vw, vh, ConfluxTheme.HEADER);
        g.fill(0, vh - FOOTER_H - 1, vw, vh - FOOTER_H, accent);
        // The save button is enabled only when the title has text, the same check `finish` makes.
        boolean ready = !title.getValue().isBlank();
        button(g, cancelButton(), editing ? "\u00a77Discard changes" : "\u00a7fCancel", mx, my, 0xFF14142A, 0xFF22223A, true);
        button(g, saveButton(), ready ? (editing ? "\u00a7aSave & close" : "\u00a7aCreate") : "\u00a78Save",
                mx, my, 0xFF112211, 0xFF224422, ready);
    }

    // --- input --------------------------------------------------------------------------------------------------

    @Override
    protected boolean click(double mx, double my, int btn) {
        // Header and footer buttons lie outside the view, so they are tested before the view
        // bounds check below.
        if (btn == 0) {
            if (my < HEADER_H && mx >= vw - 26 && mx < vw - 10) {
                closeAndMaybeSave();
                return true;
            }
            if (saveButton().has(mx, my)) {
                finish();
                return true;
            }
            if (cancelButton().has(mx, my)) {
                onClose();
                return true;
            }
        }

        // Outside the view, only the base handling runs, so header and pencil rectangles hidden
        // under the header or footer can't be hit.
        if (my < viewTop() || my >= viewBottom()) return super.click(mx, my, btn);
        // Widgets get the click first, so a box takes focus before any section or pencil check.
        if (super.click(mx, my, btn)) return true;
        if (btn != 0) return false;

        for (Map.Entry<Section, Rect> entry : headers.entrySet()) {
            if (entry.getValue().has(mx, my)) {
                // `remove` returns false when the section was open, and then it is added instead.
                if (!collapsed.remove(entry.getKey())) collapsed.add(entry.getKey());
                return true;
            }
        }
        for (Pencil p : pencils) {
            if (p.rect().has(mx, my)) {
                // This same screen is the editor's parent, so collapsed sections, scroll and the
                // other boxes are kept while it is open; the callback writes the edited text back
                // into the box.
                Minecraft.getInstance().setScreen(new TextEditorScreen(this, p.heading(), p.box().getValue(),
                        v -> {
                            p.box().setValue(v);
                            p.box().moveCursorToStart(false);
                        }, accent()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrolled(double mx, double my, double sx, double delta) {
        // Each scroll step moves 24 pixels; a delta of -1 from scroll 0 gives 24, clamped to the
        // content below.
        scroll = (int) Math.max(0, Math.min(Math.max(0, contentH - (viewBottom() - viewTop())), scroll - delta * 24.0));
        return true;
    }

    // --- completion ---------------------------------------------------------------------------------------------

    private void finish() {
        // With a blank title, saving does nothing and the screen stays open.
        if (title.getValue().isBlank()) return;
        Result r = read();
        // An empty category box falls back to the starting category.
        onDone.accept(r.group().isEmpty() ? r.withGroup(initial.group()) : r);
        // `onDone` runs before the parent screen is shown again.
        Minecraft.getInstance().setScreen(parent);
    }

    /** Escape while editing keeps what was typed; cancelling a brand new chapter keeps nothing. */
    private void closeAndMaybeSave() {
        // A brand-new chapter, or an edit whose title was cleared, closes without calling
        // `onDone`.
        if (editing && !title.getValue().isBlank()) finish();
        else onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW key code for Escape.
        if (keyCode == 256) {
            closeAndMaybeSave();
            return true;
        }
        // 83 is the GLFW code for S and 0x2 is the Control modifier bit; this is handled before
        // the focused box sees the key.
        if (keyCode == 83 && (modifiers & 0x2) != 0) { // ctrl+s
            finish();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Skips `onDone`, so cancelling discards what was typed.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the form is open.
        return false;
    }
}
