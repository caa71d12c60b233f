// Stand-in for Minecraft's ServerPlayer: a player on a server, in one of its levels.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    /** Prints the message to standard output, the stand-in's chat. */
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
}
