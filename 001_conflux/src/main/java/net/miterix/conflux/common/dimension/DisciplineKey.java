package net.miterix.conflux.common.dimension;

import net.minecraft.world.level.Level;

/**
 * Maps the current dimension to a worldgen theme: phoenix / sculk / void / sealed_a / sealed_b.
 */
public final class DisciplineKey {

    private DisciplineKey() {}

    /** The theme key: {@code phoenix} / {@code sculk} / {@code void} / {@code sealed_a} / {@code sealed_b},
     *  or {@code ""} when the dimension path starts with none of them. */
    public static String of(Level level) {
        // Only the path is read and the namespace is ignored, which is unlike isDiscipline.
        String path = level.dimension().location().getPath();
        // The prefix is stripped once. After that, prefix matching maps "conflux/sculk_deep" to
        // "sculk".
        String discipline = path.startsWith("conflux/") ? path.substring("conflux/".length()) : path;
        // Order matters only if one key is a prefix of another; none of these five are.
        if (discipline.startsWith("phoenix")) return "phoenix";
        if (discipline.startsWith("sculk")) return "sculk";
        if (discipline.startsWith("void")) return "void";
        if (discipline.startsWith("sealed_a")) return "sealed_a";
        if (discipline.startsWith("sealed_b")) return "sealed_b";
        return "";
    }

    /** True in any dimension under {@code phoenixconflux:conflux/}. */
    public static boolean isDiscipline(Level level) {
        // This compares the whole id including the namespace, so a "conflux/" path in another
        // namespace does not count.
        return level.dimension().location().toString().startsWith("phoenixconflux:conflux/");
    }
}
