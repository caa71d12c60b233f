// Stand-in for GregTech CEu's GTViewerVisibility: rules deciding which recipes the recipe viewers show.
package com.gregtechceu.gtceu.api.recipe.gui.viewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class GTViewerVisibility {
    private static final List<Rule> RULES = new CopyOnWriteArrayList<>();

    private GTViewerVisibility() {}

    /** True when the entry may be shown. */
    @FunctionalInterface
    public interface Rule {
        boolean test(Object category, @Nullable ResourceLocation id, Object entry);
    }

    public static void addRule(Rule rule) {
        RULES.add(rule);
    }

    /** Shown only if every rule allows it. */
    public static boolean isVisible(Object category, @Nullable ResourceLocation id, Object entry) {
        return RULES.stream().allMatch(r -> r.test(category, id, entry));
    }

    /** Asks the viewers to rebuild their lists; the stand-in host has no viewer screen to rebuild. */
    public static void refresh() {}
}
