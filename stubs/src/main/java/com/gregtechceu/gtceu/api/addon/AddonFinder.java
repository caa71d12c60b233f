// Stand-in for GregTech CEu's AddonFinder: the @GTAddon classes of the loader's scan data, made once.
package com.gregtechceu.gtceu.api.addon;

import java.util.ArrayList;
import java.util.List;

public final class AddonFinder {
    private static final List<IGTAddon> ADDONS = new ArrayList<>();

    private AddonFinder() {}

    /** Stand-in: the loader (the Host) hands over each class its scan found with @GTAddon. */
    public static void found(Class<?> addon) {
        try {
            ADDONS.add((IGTAddon) addon.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GT addon needs a public no-argument constructor: " + addon.getName(), e);
        }
    }

    public static List<IGTAddon> getAddons() {
        return ADDONS;
    }
}
