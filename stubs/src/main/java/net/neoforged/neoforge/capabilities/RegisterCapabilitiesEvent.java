// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods attach capability providers to blocks.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /**
     * Registering with no blocks does nothing here, where NeoForge throws
     * IllegalArgumentException.
     */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block b : blocks) capability.register(provider, b);
    }
}
