/*
 * Registers the /conflux world commands for operators: "fire" dispatches a named world hook for
 * the calling player, "rules" reports how many hook rules are loaded, and "familiarity" overwrites
 * the points of the player's current chunk in that dimension's Sculk familiarity data. Both player
 * commands take the player from the source and return 0 without feedback when the source has no
 * player, such as the server console. The familiarity path reads the chunk level before and after
 * the write, so that it can fire the same "familiarity_up" hook the movement tracker fires when a
 * threshold is crossed.
 */
package net.miterix.conflux.world;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /conflux world … — fire scripted hooks on demand and inspect familiarity. Requires permission level 2. */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxWorldCommands {

    private ConfluxWorldCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Every subcommand below inherits this permission-2 gate, including "rules", which only
        // reads. It sits on "world": Brigadier merges the shared "conflux" root and keeps the
        // first registration's requirement.
        event.getDispatcher().register(Commands.literal("conflux")
                .then(Commands.literal("world").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("fire")
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .executes(c -> fire(c.getSource(),
                                                StringArgumentType.getString(c, "type")))))
                        .then(Commands.literal("rules")
                                .executes(c -> {
                                    // Reports the size of the enabled-rule snapshot from the last
                                    // data-pack reload, and returns the same count as the command
                                    // result, so zero rules gives 0.
                                    c.getSource().sendSuccess(() -> Component.literal(
                                            HookRules.INSTANCE.all().size() + " world hook rule(s) loaded"), false);
                                    return HookRules.INSTANCE.all().size();
                                }))
                        .then(Commands.literal("familiarity")
                                .then(Commands.argument("points", IntegerArgumentType.integer(0, 100_000))
                                        .executes(c -> familiarity(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "points")))))));
    }

    private static int fire(CommandSourceStack source, String type) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        // A rule with the bare condition "source": "command" matches only these firings, because
        // bare condition keys compare against this data map.
        ConfluxWorld.fire(player, type, ConfluxWorld.data("source", "command"));
        source.sendSuccess(() -> Component.literal("Fired world hook '" + type + "'"), false);
        return 1;
    }

    private static int familiarity(CommandSourceStack source, int points) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        // Uses the level the player is in, so the write goes to that dimension's familiarity store
        // even outside the Sculk dimension.
        SculkFamiliarity data = SculkFamiliarity.get(player.serverLevel());
        int before = data.level(player.chunkPosition());
        data.setPoints(player.chunkPosition(), points);
        int after = data.level(player.chunkPosition());
        // Only a rise fires the hook. Setting 50 points on a chunk that had 10 moves it from level
        // 1 to level 3 and fires with level 3, while lowering points fires nothing. The grown
        // value is left unchanged.
        if (after > before) {
            ConfluxWorld.fire(player, "familiarity_up", ConfluxWorld.data(
                    "level", after,
                    "chunk_x", player.chunkPosition().x, "chunk_z", player.chunkPosition().z,
                    "known_chunks", data.countAtLeast(1)));
        }
        source.sendSuccess(() -> Component.literal(
                "This chunk now has " + points + " familiarity (level " + after + ")"), false);
        // The result is the new level (0 to 5 by the thresholds), not the point count.
        return after;
    }
}
