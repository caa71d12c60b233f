/*
 * Registers one client-side command tree. The bare literal queues the research screen, and the
 * trees branch prints one line per tree from the client's ResearchTreeRegistry. Both need
 * permission level 2 on the source.
 */
package net.miterix.conflux.client;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;

/**
 * Research editor commands (client, op level 2, as the editor itself): {@code /conflux_editor}
 * opens the research screen without a terminal, where trees are edited; {@code /conflux_editor
 * trees} lists the chapters this client knows, with their node counts.
 */
public final class ConfluxEditorCommand {
    private ConfluxEditorCommand() {}

    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("conflux_editor")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Queued: the chat screen closes itself after the command has run.
                    mc.tell(() -> mc.setScreen(new ResearchTerminalScreen()));
                    // A command result of 1 reports success.
                    return 1;
                })
                .then(Commands.literal("trees").executes(ctx -> trees(ctx.getSource()))));
    }

    private static int trees(CommandSourceStack source) {
        var all = ResearchTreeRegistry.INSTANCE.getAllTrees();
        if (all.isEmpty()) {
            source.sendFailure(Component.literal("No research trees are loaded."));
            return 0;
        }
        for (ResearchTree t : all) {
            // Only discipline trees get the bracketed discipline suffix.
            String disc = t.isDisciplineTree() ? " §8[" + t.discipline + "]" : "";
            // The text is coloured with section-sign formatting codes, and false keeps the message
            // from being broadcast to admins.
            source.sendSuccess(() -> Component.literal("§e" + t.id + "§7 " + t.title + " — "
                    + t.getNodes().size() + " nodes" + disc), false);
        }
        // The tree count becomes the command's result.
        return all.size();
    }
}
