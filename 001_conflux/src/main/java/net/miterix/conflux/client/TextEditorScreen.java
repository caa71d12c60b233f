/*
 * A full-screen editor for one text value with a live markdown preview. init lays out a centred
 * panel from the fitted view size, then builds the multiline text area and hex field, keeping
 * their contents if init runs again. renderScaled draws the panel, a character counter, the
 * preview and three rows of insert buttons. click hit-tests the same geometry to insert codes at
 * the cursor, confirm or cancel. The layout fields set in init are read by both render and click,
 * so init must run before either of them.
 */
package net.miterix.conflux.client;

import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.talmetro.wiki.client.rich.RichBlock;
import net.talmetro.wiki.client.rich.WikiMarkdownParser;
import net.talmetro.wiki.client.rich.WikiRichTextRenderer;

/** Multiline markdown text editor sized with the screen, with a live preview and insert rows
 *  for colours, hex colours and formatting. */
@OnlyIn(Dist.CLIENT)
public final class TextEditorScreen extends FitScreen {

    /**
     * Screen restored on confirm, cancel, Escape or a click outside the panel.
     */
    private final Screen parent;
    private final String heading;
    /**
     * Receives the edited text only through confirm; cancelling never calls it.
     */
    private final Consumer<String> onConfirm;
    /**
     * Read only when no text area exists yet, i.e. on the first init; later re-inits keep the
     * typed text instead.
     */
    private final String initial;
    private final int accent;

    private MultilineTextArea inputBox;
    private EditBox hexBox;
    /**
     * Panel size and top-left corner in the fitted view, recomputed on every init and shared by
     * rendering and click hit-testing.
     */
    private int pw;
    private int ph;
    private int px;
    private int py;
    /**
     * Top of the Confirm/Cancel row; every insert row is placed at a fixed offset above it, so
     * moving it moves them all.
     */
    private int btnY;
    private int editorW;

    public TextEditorScreen(Screen parent, String heading, String initial,
                            Consumer<String> onConfirm, int accent) {
        super(Component.literal(heading), 560, 340);
        this.parent = parent;
        this.heading = heading;
        this.initial = initial;
        this.onConfirm = onConfirm;
        this.accent = accent;
    }

    private static final int C_BTN = 0xFF1A1A24;
    private static final int C_BTN_HOV = 0xFF22222E;
    private static final int C_GREEN = 0xFF1A2A1A;
    /**
     * Caps the text area and turns the counter red once the text reaches it.
     */
    private static final int MAX_LENGTH = 4000;

