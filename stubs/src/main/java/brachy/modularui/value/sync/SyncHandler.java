// Stand-in for ModularUI's SyncHandler: a value a panel keeps in step between server and client.
package brachy.modularui.value.sync;

public abstract class SyncHandler {

    /** Server and client share one process here: reading the source and writing the target is the sync. */
    public abstract void sync();
}
