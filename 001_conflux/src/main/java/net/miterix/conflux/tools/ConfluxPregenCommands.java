/*
 * Provides the operator-only /conflux pregen commands, which drive pre-generation through
 * ChunkyBridge. Registration builds one command tree whose six handlers each call ready first and
 * return 0 straight away when the bridge is unavailable. The start and colossus handlers work out
 * a world id, a centre and a radius, then hand them to ChunkyBridge.start. The pause, resume and
 * stop commands share act, which loops over every server level. Once a job has started, and after
 * every act call, ChunkyGuard.releaseAll runs. Handlers return 1 or 0, or the number of worlds
 * affected or reported.
 */
package net.miterix.conflux.tools;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.miterix.conflux.common.structure.ColossalSites;

/**
 * The {@code /conflux pregen} command, a thin layer over Chunky.
 *
 * <p>A colossus site is resolved to a coordinate first; radii are named
 * presets; and every command that starts or changes a job releases the
 * {@link ChunkyGuard} pauses.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxPregenCommands {

    private ConfluxPregenCommands() {
    }

    /**
     * PRESETS is the one list behind both the tab suggestions and the check in start, so radiusOf
     * needs a case for each word in it.
     */
    private static final List<String> PRESETS = List.of("weak", "normal", "strong");

    /**
     * Maps a preset word to a radius in blocks: "weak" gives 400 and "strong" gives 2500. Any
     * other word, not just "normal", falls through to 1000, so callers must check the word against
     * PRESETS first.
     */
    private static int radiusOf(String preset) {
        return switch (preset) {
            case "weak" -> 400;
            case "strong" -> 2500;
            default -> 1000; // "normal"
        };
    }

    /**
     * The permission check on "pregen" covers every subcommand below it. StringArgumentType.word()
     * accepts any single token, so the suggestion providers are only hints and each handler checks
     * its argument again.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        SuggestionProvider<CommandSourceStack> presets =
                (ctx, b) -> SharedSuggestionProvider.suggest(PRESETS, b);
        // Colossus suggestions are the id fields of every ColossalSites.Kind value, which is what
        // Kind.byId later matches against.
        SuggestionProvider<CommandSourceStack> colossi =
                (ctx, b) -> SharedSuggestionProvider
                        .suggest(Arrays.stream(ColossalSites.Kind.values())
                        .map(k -> k.id), b);

        event.getDispatcher().register(Commands.literal("conflux")
                .then(Commands.literal("pregen")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("start")
                                .then(Commands.argument("size", StringArgumentType.word())
                                        .suggests(presets)
                                        .executes(ctx -> start(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "size")))))
                        .then(Commands.literal("colossus")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(colossi)
                                        .executes(ctx -> colossus(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("status")
                                .executes(ctx -> status(ctx.getSource())))
                        .then(Commands.literal("pause")
                                .executes(ctx -> act(ctx.getSource(), "pause")))
                        .then(Commands.literal("resume")
                                .executes(ctx -> act(ctx.getSource(), "resume")))
                        .then(Commands.literal("stop")
                                .executes(ctx -> act(ctx.getSource(), "stop")))));
    }

    /**
     * Each handler calls this first. When it returns false the failure has already been sent to
     * the source, and the handler returns 0.
     */
    private static boolean ready(CommandSourceStack source) {
        if (ChunkyBridge.available()) return true;
        source.sendFailure(Component.literal(
                "Chunky is not installed (or has not started yet)."));
        return false;
    }

    private static int start(CommandSourceStack source, String size) {
        if (!ready(source)) return 0;
        if (!PRESETS.contains(size)) {
            source.sendFailure(Component.literal("Size is weak, normal or strong."));
            return 0;
        }
        // The world id is the dimension's ResourceLocation as namespace:path, the form
        // ChunkyBridge is given and that status and act build from levelKeys.
        String world = source.getLevel().dimension().location().toString();
        int radius = radiusOf(size);
        // A preset job is always centred on 0, 0 in the sender's current dimension. A false result
        // is reported only as a possible job already running there.
        if (!ChunkyBridge.start(world, 0.0, 0.0, radius)) {
            source.sendFailure(Component.literal(
                    "Could not start: is one already running in " + world + "?"));
            return 0;
        }
        // Pauses are released only after the bridge accepted the job, so a failed start leaves any
        // ChunkyGuard pauses in place.
        ChunkyGuard.releaseAll();
        source.sendSuccess(() -> Component.literal("§6[Conflux] §7Pre-generating " + world
                + ": a circle of " + radius + " blocks round the middle. /conflux pregen status,"
                + " pause, resume or stop. It pauses by itself if the game struggles."), true);
        return 1;
    }

    private static int colossus(CommandSourceStack source, String id) {
        if (!ready(source)) return 0;
        // Kind.byId returning null is the only check on the typed id, since suggestions do not
        // constrain it.
        ColossalSites.Kind kind = ColossalSites.Kind.byId(id);
        if (kind == null) {
            source.sendFailure(Component.literal("No colossus called " + id));
            return 0;
        }
        Vec3 pos = source.getPosition();
        // The int casts truncate toward zero, so a sender at x = -0.7 searches from 0, not -1. The
        // last argument limits the search to eight cells, as the failure message says.
        ColossalSites.Site site = ColossalSites.nearest(source.getLevel().getSeed(), kind,
                (int) pos.x, (int) pos.z, 8);
        if (site == null) {
            source.sendFailure(Component.literal(
                    "None of " + kind.label + " within eight cells of here."));
            return 0;
        }
        String world = source.getLevel().dimension().location().toString();
        // A margin of 24 blocks over the footprint.
        int radius = kind.radius + 24;
        // The job is centred on the found site rather than on the sender.
        if (!ChunkyBridge.start(world, site.x(), site.z(), radius)) {
            source.sendFailure(Component.literal(
                    "Could not start: is one already running in " + world + "?"));
            return 0;
        }
        ChunkyGuard.releaseAll();
        source.sendSuccess(() -> Component.literal("§6[Conflux] §7Pre-generating "
                + kind.label + " at " + site.x() + ", " + site.z() + " (radius " + radius + ")."), true);
        return 1;
    }

    /**
     * Reports each level that is either running or has unfinished progress. The return value
     * counts every level reported, paused ones included, and is 0 when the "nothing" message is
     * sent.
     */
    private static int status(CommandSourceStack source) {
        if (!ready(source)) return 0;
        int running = 0;
        for (ResourceKey<Level> key : source.getServer().levelKeys()) {
            String world = key.location().toString();
            ChunkyBridge.Progress p = ChunkyBridge.progress(world);
            boolean on = ChunkyBridge.isRunning(world);
            // A level is skipped only when it is not running and has either no progress or
            // finished progress. A paused job with unfinished progress is still listed.
            if (!on && (p == null || p.complete())) continue;
            running++;
            String line = world + ": " + (on ? "running" : "paused or finished");
            if (p != null) {
                // The percent is printed with one decimal, so 42.35 shows as "42.4%". The rate is
                // printed as a whole number.
                line += String.format(", %.1f%% (%d chunks, %.0f a second, %dh %dm %ds left)",
                        p.percent(), p.chunks(), p.rate(), p.hours(), p.minutes(), p.seconds());
            }
            // The line is reassigned above, so an effectively final copy is needed before the
            // supplier lambda can capture it.
            final String text = line;
            source.sendSuccess(() -> Component.literal("§6[Conflux] §7" + text), false);
        }
        if (running == 0) {
            source.sendSuccess(() -> Component.literal("§6[Conflux] §7Nothing is being pre-generated."),
                    false);
        }
        return running;
    }

    /**
     * Applies one action to every server level. The default branch cancels, so "stop" and any
     * other word both cancel. The total counts the levels where the bridge call returned true.
     * ChunkyGuard pauses are released even when that total is 0.
     */
    private static int act(CommandSourceStack source, String what) {
        if (!ready(source)) return 0;
        int total = 0;
        for (ResourceKey<Level> key : source.getServer().levelKeys()) {
            String world = key.location().toString();
            boolean done = switch (what) {
                // Pause is attempted only on running levels, so idle levels neither call the
                // bridge nor count. Resume and cancel are tried on every level.
                case "pause" -> ChunkyBridge.isRunning(world)
                        && ChunkyBridge.pause(world);
                case "resume" -> ChunkyBridge.resume(world);
                default -> ChunkyBridge.cancel(world);
            };
            if (done) total++;
        }
        ChunkyGuard.releaseAll();
        // This is a final copy of total for the lambda, since total changes inside the loop.
        int count = total;
        source.sendSuccess(() -> Component.literal("§6[Conflux] §7" + what + ": "
                + count + " world(s)."), true);
        return total;
    }

}
