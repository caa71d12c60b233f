// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console) and at what permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final String textName;
    private final int permissionLevel;
    private final @Nullable Entity entity;
    private final boolean silent;

    /** entity is null for the console. */
    public CommandSourceStack(String textName, int permissionLevel, @Nullable Entity entity) {
        this(textName, permissionLevel, entity, false);
    }

    private CommandSourceStack(String textName, int permissionLevel, @Nullable Entity entity, boolean silent) {
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.silent = silent;
    }

    public String getTextName() { return textName; }

    public @Nullable Entity getEntity() { return entity; }

    public @Nullable ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** The entity's server; the console's is the running one. */
    public MinecraftServer getServer() {
        return entity != null && entity.getServer() != null ? entity.getServer() : ServerLifecycleHooks.getCurrentServer();
    }

    /** The entity's level; the console is in the overworld. */
    public ServerLevel getLevel() { return entity != null && entity.level() instanceof ServerLevel s ? s : getServer().overworld(); }

    /** The entity's position; the console is at the origin. */
    public Vec3 getPosition() { return entity != null ? entity.position() : Vec3.ZERO; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(textName, level, entity, silent); }

    /** The same source with feedback and failures not shown. */
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(textName, permissionLevel, entity, true); }

    // The host is a console: feedback and failures print to standard output.
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; in the game, true also sends the message to other
        // operators and the server log.
        if (!silent) System.out.println(message.get().getString());
    }

    public void sendFailure(Component message) {
        if (!silent) System.out.println(message.getString());
    }
}
