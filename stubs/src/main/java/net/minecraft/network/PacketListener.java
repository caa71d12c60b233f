// Stand-in for Minecraft's PacketListener: the side a packet is handled on.
package net.minecraft.network;

/**
 * Has no methods here, unlike the game's interface.
 */
public interface PacketListener {
}
