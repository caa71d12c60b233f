/*
 * Registers a /conflux research command tree whenever commands are registered, and both
 * subcommands require permission level 2. export writes the live research registry out through
 * ResearchTreeEditStore, reports how many trees were written and where, and returns that count as
 * the command result. reload hands off to the vanilla reload command under the caller's own
 * source.
 */
package net.miterix.conflux.common.research;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /conflux research export} and {@code /conflux research reload} (permission level 2).
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxResearchCommands {

    private ConfluxResearchCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The permission check sits on the research node, so export and reload both inherit it.
        d.register(Commands.literal("conflux")
                .then(Commands.literal("research")
                        .requires(s -> s.hasPermission(2))
                        // Write the live research registry out to the config directory.
                        .then(Commands.literal("export").executes(ctx -> {
                            try {
                                // The returned count becomes the command's result value, so
                                // exporting 3 trees yields 3, while an IOException yields 0 after
                                // a failure message.
                                int n = ResearchTreeEditStore.export(ResearchTreeRegistry.INSTANCE);
                                // Passing true lets the success message also be broadcast to other
                                // operators and logged.
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "Wrote " + n + " research tree(s) to "
                                                + ResearchTreeEditStore.configRoot()),
                                        true);
                                return n;
                            } catch (IOException e) {
                                ctx.getSource().sendFailure(Component
                                        .literal("Could not export: " + e.getMessage()));
                                return 0;
                            }
                        }))
                        .then(Commands.literal("reload").executes(ctx -> {
                            // Perform the vanilla `reload` as if run by the source.
                            ctx.getSource()
                                    .getServer()
                                    .getCommands()
                                    .performPrefixedCommand(ctx.getSource(), "reload");
                            // The delegated command's own result is not passed on; this subcommand
                            // always reports 1.
                            return 1;
                        }))));
    }
}
