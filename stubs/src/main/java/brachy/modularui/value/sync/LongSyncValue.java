// Stand-in for ModularUI's LongSyncValue: a long read from a getter and written to a setter.
package brachy.modularui.value.sync;

import java.util.function.*;

public class LongSyncValue extends SyncHandler {

    private final LongSupplier getter;
    private final LongConsumer setter;

    public LongSyncValue(LongSupplier getter, LongConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void sync() {
        setter.accept(getter.getAsLong());
    }
}
