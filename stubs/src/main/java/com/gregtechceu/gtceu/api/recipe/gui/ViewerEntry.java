// Stand-in for GregTech CEu's ViewerEntry: one slot of a recipe as a viewer shows it.
package com.gregtechceu.gtceu.api.recipe.gui;

import java.util.List;

public record ViewerEntry(Entries entries) {
    /** The alternatives shown in the slot. */
    @FunctionalInterface
    public interface Entries {
        List<?> getStacks();
    }
}
