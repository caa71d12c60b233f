package net.miterix.conflux.client.cinema;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.miterix.conflux.cinema.CinemaPage;

/**
 * Everything a page draws, pre-measured into model units.
 *
 * <p>A page is a rectangular plate centred on the origin; content is laid out
 * inside it and a layout records whether everything fit.
 */
public final class CinemaLayout {
    /**
     * Inner margin between plate edge and content.
     */
    public static final float PAD = 0.2f;

    /**
     * The plate, in model units; centred on the origin.
     */
    public Rect plate;
    /**
     * Header band holding the title; null when the page has none.
     */
    public Rect header;
    /**
     * Scroll viewport bounds and speed, set when the page scrolls.
     */
    public float viewTop;
    public float viewBottom;
    public float scrollSpeed;
    public TextLine counter;
    public TextLine hint;
    /**
     * Whether the content fit the plate at this size.
     */
    private boolean fits = true;

    private CinemaLayout() {
    }

    /**
     * Compute a page's layout for a plate of {@code width} x {@code height}
     * with body text at {@code textScale}.
     *
     * <p>Tries successively smaller sizes and returns the first layout that fits,
     * or the smallest one when none does.
     */
    public static CinemaLayout of(Font font, CinemaPage page, float textScale,
                                  float width, float height, int pageIndex, int pageCount,
                                  boolean centredText) {
        CinemaLayout last = null;
        // Fits run from 1 down to 0.5. Text never shrinks below 0.65×, so at fit 0.5 pictures are
        // at half size while text is at 0.65×.
        for (float fit : new float[]{1f, 0.85f, 0.72f, 0.60f, 0.50f}) {
            // The text shrinks a little less than the pictures, so it stays
            // readable at a distance even in a shorter plate.
            last = build(font, page, textScale * Math.max(0.65f, fit), fit,
                    width, height, pageIndex, pageCount, centredText);
            // The first fitting size wins, so fit is only reduced when the larger one overflows.
            if (last.fits) return last;
        }
        return last;
    }

