// Stand-in for FML's FMLCommonSetupEvent: queued work runs at once, the host being single-threaded.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /**
     * Returns nothing. The game's enqueueWork returns a CompletableFuture.
     */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
