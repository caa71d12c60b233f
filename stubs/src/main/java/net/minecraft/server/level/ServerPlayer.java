// Stand-in for Minecraft's ServerPlayer: a player on a server, in one of its levels, with a respawn point.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    // The server keeps one player's advancements across the player objects that respawns make.
    private PlayerAdvancements advancements = new PlayerAdvancements();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    /** Prints the message to standard output, the stand-in's chat, marked as a chat line. */
    public void sendSystemMessage(Component message) { System.out.println("[chat] " + message.getString()); }

    /** A source for commands run as this player, at its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getGameProfile().getName(), permissionLevel, this);
    }

    /** Moves the player into the level (changing dimension if it is another) at the position and rotation. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        // No packets are sent here; the game's teleport sends the client the new position, and on
        // a dimension change a respawn packet.
        setLevel(level);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        // As the game's changeDimension does at its end.
        if (from != level) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }

    /** The bed or anchor position; null if none is set. */
    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public boolean isRespawnForced() { return respawnForced; }

    /** The angle is the facing on respawn, not kept here. A null position clears the point (back to the overworld's spawn). */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // sendMessage is ignored here; the game then tells the player the respawn point is set,
        // and NeoForge first posts a cancellable spawn-set event.
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnForced = false;
        } else {
            respawnDimension = dimension;
            respawnPosition = pos.immutable();
            respawnForced = forced;
        }
    }

    /**
     * Takes over what a respawned (or End-leaving) player keeps from the old object: advancements, game mode,
     * the op level (the server's, by name), NeoForge's "PlayerPersisted" data and the attachments by their copy
     * rules (keepEverything: not a death).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Inventory, experience and the ender chest, and with keepEverything health and food, are
        // not carried over here, unlike the game's restoreFrom.
        advancements = that.advancements;
        permissionLevel = that.permissionLevel;
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().mayBuild = that.getAbilities().mayBuild;
        getAbilities().mayfly = that.getAbilities().mayfly;
        getAbilities().invulnerable = that.getAbilities().invulnerable;
        if (that.getPersistentData().contains("PlayerPersisted"))
            getPersistentData().put("PlayerPersisted", that.getPersistentData().get("PlayerPersisted"));
        copyAttachmentsFrom(that, !keepEverything, registryAccess());
    }
}