    /**
     * One layout attempt at a given fit; {@code fit} scales the pictures.
     */
    private static CinemaLayout build(Font font, CinemaPage page, float textScale,
                                      float fit, float width, float height,
                                      int pageIndex, int pageCount, boolean centredText) {
        CinemaLayout layout = new CinemaLayout();
        // Y grows upward: content starts at the top edge and y decreases, and a Rect's y1 is its
        // upper edge.
        layout.plate = new Rect(-width / 2, -height / 2, width / 2, height / 2);
        float innerW = width - 2 * PAD;
        float left = -width / 2 + PAD;
        float right = width / 2 - PAD;
        float top = height / 2 - PAD;
        float y = top;
        float bottom = -height / 2 + PAD;
        // The line height includes 2 font pixels of leading; lineHeight 9 at scale 0.02 gives
        // 0.22.
        float lineH = (font.lineHeight + 2) * textScale;

        // The navigation row exists only with more than one page, so counter stays null on single
        // pages. prev and next are 0.7 wide at the bottom corners.
        if (pageCount > 1) {
            float nav = 0.3f;
            float navTop = bottom, navBottom = bottom + nav;
            layout.hits.add(new Hit(new Rect(left, navTop, left + 0.7f, navBottom), "prev", "<"));
            layout.hits.add(new Hit(new Rect(right - 0.7f, navTop, right, navBottom), "next", ">"));
            layout.counter = new TextLine(Component.literal((pageIndex + 1) + " / " + pageCount)
                    .getVisualOrderText(), 0, (navTop + navBottom) / 2, textScale, true);
            // Later rows stack upward from bottom, so content above stays clear of the navigation.
            bottom = navBottom + 0.14f;
            // The first page explains the gesture once, when the page asks for it.
            if (pageIndex == 0 && page.hint()) {
                layout.hint = new TextLine(Component.literal("right-click to turn the page")
                        .getVisualOrderText(), 0, bottom + lineH * 0.5f, textScale * 0.8f, true);
                bottom += lineH + 0.04f;
            }
        }

        // Buttons sit in one centred row above the navigation, each at most 2.2 wide.
        List<CinemaPage.Button> buttons = page.buttons();
        if (!buttons.isEmpty()) {
            float gap = 0.15f, bh = 0.36f;
            // With innerW 4.6 and three buttons, (4.6 - 0.3)/3 ≈ 1.43 each; a single button is
            // capped at 2.2 and centred.
            float bw = Math.min(2.2f, (innerW - gap * (buttons.size() - 1)) / buttons.size());
            float rowW = bw * buttons.size() + gap * (buttons.size() - 1);
            float bx = -rowW / 2;
            for (CinemaPage.Button button : buttons) {
                layout.hits.add(new Hit(new Rect(bx, bottom, bx + bw, bottom + bh),
                        button.action(), button.label()));
                bx += bw + gap;
            }
            bottom += bh + 0.15f;
        }

        // Title, top-anchored and larger than the body.
        if (!page.title().isEmpty()) {
            float ts = textScale * 1.4f;
            float th = (font.lineHeight + 3) * ts;
            for (FormattedCharSequence line : font.split(
                    Component.literal(page.title()), (int) (innerW / ts))) {
                layout.titleLines.add(new TextLine(line, 0, y - th / 2, ts, true));
                y -= th;
            }
            y -= 0.08f;
            layout.header = new Rect(layout.plate.x0(), y, layout.plate.x1(), layout.plate.y1());
            y -= 0.1f;
        }

        // Picture strip: a row of equal boxes, each with up to two caption lines.
        if (!page.pictures().isEmpty()) {
            int count = page.pictures().size();
            float gap = 0.3f;
            // With innerW 4.6 and three pictures, (4.6 - 0.6)/3 = 1.33, which is capped to 1.0 and
            // then times fit, giving 0.85 at fit 0.85.
            float size = Math.min(1.0f, (innerW - gap * (count - 1)) / count) * fit;
            float capScale = textScale * 0.9f;
            float capLine = (font.lineHeight + 2) * capScale;
            // A caption may wrap across its box plus one gap, with a floor of 8 font pixels.
            int capWidth = Math.max(8, (int) ((size + gap) / capScale));
            float total = count * size + (count - 1) * gap;
            float px = -total / 2;
            int deepestCaption = 0;
            for (CinemaPage.Picture picture : page.pictures()) {
                layout.pictures.add(new Slot(picture, new Rect(px, y - size, px + size, y)));
                // Hits are added after navigation and buttons, and hitAt returns the first match,
                // so earlier regions win where they overlap. The picture's hit box extends 0.07
                // beyond it on every side.
                if (!picture.action().isEmpty()) {
                    layout.hits.add(new Hit(new Rect(px - 0.07f, y - size - 0.07f,
                            px + size + 0.07f, y + 0.07f), picture.action(), ""));
                }
                if (!picture.caption().isEmpty()) {
                    List<FormattedCharSequence> capLines = font.split(
                            Component.literal(picture.caption()), capWidth);
                    // Only two caption lines are kept; the strip's height follows the deepest
                    // caption shown.
                    int shown = Math.min(2, capLines.size());
                    deepestCaption = Math.max(deepestCaption, shown);
                    for (int i = 0; i < shown; i++) {
                        layout.bodyLines.add(new TextLine(capLines.get(i), px + size / 2,
                                y - size - capLine * (i + 0.8f), capScale, true));
                    }
                }
                px += size + gap;
            }
            y -= size + deepestCaption * capLine + 0.18f;
        }

        // Body, wrapped to the plate: either laid out below the header or, when
        // the page scrolls, set as a strip for the scroll viewport.
        if (!page.body().isEmpty()) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            // The -1 limit keeps trailing empty strings. Each blank line becomes a null spacer
            // that takes a line height but draws nothing.
            for (String paragraph : page.body().split("\n", -1)) {
                if (paragraph.isEmpty()) lines.add(null);
                else lines.addAll(font.split(Component.literal(paragraph),
                        (int) (innerW / textScale)));
            }
            float contentH = lines.size() * lineH;
            // Scroll lines are positioned from 0 downward, relative to the strip top. A scrolling
            // page never sets fits to false, so it is always laid out at full size.
            if (page.scroll() > 0) {
                float ly = 0;
                for (FormattedCharSequence line : lines) {
                    if (line != null) layout.scrollLines.add(
                            new TextLine(line, centredText ? 0 : left, ly - lineH / 2, textScale, centredText));
                    ly -= lineH;
                }
                layout.scrollHeight = contentH;
                layout.viewTop = y;
                layout.viewBottom = bottom;
                layout.scrollSpeed = page.scroll();
            } else {
                // A body-only page is vertically centred; otherwise the text
                // starts right below the title and pictures.
                float startY = page.title().isEmpty() && page.pictures().isEmpty()
                        ? (y + bottom) / 2 + contentH / 2 : y;
                float ly = startY;
                for (FormattedCharSequence line : lines) {
                    if (line != null) layout.bodyLines.add(
                            new TextLine(line, centredText ? 0 : left, ly - lineH / 2, textScale, centredText));
                    ly -= lineH;
                }
                // A 0.02 tolerance absorbs float rounding at the bottom edge.
                if (startY - contentH < bottom - 0.02f) layout.fits = false;
            }
        } else if (y < bottom - 0.02f) {
            layout.fits = false;
        }
        return layout;
    }

    /**
     * Hits are tested in insertion order: navigation, then buttons, then pictures.
     */
    public Hit hitAt(float x, float y) {
        for (Hit hit : hits) if (hit.rect().contains(x, y)) return hit;
        return null;
    }

    /**
     * Axis-aligned rectangle in model units.
     */
    public record Rect(float x0, float y0, float x1, float y1) {
        public boolean contains(float x, float y) {
            return x >= x0 && x <= x1 && y >= y0 && y <= y1;
        }

        public Rect grow(float d) {
            return new Rect(x0 - d, y0 - d, x1 + d, y1 + d);
        }
    }

    /**
     * One line of laid-out text, already wrapped.
     */
    public record TextLine(FormattedCharSequence text, float x, float y, float scale, boolean centred) {
    }

    /**
     * A picture placed on the plate.
     */
    public record Slot(CinemaPage.Picture picture, Rect rect) {
    }

    /**
     * A clickable region. Buttons and picture actions both land here: a picture
     * is just a box that happens to carry an image.
     */
    public record Hit(Rect rect, String action, String label) {
    }

    public final List<Slot> pictures = new ArrayList<>();
    public final List<TextLine> titleLines = new ArrayList<>();
    public final List<TextLine> bodyLines = new ArrayList<>();
    public final List<Hit> hits = new ArrayList<>();
    public final List<TextLine> scrollLines = new ArrayList<>();
    public float scrollHeight;
}
