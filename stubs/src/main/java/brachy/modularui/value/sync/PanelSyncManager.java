// Stand-in for ModularUI's PanelSyncManager: the sync values a panel registered, by name and id.
package brachy.modularui.value.sync;

import java.util.LinkedHashMap;
import java.util.Map;

public class PanelSyncManager {

    private final Map<String, SyncHandler> values = new LinkedHashMap<>();

    public void syncValue(String name, int id, SyncHandler value) {
        values.put(name + ":" + id, value);
    }

    public SyncHandler getSyncHandler(String name, int id) {
        return values.get(name + ":" + id);
    }

    /** Syncs every registered value once. */
    public void syncAll() {
        values.values().forEach(SyncHandler::sync);
    }
}
