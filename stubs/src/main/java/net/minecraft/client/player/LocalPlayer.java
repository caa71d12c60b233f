// Stand-in for Minecraft's LocalPlayer: the client's own player and its connection.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(Level level, UUID uuid, String name, ClientPacketListener connection) {
        super(level, uuid, name);
        this.connection = connection;
    }

    /** A player whose commands go nowhere. */
    public LocalPlayer(Level level, UUID uuid, String name) {
        this(level, uuid, name, new ClientPacketListener(command -> {}));
    }
}
