package net.miterix.conflux.common.ending;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An ending: the discipline a team walked out of and the one it ended on.
 *
 * <p>{@code from} is the discipline a team walked out of and {@code to} the one they mastered.
 * Either may be null:
 * <ul>
 *   <li>both set  -> {@code from -> to}  (one of the 20 transition endings)</li>
 *   <li>{@code from} null -> all the way {@code to}</li>
 *   <li>{@code to} null -> {@link #NONE}</li>
 * </ul>
 */
public record Ending(@Nullable String from, @Nullable String to) {

    /**
     * The order here fixes the order of ALL, and with it each ending's index and the x position of
     * its hall. Reordering this list moves every room.
     */
    public static final List<String> DISCIPLINES =
            List.of("phoenix", "sculk", "void", "sealed_a", "sealed_b");

    /** No discipline at all. */
    public static final Ending NONE = new Ending(null, null);

    /** {@link #NONE}, the five all-the-way endings and the twenty transitions. 26 in all. */
    public static final List<Ending> ALL = all();

    private static List<Ending> all() {
        List<Ending> list = new ArrayList<>();
        list.add(NONE);
        for (String d : DISCIPLINES) list.add(new Ending(null, d));
        // Transitions follow the five all-the-way endings in row-major order. Phoenix to sculk is
        // index 6, and sealed_b to sealed_a is the last, at 25.
        for (String a : DISCIPLINES)
            for (String b : DISCIPLINES)
                if (!a.equals(b)) list.add(new Ending(a, b));
        return List.copyOf(list);
    }

    /** An all-the-way ending for {@code discipline}. */
    public static Ending allTheWay(String discipline) {
        return new Ending(null, discipline);
    }

    public boolean allTheWay() {
        return to != null && from == null;
    }

    /**
     * Stable file id: {@code none}, {@code all_<to>} or {@code <from>_to_<to>}.
     */
    public String id() {
        if (to == null) return "none";
        return from == null ? "all_" + to : from + "_to_" + to;
    }

    public int index() {
        // An ending not in ALL, such as one with from equal to to or an unknown discipline, gives
        // -1 here. It is clamped to 0 and shares the room of NONE.
        int i = ALL.indexOf(this);
        return Math.max(0, i);
    }

    /** The discipline the ending is themed on. Null for {@link #NONE}. */
    @Nullable
    public String theme() {
        return to;
    }
}