    /**
     * Paired index by index with COLOR_VALUES; render and click index both arrays with the same i,
     * so the two must stay the same length.
     */
    private static final char[] COLOR_CODES = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'r'
    };
    private static final int[] COLOR_VALUES = {
            0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00,
            0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF,
            0xFFFFFF55, 0xFFFFFFFF, 0xFFFFFFFF
    };

    /** Markdown formatting row. */
    private static final String[] MD_LABELS = {"B", "I", "H", "-", "[]", "T", "R", "PB"};
    /**
     * Each entry is passed unchanged to forceInsert when the button at the same index in MD_LABELS
     * is clicked; MD_TIPS follows the same order.
     */
    private static final String[] MD_INSERTS = {"**", "*", "# ", "- ", "[](url)", "[](tip:msg)", "{reset}", "\n---\n"};
    private static final String[] MD_TIPS = {"Bold: wrap text in ** **", "Italic: wrap text in * *", "Heading",
            "Bullet list", "Link", "Hover tooltip: [text](tip:message)", "Reset formatting", "Page break"};

    /** Second row: extended blocks (lists, quotes, callouts, code, tables, spoiler). */
    private static final String[] MD2_LABELS = {"1.", "[x]", ">", "`c`", "```", "Tbl", "!", ":::"};
    /**
     * Same index pairing with MD2_LABELS and MD2_TIPS; block inserts start with a newline so they
     * begin on a fresh line.
     */
    private static final String[] MD2_INSERTS = {
            "1. ", "- [ ] ", "> ",
            "`code`", "\n```\n\ncode\n```\n",
            "\n| A | B |\n|---|---|\n| a | b |\n",
            ":::warning Title\n\n:::\n",
            ":::spoiler Title\n\n:::\n"};
    private static final String[] MD2_TIPS = {"Numbered list", "Checklist", "Quote",
            "Inline code", "Code block", "Table", "Warning box", "Spoiler"};

    // Live preview state (re-parsed only when the text changes).
    private String previewSource = null;
    /**
     * Parsed blocks cached for previewSource, so parsing happens only when the text differs from
     * the last frame.
     */
    private List<RichBlock> previewBlocks = List.of();
    /**
     * Pixel offset into the preview; its upper bound is applied during rendering, once the content
     * height is known.
     */
    private int previewScroll = 0;

    @Override
    protected void init() {
        fit();
        // init can run again on resize, so the old widgets' values are read before the widgets are
        // replaced.
        String keptText = inputBox != null ? inputBox.getValue() : initial;
        String keptHex = hexBox != null ? hexBox.getValue() : "";

        // Wider panel, editor on the left, live preview on the right. The basic formatting row
        // sits lowest, the hex row above it and the extended blocks above that.
        pw = Math.min(1000, vw - 60);
        ph = Math.min(700, vh - 60);
        // Centres the panel; e.g. vw 800 gives pw min(1000, 740) = 740 and px (800 - 740) / 2 =
        // 30.
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
        btnY = py + ph - 24;
        // Editor gets 11/20 of the panel; with pw 740 that is 407, leaving the preview 740 - 407 -
        // 12 = 321 wide.
        editorW = pw * 11 / 20;

        // Height ph - 100 leaves room below for the three insert rows and the button row.
        inputBox = addRenderableWidget(new MultilineTextArea(font, px + 8, py + 26,
                editorW - 12, ph - 100, MAX_LENGTH));
        inputBox.setAccent(accent);
        inputBox.setValue(keptText);
        // Puts the cursor at the start so a long kept text opens at its top.
        inputBox.seekToStart();
        setInitialFocus(inputBox);

        // Hex-colour insert field.
        hexBox = new EditBox(font,
                px + 8 + font.width("Hex: "), btnY - 36, 58, 12, Component.empty());
        // Seven characters fit a '#' plus six hex digits.
        hexBox.setMaxLength(7);
        hexBox.setHint(Component.literal("#RRGGBB"));
        hexBox.setValue(keptHex);
        addRenderableWidget(hexBox);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        // Theme colours are refreshed each frame before any of them are read.
        ConfluxTheme.refresh();
        g.fill(0, 0, vw, vh, ConfluxTheme.BG);
        g.fill(px, py, px + pw, py + ph, ConfluxTheme.PANEL);
        g.renderOutline(px, py, pw, ph, ConfluxTheme.BORDER);
        g.fill(px + 1, py, px + pw - 1, py + 2, accent);
        g.fillGradient(px + 1, py + 2, px + pw - 1, py + 22,
                ConfluxTheme.withAlpha(accent, 50), 0x00000000);

        g.drawString(font, "§eEditing §f" + heading, px + 10, py + 9, 0xFFFFFF, false);

        // The counter is right-aligned to the editor's edge; e.g. 4000 used shows "4000 / 4000" in
        // red.
        int used = inputBox.getValue().length();
        String count = used + " / " + MAX_LENGTH;
        g.drawString(font, (used >= MAX_LENGTH ? "§c" : "§8") + count,
                px + editorW - 8 - font.width(count), py + 9, 0xFFFFFF, false);

        // Editor, live preview, and the three insert rows, then Confirm / Cancel.
        renderWidgets(g, mx, my, pt);
        // Preview and rows are drawn after the widgets, so they sit on top of them.
        renderPreview(g);
        renderHexRow(g);
        renderColorAndFormats(g, mx, my);
        renderFormatButtons2(g, mx, my);
        // With pw 740, half is 364: Confirm spans px+6 to px+370 and Cancel px+373 to px+737,
        // matching the ranges click tests.
        int half = pw / 2 - 6;
        button(g, mx, my, px + 6, btnY, half, 16, "§a✓ Confirm", C_GREEN);
        button(g, mx, my, px + pw / 2 + 3, btnY, half, 16, "§c✕ Cancel", C_BTN);
    }

    /** Re-parse and render the live markdown preview to the right of the editor box. */
    private void renderPreview(GuiGraphics g) {
        // The preview box starts 4 px right of the editor split and shares the editor's top and
        // height.
        int x = px + editorW + 4;
        int w = pw - editorW - 12;
        int top = py + 26;
        int h = ph - 100;
        g.fill(x, top, x + w, top + h, ConfluxTheme.PANEL_DEEP);
        g.renderOutline(x, top, w, h, ConfluxTheme.BORDER);
        g.drawString(font, "§8Preview", x + 6, py + 12, 0xFFFFFF, false);

        String text = inputBox.getValue();
        // previewSource starts null, so the first frame always parses.
        if (!text.equals(previewSource)) {
            previewSource = text;
            // A parse failure shows an empty preview instead of throwing out of the render call.
            try {
                previewBlocks = text.isEmpty() ? List.of()
                        : WikiMarkdownParser.parse(text, false, true);
            } catch (RuntimeException ignored) {
                previewBlocks = List.of();
            }
        }

        int contentH = WikiRichTextRenderer
                .measureBlocksHeight(font, previewBlocks, w - 12, new HashSet<>());
        // Clamps scroll to the overflow; e.g. content 500 high in a box 400 high allows at most
        // 500 - 392 = 108.
        previewScroll = Math.max(0, Math.min(previewScroll, Math.max(0, contentH - (h - 8))));
        // Clips block drawing to the inside of the outline so scrolled content never spills past
        // the box.
        GuiScissor.enable(g, x + 1, top + 1, x + w - 1, top + h - 1);
        WikiRichTextRenderer.renderBlocks(g, font, previewBlocks, x + 6, top + 4, w - 12,
                previewScroll, top + 1, top + h - 1, accent, new HashSet<>());
        g.disableScissor();
    }

    private void renderHexRow(GuiGraphics g) {
        int rowY = btnY - 36;
        g.drawString(font, "§8Hex: ", px + 8, rowY + 2, 0xFFFFFF, false);
        // Skips the 58-wide hex field plus a 2 px gap; click recomputes this same x for its hit
        // test.
        int insX = px + 8 + font.width("Hex: ") + 60;
        // Mouse -1,-1 keeps the Insert button from ever drawing a hover state.
        button(g, -1, -1, insX, rowY - 1, 40, 14, "Insert", C_BTN);
        String hexVal = hexBox.getValue().trim();
        // A swatch is drawn only for an exact "#" plus six hex digits, so parseLong cannot fail
        // here.
        if (hexVal.startsWith("#") && hexVal.length() == 7
                && hexVal.substring(1).matches("[0-9a-fA-F]{6}")) {
            // The value is parsed as a long and cast to int, and full alpha is OR-ed in so fill
            // draws it opaque.
            int swatch = 0xFF000000 | (int) Long.parseLong(hexVal.substring(1), 16);
            g.fill(insX + 44, rowY, insX + 58, rowY + 12, swatch);
        }
        g.drawString(font, "§8{#RRGGBB} colours work too", insX + 62, rowY + 2, 0xFFFFFF, false);
    }

    private void renderColorAndFormats(GuiGraphics g, int mx, int my) {
        int rowY = btnY - 22;
        int boxX = px + 8 + font.width("Colors: ");
        g.drawString(font, "§8Colors: ", px + 8, rowY + 2, 0xFFFFFF, false);

        for (int i = 0; i < COLOR_CODES.length; i++) {
            // 11 px swatches on a 13 px stride; the hover test and the click test use the same
            // box.
            int cx = boxX + i * 13;
            boolean hov = mx >= cx && mx < cx + 11 && my >= rowY && my < rowY + 11;
            g.fill(cx, rowY, cx + 11, rowY + 11, COLOR_VALUES[i]);
            g.renderOutline(cx, rowY, 11, 11, hov ? accent : 0xFF333333);
            // The tooltip shows the code character drawn in its own colour.
            if (hov) tip(Component.literal("§" + COLOR_CODES[i] + "§" + COLOR_CODES[i]));
        }

        for (int i = 0; i < MD_LABELS.length; i++) {
            int bx = fmtX(i);
            boolean hov = mx >= bx && mx < bx + 18 && my >= rowY && my < rowY + 12;
            g.fill(bx, rowY, bx + 18, rowY + 12, hov ? C_BTN_HOV : C_BTN);
            if (hov) {
                g.fill(bx, rowY, bx + 18, rowY + 1, accent);
                tip(Component.literal(MD_TIPS[i]));
            }
            // Only the first two labels are styled, bold for B and italic for I.
            String label = i == 0 ? "§l" + MD_LABELS[i]
                    : (i == 1 ? "§o" + MD_LABELS[i] : MD_LABELS[i]);
            g.drawCenteredString(font, label, bx + 9, rowY + 2, hov ? 0xFFFFFFFF : 0xFFAAAAAA);
        }
    }

    private int fmtX(int i) {
        // Right-aligns the row: 8 buttons × 20 - 2 = 158, so button 0 starts at px+pw-166 and the
        // last ends 8 px inside the panel edge.
        int total = MD_LABELS.length * 20 - 2;
        return px + pw - 8 - total + i * 20;
    }

    private void renderFormatButtons2(GuiGraphics g, int mx, int my) {
        int rowY = btnY - 50;
        for (int i = 0; i < MD2_LABELS.length; i++) {
            int bx = md2X(i);
            int bw = md2W(i);
            boolean hov = mx >= bx && mx < bx + bw && my >= rowY && my < rowY + 12;
            g.fill(bx, rowY, bx + bw, rowY + 12, hov ? C_BTN_HOV : C_BTN);
            if (hov) {
                g.fill(bx, rowY, bx + bw, rowY + 1, accent);
                tip(Component.literal(MD2_TIPS[i]));
            }
            g.drawCenteredString(font, MD2_LABELS[i], bx + bw / 2, rowY + 2,
                    hov ? 0xFFFFFFFF : 0xFFAAAAAA);
        }
    }

    private int md2W(int i) {
        // Each button is its label width plus 6, but never narrower than 16.
        return Math.max(16, font.width(MD2_LABELS[i]) + 6);
    }

    private int md2X(int index) {
        int x = px + 8;
        // Sums the widths and 2 px gaps of all earlier buttons, so a longer label shifts every
        // button after it.
        for (int i = 0; i < index; i++) x += md2W(i) + 2;
        return x;
    }

    private void button(GuiGraphics g, int mx, int my, int x, int y, int w, int h,
                        String label, int bg) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, hov ? C_BTN_HOV : bg);
        if (hov) g.fill(x, y, x + w, y + 1, accent);
        g.drawCenteredString(font, label, x + w / 2,
                y + (h - 8) / 2, hov ? accent : ConfluxTheme.TEXT);
    }

    @Override
    protected boolean click(double mx, double my, int btn) {
        // Widgets such as the text area and hex field get the click first.
        if (super.click(mx, my, btn)) return true;
        int half = pw / 2 - 6;
        if (mx >= px + 6 && mx < px + 6 + half && my >= btnY && my < btnY + 16) {
            confirm();
            return true;
        }
        if (mx >= px + pw / 2.0 + 3 && mx < px + pw - 3 && my >= btnY && my < btnY + 16) {
            onClose();
            return true;
        }

        // Hex-colour insert button: "{#RRGGBB}" from the Hex field.
        int hexRowY = btnY - 36;
        int insX = px + 8 + font.width("Hex: ") + 60;
        if (mx >= insX && mx < insX + 40 && my >= hexRowY - 1 && my < hexRowY + 13) {
            String hex = hexBox.getValue().trim();
            // A missing '#' is added; only the length is checked before the value is uppercased
            // and inserted as {#RRGGBB}.
            if (!hex.startsWith("#")) hex = "#" + hex;
            if (hex.length() == 7) {
                // Focus returns to the editor so the insert lands at its cursor after the button
                // click.
                setInitialFocus(inputBox);
                inputBox.forceInsert("{" + hex.toUpperCase() + "}");
            }
            return true;
        }

        // The colour swatches and the basic formatting row share this y; their x ranges keep them
        // apart.
        int rowY = btnY - 22;
        int boxX = px + 8 + font.width("Colors: ");
        for (int i = 0; i < COLOR_CODES.length; i++) {
            int cx = boxX + i * 13;
            if (mx >= cx && mx < cx + 11 && my >= rowY && my < rowY + 11) {
                setInitialFocus(inputBox);
                inputBox.forceInsert("§" + COLOR_CODES[i]);
                return true;
            }
        }

        for (int i = 0; i < MD_LABELS.length; i++) {
            int bx = fmtX(i);
            if (mx >= bx && mx < bx + 18 && my >= rowY && my < rowY + 12) {
                setInitialFocus(inputBox);
                inputBox.forceInsert(MD_INSERTS[i]);
                return true;
            }
        }

        int row2 = btnY - 50;
        for (int i = 0; i < MD2_LABELS.length; i++) {
            int bx = md2X(i);
            int bw = md2W(i);
            if (mx >= bx && mx < bx + bw && my >= row2 && my < row2 + 12) {
                setInitialFocus(inputBox);
                inputBox.forceInsert(MD2_INSERTS[i]);
                return true;
            }
        }

        // A click outside the panel that hit nothing else closes the screen.
        if (mx < px || mx >= px + pw || my < py || my >= py + ph) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    protected boolean scrolled(double mx, double my, double sx, double delta) {
        // Anything right of the editor split scrolls the preview, 18 px per notch; the upper bound
        // is applied on the next render.
        if (mx >= px + editorW) {
            previewScroll = Math.max(0, previewScroll - (int) (delta * 18));
            return true;
        }
        // Otherwise the text area scrolls first; super gets the event with the horizontal amount
        // zeroed.
        if (inputBox.scrollBy(delta)) return true;
        return super.scrolled(mx, my, 0, delta);
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // 256 = Escape
        if (kc == 256) { onClose(); return true; }
        // 257 = Enter, modifier bit 2 = Control
        if (kc == 257 && (mod & 2) != 0) {
            confirm();
            return true;
        }
        return super.keyPressed(kc, sc, mod);
    }

    private void confirm() {
        try {
            // The finally block returns to the parent even if the callback throws.
            onConfirm.accept(inputBox.getValue());
        } finally {
            Minecraft.getInstance().setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        // Leaves without calling onConfirm, so the edits are discarded.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }
}
