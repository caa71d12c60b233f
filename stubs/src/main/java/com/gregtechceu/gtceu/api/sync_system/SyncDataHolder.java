// Stand-in for GregTech CEu's sync data holder: remembers which @SyncToClient fields changed since the last sync.
package com.gregtechceu.gtceu.api.sync_system;

import java.util.LinkedHashSet;
import java.util.Set;

public class SyncDataHolder {
    private final Set<String> dirty = new LinkedHashSet<>();

    public void markClientSyncFieldDirty(String field) {
        dirty.add(field);
    }

    /** The fields marked since the last call; the host's sync takes them. */
    public Set<String> takeDirty() {
        Set<String> out = Set.copyOf(dirty);
        dirty.clear();
        return out;
    }
}
