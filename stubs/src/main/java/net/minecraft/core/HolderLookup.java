// Stand-in for Minecraft's HolderLookup: only the Provider type this project passes around.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a load or save may look entries up in. */
    interface Provider {
    }
}
