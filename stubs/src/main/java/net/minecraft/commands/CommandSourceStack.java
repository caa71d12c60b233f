// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console) and at what permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final String textName;
    private final int permissionLevel;
    private final @Nullable Entity entity;

    /** entity is null for the console. */
    public CommandSourceStack(String textName, int permissionLevel, @Nullable Entity entity) {
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
    }

    public String getTextName() { return textName; }

    public @Nullable Entity getEntity() { return entity; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    // The host is a console: feedback and failures print to standard output.
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println(message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println(message.getString());
    }
}
