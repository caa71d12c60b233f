// Stand-in for the wiki mod's PhoenixTheme: named palettes and the one active per registered mod.
package net.talmetro.wiki.theme;

import java.util.HashMap;
import java.util.Map;

public final class PhoenixTheme {

    /** One palette entry. */
    public record Colour(int argb) {
        public int getColor() {
            return argb;
        }
    }

    public final Colour bg, panel, header, border, accent, text, textDim, textFaint, done, activeColor;

    public PhoenixTheme(int bg, int panel, int header, int border, int accent,
                        int text, int textDim, int textFaint, int done, int activeColor) {
        this.bg = new Colour(bg);
        this.panel = new Colour(panel);
        this.header = new Colour(header);
        this.border = new Colour(border);
        this.accent = new Colour(accent);
        this.text = new Colour(text);
        this.textDim = new Colour(textDim);
        this.textFaint = new Colour(textFaint);
        this.done = new Colour(done);
        this.activeColor = new Colour(activeColor);
    }

    private static final Map<String, PhoenixTheme> PALETTES = new HashMap<>(Map.of("DARK",
            new PhoenixTheme(0xFF07070F, 0xFF10121C, 0xFF181B28, 0xFF2A3042, 0xFF00E5CC,
                    0xFFDCF0F4, 0xFF8FA3AD, 0xFF56646C, 0xFF33FF88, 0xFFFFC44D)));
    // mod id -> package, and mod id -> active palette name
    private static final Map<String, String> MODS = new HashMap<>();
    private static final Map<String, String> ACTIVE = new HashMap<>();

    public static void registerMod(String pkg, String modId) {
        MODS.put(modId, pkg);
    }

    public static void addPalette(String name, PhoenixTheme palette) {
        PALETTES.put(name, palette);
    }

    public static void setActive(String modId, String name) {
        ACTIVE.put(modId, name);
    }

    public static String getActiveName(String modId) {
        return ACTIVE.getOrDefault(modId, "DARK");
    }

    /** The active palette of a registered mod; null for a mod never registered. */
    public static PhoenixTheme current(String modId) {
        return MODS.containsKey(modId) ? PALETTES.get(getActiveName(modId)) : null;
    }
}
