// Stand-in for Minecraft's ClientGamePacketListener: the client's in-game packet side.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares no handler methods here, unlike the game's, which has one per clientbound game packet.
 */
public interface ClientGamePacketListener extends PacketListener {
}
