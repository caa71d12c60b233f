// Stand-in for ModularUI's IntSyncValue: a int read from a getter and written to a setter.
package brachy.modularui.value.sync;

import java.util.function.*;

public class IntSyncValue extends SyncHandler {

    private final IntSupplier getter;
    private final IntConsumer setter;

    public IntSyncValue(IntSupplier getter, IntConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void sync() {
        setter.accept(getter.getAsInt());
    }
}
