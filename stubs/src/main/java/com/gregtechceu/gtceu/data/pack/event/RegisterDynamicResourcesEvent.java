// Stand-in for GregTech CEu's RegisterDynamicResourcesEvent: fired on the mod bus when the dynamic pack is filled.
package com.gregtechceu.gtceu.data.pack.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDynamicResourcesEvent extends Event implements IModBusEvent {
}
