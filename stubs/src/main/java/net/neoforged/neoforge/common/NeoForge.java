// Stand-in for NeoForge's NeoForge: holds the game event bus, which takes no mod-bus events.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    private NeoForge() {
    }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is a mod-bus event; the game bus takes none");
        }
    }).build();
}
