/*
 * Holds the display name that chat messages show for a discipline, fixed at construction.
 */
package net.miterix.conflux.common.dimension;

/** How a discipline is named to players, e.g. "Phoenix" for {@code phoenix}. */
public final class DisciplineTheme {

    public final String displayName;

    public DisciplineTheme(String displayName) {
        this.displayName = displayName;
    }
}
