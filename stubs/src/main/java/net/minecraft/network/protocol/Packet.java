// Stand-in for Minecraft's Packet: a vanilla packet handled by a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Declares no members here; the game's Packet declares type() and handle(T).
 */
public interface Packet<T extends PacketListener> {
}
