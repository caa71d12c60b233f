// Stand-in for EMI's EmiReloadManager: rebuilds EMI's recipe lists.
package dev.emi.emi.runtime;

public final class EmiReloadManager {
    private EmiReloadManager() {}

    /** The stand-in host has no EMI screen, so there are no lists to rebuild. */
    public static void reloadRecipes() {}
}
