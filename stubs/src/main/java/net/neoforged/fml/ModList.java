// Stand-in for FML's ModList: which mods are loaded (the Host adds each @Mod it constructs).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** Stand-in: the Host records a loaded mod id. */
    public void add(String modId) {
        ids.add(modId);
    }
}
