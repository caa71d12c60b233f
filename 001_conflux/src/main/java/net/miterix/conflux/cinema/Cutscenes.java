/*
 * Runs cutscenes on the server: starting one for a player, taking the client's finish or its
 * choice of the next cutscene, keeping each client's catalogue in step, and the /cutscene command
 * tree. Every start goes through start, which checks the spec's guards against the player's facts,
 * opens a session through CutsceneSessions and sends the session token with the keys of the
 * conditions that hold. The client's finish and request calls must send back that token and the
 * cutscene id, and CutsceneSessions.check turns them into the matching session or null. Login and
 * datapack sync resend the whole catalogue, and logout drops the player's session and the player's
 * state in CutsceneActions and CutsceneTriggers.
 */
package net.miterix.conflux.cinema;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.cinema.spec.Condition;
import net.miterix.conflux.cinema.spec.CutsceneSpec;
import net.miterix.conflux.cinema.spec.SpecValidator;
import net.miterix.conflux.network.S2CCutsceneSyncPacket;
import net.miterix.conflux.network.S2CPlayCutscenePacket;

/**
 * Server side start and finish.
 *
 * <p>The server decides whether a cutscene can begin and tells the client which conditions
 * were true for this one player. The session token comes back with the finish, and a
 * finish that matches no session is ignored.</p>
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class Cutscenes {

    /**
     * No instances: everything here is static, and the event bus finds the handlers through the
     * class annotation.
     */
    private Cutscenes() {
    }

    /** Tab completion suggests every id a file defines. */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_CUTSCENES =
            (context, builder) -> SharedSuggestionProvider.suggestResource(CutsceneData.cutscenes().keySet(), builder);

    /** Play a cutscene, subject to its skip-if-seen and requires guards. */
    public static boolean play(ServerPlayer player, ResourceLocation id) {
        // Guards apply, and the session is not a replay, so a matching finish later marks the
        // cutscene seen.
        return start(player, id, false, false);
    }

    /** Play while ignoring the cutscene's guards. */
    public static boolean playForced(ServerPlayer player, ResourceLocation id) {
        // Skips the skip-if-seen and requires checks, but a matching finish still marks the
        // cutscene seen because replay is false.
        return start(player, id, true, false);
    }

    /** Play again while ignoring the guards; a replay is not marked as seen. */
    public static boolean replay(ServerPlayer player, ResourceLocation id) {
        // The replay flag is stored in the session and sent in the packet; finish and request read
        // it back from the session.
        return start(player, id, true, true);
    }

    /**
     * Returns true once the play packet is sent, and false only for an unknown id or, with guards
     * on, a failed guard. No session is opened on a false result.
     */
    private static boolean start(ServerPlayer player, ResourceLocation id, boolean ignoreGuards, boolean replay) {
        CutsceneSpec spec = CutsceneData.cutscene(id);
        if (spec == null) {
            PhoenixConflux.LOGGER.warn("Tried to play the cutscene {}, which no file defines", id);
            return false;
        }

        // One PlayerFacts serves the requires check and every condition, so all of them read the
        // same player.
        PlayerFacts facts = new PlayerFacts(player);
        if (!ignoreGuards) {
            // Skip-if-seen is checked before requires: a spec with skipIfSeen that the player has
            // seen returns false without testing requires.
            if (spec.skipIfSeen() && CutsceneProgress.seen(player, id)) {
                return false;
            }
            if (spec.requires().isPresent() && !spec.requires().get().test(facts)) {
                return false;
            }
        }

        // The session is opened before the packet so the token sent to the client is one that
        // check can later match.
        CutsceneSessions.Session session = CutsceneSessions.begin(player, spec, replay);
        // Tell the client which conditions hold for this player
        List<String> alternatives = new ArrayList<>();
        // Only passing conditions add their key, and an empty list is sent when none pass. For
        // example, with three conditions where only the second passes, the list holds just the
        // second key.
        for (Condition condition : spec.conditions()) {
            if (condition.test(facts)) {
                alternatives.add(condition.key());
            }
        }

        PacketDistributor.sendToPlayer(player,
                new S2CPlayCutscenePacket(id, session.token, alternatives, replay));
        return true;
    }

    /**
     * The client reached the end of the cutscene.
     */
    public static void finish(ServerPlayer player, long token, ResourceLocation cutscene) {
        // Null means the token and cutscene match no session for this player, so a stale or forged
        // finish changes nothing.
        CutsceneSessions.Session session = CutsceneSessions.check(player, token, cutscene);
        if (session == null) {
            // No matching session, so nothing is recorded
            return;
        }
        // Replay sessions leave the seen list untouched, so reopening with /cutscene open never
        // changes progress.
        if (!session.replay) {
            CutsceneProgress.markSeen(player, cutscene);
        }
        // The session ends only after a matched finish and after the seen mark is written.
        CutsceneSessions.end(player);
    }

    /** The client chose its next cutscene from the ones the session allows. */
    public static void request(ServerPlayer player, long token, ResourceLocation from, ResourceLocation to) {
        CutsceneSessions.Session session = CutsceneSessions.check(player, token, from);
        // Refuses when there is no matching session, when the session is a replay (so replays
        // never branch), or when the target is not in the session's allowed next set.
        if (session == null || session.replay || !session.next.contains(to)) {
            // Not a step the current session allows
            PhoenixConflux.LOGGER.warn("Refused {} going from the cutscene {} to {}",
                    player.getGameProfile().getName(), from, to);
            return;
        }
        if (!session.replay) {
            // The source cutscene is marked seen before the next one starts, so a next cutscene
            // whose requires asks whether the source was seen will pass.
            CutsceneProgress.markSeen(player, from);
        }
        // Guards stay on for the chosen cutscene, so its own skip-if-seen or requires can still
        // refuse it, and that refusal is silent here.
        start(player, to, false, false);
    }

    /**
     * Clear the client's catalogue, then send every cutscene's json.
     */
    public static void sync(ServerPlayer player) {
        // The reset must come first so that ids dropped since the last sync do not stay in the
        // client's catalogue; after that one packet goes out for each cutscene.
        PacketDistributor.sendToPlayer(player, S2CCutsceneSyncPacket.reset());
        CutsceneData.json().forEach((id, json) ->
                PacketDistributor.sendToPlayer(player, S2CCutsceneSyncPacket.of(id, json)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer can be sent packets, so any other entity is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Resend the catalogue whenever datapacks are synced, e.g. after /reload
        event.getRelevantPlayers().forEach(Cutscenes::sync);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The handlers use the UUID as the key, and clearing here stops a session or per-player
        // state from outliving the connection.
        CutsceneSessions.end(event.getEntity().getUUID());
        CutsceneActions.forget(event.getEntity().getUUID());
        CutsceneTriggers.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Only "open" is available without permission and checks access itself; every other branch
        // requires permission level 2. Each executor's return value is the command's result count.
        event.getDispatcher().register(Commands.literal("cutscene")
                .then(Commands.literal("open")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(SUGGEST_CUTSCENES)
                                .executes(Cutscenes::open)))
                .then(Commands.literal("play").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .suggests(SUGGEST_CUTSCENES)
                                        .executes(context -> playCommand(context, false))
                                        .then(Commands.literal("force")
                                                .executes(context -> playCommand(context, true))))))
                .then(Commands.literal("list").requires(source -> source.hasPermission(2))
                        .executes(Cutscenes::list))
                .then(Commands.literal("info").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(SUGGEST_CUTSCENES)
                                .executes(Cutscenes::info)))
                .then(Commands.literal("validate").requires(source -> source.hasPermission(2))
                        .executes(Cutscenes::validate))
                // clears the used cutscene actions of the targets
                .then(Commands.literal("reset").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(context -> {
                                    // The result is the number of targets, while the reply gives
                                    // the sum of resetActions over them. For example, players with
                                    // 3 and 0 used actions give "Cleared 3 … for 2 player(s)" and
                                    // a result of 2.
                                    var targets = EntityArgument.getPlayers(context, "targets");
                                    int cleared = targets.stream()
                                            .mapToInt(CutsceneProgress::resetActions)
                                            .sum();
                                    reply(context, "Cleared " + cleared + " used cutscene action(s) for "
                                            + targets.size() + " player(s)");
                                    return targets.size();
                                })))
                .then(Commands.literal("flag").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.literal("list")
                                        .executes(context -> {
                                            // Sends one reply line per target, and the result is 1
                                            // whatever the target count.
                                            for (var p : EntityArgument.getPlayers(context, "targets")) {
                                                reply(context, p.getGameProfile().getName()
                                                        + ": " + CutsceneProgress.flags(p));
                                            }
                                            return 1;
                                        }))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(context -> flag(context, true))))
                                .then(Commands.literal("clear")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(context -> flag(context, false))))))
                .then(Commands.literal("seen").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.literal("list")
                                        .executes(context -> {
                                            for (var p : EntityArgument.getPlayers(context, "targets")) {
                                                reply(context, p.getGameProfile().getName()
                                                        + ": " + CutsceneProgress.seenList(p));
                                            }
                                            return 1;
                                        }))
                                .then(Commands.literal("forget")
                                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                                .suggests(SUGGEST_CUTSCENES)
                                                .executes(context -> {
                                                    // Sends no reply and returns 1 however many targets
                                                    // had the id in their seen list.
                                                    ResourceLocation id = ResourceLocationArgument.getId(context, "id");
                                                    EntityArgument.getPlayers(context, "targets")
                                                            .forEach(p -> CutsceneProgress.forgetSeen(p, id));
                                                    return 1;
                                                }))))));
    }

    // Player commands
    private static int open(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Throws when the source is not a player, such as the console or a command block, so only
        // players can use open.
        ServerPlayer player = context.getSource().getPlayerOrException();
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");
        // Players may only reopen cutscenes they have seen; operators may open any
        boolean operator = context.getSource().hasPermission(2);
        // Operators bypass the seen check, and everyone else can only reopen cutscenes they have
        // already seen.
        if (!operator && !CutsceneProgress.seen(player, id)) {
            reply(context, "You have not seen that yet.");
            return 0;
        }
        // Goes through replay, so guards are skipped and nothing is marked seen; the result is 0
        // only for an unknown id.
        return replay(player, id) ? 1 : 0;
    }

    // Operator commands
    private static int playCommand(CommandContext<CommandSourceStack> context, boolean force)
            throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");

        // Counts only successful starts: with 3 targets, one of whom has already seen a
        // skip-if-seen cutscene, the reply reads "for 2 of 3" and the result is 2.
        int played = 0;
        for (ServerPlayer player : targets) {
            if (force ? playForced(player, id) : play(player, id)) {
                played++;
            }
        }
        reply(context, "Playing cutscene " + id + " for " + played + " of " + targets.size() + " player(s)");
        return played;
    }

    private static int flag(CommandContext<CommandSourceStack> context, boolean set)
            throws CommandSyntaxException {
        // word() takes a single unquoted word, so flag names cannot contain spaces.
        String name = StringArgumentType.getString(context, "name");
        for (ServerPlayer player : EntityArgument.getPlayers(context, "targets")) {
            if (set) {
                CutsceneProgress.setFlag(player, name);
            } else {
                CutsceneProgress.clearFlag(player, name);
            }
        }
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        // The keys are copied into a list so they can be sorted for stable output.
        ArrayList<ResourceLocation> ids = new ArrayList<>(CutsceneData.cutscenes().keySet());
        ids.sort(ResourceLocation::compareTo);
        reply(context, ids.size() + " cutscene(s): " + ids);
        return ids.size();
    }

    private static int info(CommandContext<CommandSourceStack> context) {
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");
        CutsceneSpec spec = CutsceneData.cutscene(id);
        if (spec == null) {
            reply(context, "No such cutscene.");
            return 0;
        }
        reply(context, id + ": " + spec.pages().size() + " page(s), actions " + spec.allowedActions()
                + ", leads to " + spec.allowedNext() + ", " + spec.conditions().size() + " condition(s)");
        return 1;
    }

    private static int validate(CommandContext<CommandSourceStack> context) {
        // The result is the number of problems, so 0 means none were found.
        List<SpecValidator.Problem> problems = CutsceneData.validate();
        if (problems.isEmpty()) {
            reply(context, "No problems in " + CutsceneData.cutscenes().size() + " cutscene(s).");
        }
        for (SpecValidator.Problem problem : problems) {
            reply(context, problem.toString());
        }
        return problems.size();
    }

    private static void reply(CommandContext<CommandSourceStack> context, String text) {
        // Passing false to sendSuccess keeps the message from being broadcast to other operators;
        // the text is wrapped in a supplier, as the method requires.
        context.getSource().sendSuccess(() -> Component.literal(text), false);
    }
}
