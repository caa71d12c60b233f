/*
 * Builds what a machine HUD shows through setters that each replace one part and return the same
 * model. Getters call the stored suppliers on every read and turn a null string or list into an
 * empty one. MachineHud takes the model once when building the panel, then its Face calls these
 * getters while drawing. Whether notes were set decides at that point whether a NOTES tab exists.
 */
package net.talmetro.wiki.ui.hud;

import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What a machine HUD shows, built fluently by the machine. Every part is a supplier read each
 * frame, so the HUD follows the machine's synced values without being rebuilt.
 */
public final class HudModel {

    public record Badge(String text, int color) {}

    public record Cell(String label, String value, String sub, int color) {}

    /** A labelled bar; the fraction is kept within 0..1 (NaN, as from 0/0, counts as 0). */
    public record Bar(String label, float fraction, String text, int color) {
        public Bar {
            // fraction > 0f is false for NaN and for negatives, so both become 0; 5/3 becomes 1.
            fraction = fraction > 0f ? Math.min(1f, fraction) : 0f;
        }
    }

    /** A line of notes; a heading has no colour of its own and is drawn in the theme's accent. */
    public record Line(String text, int color, boolean heading) {
        public int color(HudTheme theme) {
            // A heading's stored colour is ignored here.
            return heading ? theme.accent() : color;
        }
    }

    public static Cell cell(String label, String value, String sub, int color) {
        return new Cell(label, value, sub, color);
    }

    public static Line line(String text, int color) {
        return new Line(text, color, false);
    }

    public static Line heading(String text) {
        // The 0 is never used for drawing, since color(theme) returns the accent for a heading.
        return new Line(text, 0, true);
    }

    private final String title;
    /**
     * Defaults make an unset part read as empty: teal theme, always formed, no badge, blank
     * subtitle, no cells or bars.
     */
    private HudTheme theme = HudTheme.TEAL;
    private BooleanSupplier formed = () -> true;
    private CanvasPainter hero;
    private int heroHeight;
    private Supplier<Badge> badge = () -> null;
    private Supplier<String> subtitle = () -> "";
    private Supplier<List<Cell>> cells = List::of;
    private Supplier<List<Bar>> bars = List::of;
    /**
     * Left null until notes() is called; the null is what hasNotes tests.
     */
    private Supplier<List<Line>> notes;

    private HudModel(String title) {
        this.title = title;
    }

    public static HudModel of(String title) {
        return new HudModel(title);
    }

    public HudModel theme(HudTheme theme) {
        // The theme is checked at once, as every drawing step reads its colours.
        this.theme = Objects.requireNonNull(theme);
        return this;
    }

    public HudModel formed(BooleanSupplier formed) {
        this.formed = formed;
        return this;
    }

    /** A picture across the top of the status page, height pixels tall. */
    public HudModel hero(CanvasPainter hero, int height) {
        // Only the height is checked; a null painter is accepted and leaves the status page
        // without a hero.
        if (height <= 0) throw new IllegalArgumentException("hero height " + height);
        this.hero = hero;
        this.heroHeight = height;
        return this;
    }

    public HudModel badge(Supplier<Badge> badge) {
        this.badge = badge;
        return this;
    }

    public HudModel subtitle(Supplier<String> subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public HudModel cells(Supplier<List<Cell>> cells) {
        this.cells = cells;
        return this;
    }

    public HudModel bars(Supplier<List<Bar>> bars) {
        this.bars = bars;
        return this;
    }

    /** Notes get a page of their own. */
    public HudModel notes(Supplier<List<Line>> notes) {
        // Any supplier, even one giving an empty list, makes hasNotes true and so adds the NOTES
        // tab.
        this.notes = notes;
        return this;
    }

    public String title() { return title; }

    public HudTheme theme() { return theme; }

    /**
     * Read on each call, so the HUD can switch between the page and the "not formed" message.
     */
    public boolean formed() { return formed.getAsBoolean(); }

    /** Null when the model has no hero. */
    public CanvasPainter hero() { return hero; }

    public int heroHeight() { return heroHeight; }

    /** Null for no badge. */
    public Badge badge() { return badge.get(); }

    public String subtitle() { return orEmpty(subtitle.get()); }

    public List<Cell> cells() { return orEmpty(cells.get()); }

    public List<Bar> bars() { return orEmpty(bars.get()); }

    public boolean hasNotes() { return notes != null; }

    public List<Line> notes() { return notes == null ? List.of() : orEmpty(notes.get()); }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    private static <T> List<T> orEmpty(List<T> l) { return l == null ? List.of() : l; }
}
