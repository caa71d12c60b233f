package net.miterix.conflux.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.ConfluxDataType;
import net.talmetro.wiki.client.screen.WikiTheme;
import net.talmetro.wiki.theme.PhoenixTheme;

import org.jetbrains.annotations.Nullable;

/**
 * The wiki's palette drives every Conflux screen. {@link #refresh()} mirrors a
 * {@link PhoenixTheme} into the fields below; screens read them as plain ints.
 * Discipline colours stay hardcoded in {@link #accent(String)} — disciplines
 * override only their accent, never the background.
 */
@OnlyIn(Dist.CLIENT)
public final class ConfluxTheme {
    private ConfluxTheme() {
    }

    /** The mod-id this theme registers its palettes under (PhoenixTheme registry). */
    public static final String MOD_ID = "phoenixconflux";

    /** Overall screen background. */
    public static int BG = 0xFF07070F;
    /** Canvas backdrop. */
    public static int CANVAS = 0xFF09090E;
    /** Raised panels. */
    public static int PANEL = 0xFF0F0F1C;
    /** Deeper panel sunk inside a panel. */
    public static int PANEL_DEEP = 0xFF0A0A15;
    /** Header bars. */
    public static int HEADER = 0xFF0B0B18;
    /** Borders. */
    public static int BORDER = 0xFF252540;
    /** Base accent; a discipline inherits it unless it has its own. */
    public static int BASE_ACCENT = 0xFF5577FF;
    /** Primary text. */
    public static int TEXT = 0xFFCCCCEE;
    /** Dim / secondary text. */
    public static int DIM = 0xFF555577;
    /** Faint text. */
    public static int FAINT = 0xFF3A3A55;

    private static boolean registered;
    /**
     * True whenever the active wiki palette is not DARK. accent() then ignores discipline colours.
     */
    private static boolean themed = false;

    /** Re-read the active wiki palette into the fields. */
    public static void refresh() {
        // Registers with the palette registry once, on the first refresh rather than at class
        // load.
        if (!registered) {
            registered = true;
            PhoenixTheme.registerMod("net.miterix.conflux", MOD_ID);
        }
        PhoenixTheme t = PhoenixTheme.current(MOD_ID);
        // The DARK palette is the native look; any other active theme counts as themed.
        themed = !"DARK".equalsIgnoreCase(PhoenixTheme.getActiveName(MOD_ID));
        // Without a palette, the fields keep their previous values (the defaults on first call),
        // though themed has already been updated.
        if (t == null) return;
        // Background colours are forced opaque. Text and accent colours keep the palette's own
        // alpha.
        BG = t.bg.getColor() | 0xFF000000;
        PANEL = t.panel.getColor() | 0xFF000000;
        HEADER = t.header.getColor() | 0xFF000000;
        BORDER = t.border.getColor() | 0xFF000000;
        BASE_ACCENT = t.accent.getColor();
        TEXT = t.text.getColor();
        DIM = t.textDim.getColor();
        FAINT = t.textFaint.getColor();
        // Derived colours, not palette entries. For example, BG 0xFF07070F at 0.85 gives
        // 0xFF05050C (7→5, 15→12, truncated).
        CANVAS = darken(BG, 0.85f);
        PANEL_DEEP = darken(PANEL, 0.80f);
    }

    /** A wiki skin built from the active wiki palette. */
    public static WikiTheme wikiTheme() {
        refresh();
        PhoenixTheme t = PhoenixTheme.current(MOD_ID);
        int accent = accent();
        return new WikiTheme(BG, PANEL, HEADER, BORDER, accent,
                TEXT, DIM, FAINT, t == null ? accent : t.done.getColor(),
                t == null ? accent : t.activeColor.getColor());
    }

    /** Scale a colour's RGB by {@code f} (0–1), preserving alpha. */
    private static int darken(int argb, float f) {
        // The unsigned shift keeps alpha in 0–255. Channels are scaled and truncated toward zero,
        // so f must stay within 0–1.
        int a = argb >>> 24;
        int r = (int) (((argb >> 16) & 0xFF) * f);
        int g = (int) (((argb >> 8) & 0xFF) * f);
        int b = (int) ((argb & 0xFF) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Accent for a discipline: a discipline-specific colour when the theme is native,
     * else the active wiki theme's accent.
     */
    public static int accent(@Nullable String discipline) {
        // Under a non-native theme every discipline gets the theme's accent, so colours never
        // clash with it.
        if (!themed && discipline != null) {
            return switch (discipline) {
                case "void" -> 0xFF9B6BFF;
                case "sealed_a", "sealed_b" -> 0xFFC8B070;
                case "phoenix" -> 0xFFFF8A3D;
                case "sculk" -> 0xFF2FC4B0;
                default -> BASE_ACCENT;
            };
        }
        return BASE_ACCENT;
    }

    /** The discipline's own accent, regardless of the active wiki palette. */
    public static int disciplineAccent(@Nullable String discipline) {
        if (discipline == null) return BASE_ACCENT;
        return switch (discipline) {
            case "void" -> 0xFF9B6BFF;
            case "sealed_a", "sealed_b" -> 0xFFC8B070;
            case "phoenix" -> 0xFFFF8A3D;
            case "sculk" -> 0xFF2FC4B0;
            default -> BASE_ACCENT;
        };
    }

    /** Accent for the player's current discipline (or the base accent). */
    public static int accent() {
        return accent(ClientResearchCache.getDisciplineInfo().disciplineId());
    }

    /** Apply an ARGB alpha (0–255) to a colour's RGB. */
    public static int withAlpha(int rgb, int alpha) {
        // Any alpha already in rgb is discarded and replaced.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /** Cost-type colour for a {@link ConfluxDataType}. */
    public static int typeColor(ConfluxDataType type) {
        // The switch expression has no default, so adding a ConfluxDataType constant will not
        // compile until it gets a colour here.
        return switch (type) {
            case MATERIAL -> 0xFFCC8800;
            case BIOLOGICAL -> 0xFF22AA44;
            case ENERGETIC -> 0xFF2299CC;
            case COMPUTATIONAL -> 0xFF9933CC;
            case ARCANE -> 0xFF8844CC;
        };
    }

    /** Compact amount ("1.2k") for cost labels. */
    public static String amount(long v) {
        // For example, 1234 → "1.2k" and 2_500_000 → "2.5M". Negative values print unchanged, and
        // the decimal separator follows the default locale.
        if (v >= 1_000_000) return String.format("%.1fM", v / 1_000_000.0);
        if (v >= 1_000) return String.format("%.1fk", v / 1_000.0);
        return String.valueOf(v);
    }

    /** Resolve an item id to an icon stack, falling back to a book. */
    public static ItemStack icon(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // A malformed or unregistered id falls back to a book instead of failing.
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        return new ItemStack(item == null ? Items.BOOK : item);
    }
}
