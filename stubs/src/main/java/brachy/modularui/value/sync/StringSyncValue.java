// Stand-in for ModularUI's StringSyncValue: a String read from a getter and written to a setter.
package brachy.modularui.value.sync;

import java.util.function.*;

public class StringSyncValue extends SyncHandler {

    private final Supplier<String> getter;
    private final Consumer<String> setter;

    public StringSyncValue(Supplier<String> getter, Consumer<String> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void sync() {
        setter.accept(getter.get());
    }
}
