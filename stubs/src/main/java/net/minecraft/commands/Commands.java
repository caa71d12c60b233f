// Stand-in for Minecraft's Commands: the builders for command-tree nodes.
package net.minecraft.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.DataCommands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public final class Commands {
    private Commands() {}

    // A server's commands (MinecraftServer.getCommands): its dispatcher, run with a leading "/" or without.
    private CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
        registerVanilla(dispatcher);
    }

    /** The game's own commands that the mod's data and code run, plain: say, give, data, gamemode and reload (permission 2). */
    private static void registerVanilla(CommandDispatcher<CommandSourceStack> d) {
        // say: every player reads "[source] message".
        d.register(literal("say").requires(s -> s.hasPermission(2)).then(argument("message", StringArgumentType.greedyString())
                .executes(c -> {
                    Component line = Component.literal("[" + c.getSource().getTextName() + "] " + StringArgumentType.getString(c, "message"));
                    c.getSource().getServer().getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(line));
                    return 1;
                })));
        // give: into each target's inventory; what does not fit drops at the player's feet.
        ArgumentType<ItemParser.ItemResult> item = r -> new ItemParser(null).parse(r);
        d.register(literal("give").requires(s -> s.hasPermission(2)).then(argument("targets", EntityArgument.players())
                .then(argument("item", item).executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        DataCommands.register(d);
        // gamemode creative|survival: the running player's (creative builds without taking blocks).
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(s -> s.hasPermission(2));
        for (String mode : new String[] {"creative", "survival"}) {
            gamemode.then(literal(mode).executes(c -> {
                // Only instabuild changes here; the game's mode switch also sets flying,
                // invulnerability and the player's game type.
                c.getSource().getPlayerOrException().getAbilities().instabuild = mode.equals("creative");
                c.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + mode), true);
                return 1;
            }));
        }
        d.register(gamemode);
        // reload: the data reload listeners run again, then the players are sent the data anew.
        d.register(literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            MinecraftServer server = c.getSource().getServer();
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            // The listeners run at once, one after another, on this thread; the game reloads in
            // the background and applies the result when done.
            for (PreparableReloadListener l : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
                l.reload(server.getResourceManager());
            }
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.copyOf(server.getPlayerList().getPlayers())));
            return 1;
        }));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item it = c.getArgument("item", ItemParser.ItemResult.class).item().value();
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        for (ServerPlayer p : targets) {
            // Nothing caps the count here; the game refuses to give more than 100 stacks' worth.
            for (int left = count; left > 0; left -= it.getMaxStackSize()) {
                p.getInventory().placeItemBackInInventory(new ItemStack(it, Math.min(left, it.getMaxStackSize())));
            }
        }
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + it + "] to "
                + (targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " players")), true);
        return targets.size();
    }

    /** Runs the command; a syntax error goes to the source as a failure, as the game does. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Only syntax errors are caught; any other exception reaches the caller, whereas the game
        // reports it to the source as a failed command.
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
