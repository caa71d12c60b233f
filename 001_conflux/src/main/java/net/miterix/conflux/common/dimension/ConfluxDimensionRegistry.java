/*
 * Provides a mod-bus register hook whose body is empty.
 */
package net.miterix.conflux.common.dimension;

import net.neoforged.bus.api.IEventBus;

public class ConfluxDimensionRegistry {

    /** Registers nothing. */
    public static void register(IEventBus modEventBus) {}
}
