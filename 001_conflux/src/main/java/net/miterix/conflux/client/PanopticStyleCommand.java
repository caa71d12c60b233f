/*
 * Registers client-side commands that tune how the panoptic tree is drawn by writing straight into
 * static fields of TreeVolume and the classic flag here, so settings last until changed or reset
 * and apply to whatever reads those fields next. The /pftfx panoptic_tree tree carries every
 * setting plus placing and clearing a preview, while /panoptic repeats only the style switch and
 * detail. Neither exists until register runs with the client command registration event. Argument
 * bounds are enforced by brigadier's typed arguments before any handler runs.
 */
package net.miterix.conflux.client;

public final class PanopticStyleCommand {

    /** Classic look by default; false switches the tree to the shader style. */
    public static volatile boolean classic = true;

    private PanopticStyleCommand() {}

    private static float parseHex(String hex, int shift) {
        // Parses the whole string as one hex int and picks the byte at shift, scaled to 0..1:
        // "ff8000" gives 1.0, about 0.502 and 0.0 for shifts 16, 8 and 0. Shorter input leaves the
        // high channels at zero, and anything past int range, such as eight digits above 7fffffff,
        // throws NumberFormatException.
        return ((Integer.parseInt(hex, 16) >> shift) & 0xFF) / 255f;
    }

    /** Put a preview tree down where the player stands for the given number of seconds. */
    private static int spawn(net.minecraft.commands.CommandSourceStack source, float growth, int seconds) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        // Client commands can run with no local player, so this reports failure and returns 0
        // without placing anything.
        if (player == null) {
            source.sendFailure(net.minecraft.network.chat.Component.literal("not in a world"));
            return 0;
        }
        // The preview keeps its start in nanoTime and its end as wall-clock milliseconds; seconds
        // is widened to long before multiplying, so 3600 gives 3,600,000 ms.
        TreeVolume.preview = new TreeVolume.Preview(
                player.getX(), player.getY(), player.getZ(), growth,
                System.nanoTime(), System.currentTimeMillis() + seconds * 1000L);
        // Only the message uses this, and it names phoenix when no discipline is set.
        final String as = TreeVolume.discipline != null ? TreeVolume.discipline : "phoenix";
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                "Panoptic tree put down for " + seconds + " seconds, grown to " + growth
                        + ", as " + as + ". /pftfx panoptic_tree clear takes it away."
                        + " Pick its discipline with /pftfx panoptic_tree discipline."), false);
        return 1;
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> number(
            String name, float min, float max, java.util.function.Consumer<Float> set) {
        // Each call makes one literal with a single bounded float argument, so speed accepts 0 to
        // 10 and out-of-range input is rejected before the setter ever sees it.
        return net.minecraft.commands.Commands.literal(name).then(
                net.minecraft.commands.Commands.argument("value",
                        com.mojang.brigadier.arguments.FloatArgumentType.floatArg(min, max)).executes(ctx -> {
                    float v = com.mojang.brigadier.arguments.FloatArgumentType.getFloat(ctx, "value");
                    set.accept(v);
                    ctx.getSource().sendSuccess(
                            () -> net.minecraft.network.chat.Component.literal("Panoptic tree " + name + ": " + v), false);
                    return 1;
                }));
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> pftfx() {
        // Each setter writes a TreeVolume static directly, with no check beyond the argument
        // bounds given here.
        return net.minecraft.commands.Commands.literal("pftfx").then(net.minecraft.commands.Commands
                .literal("panoptic_tree")
                .then(number("speed", 0f, 10f, v -> TreeVolume.speed = v))
                .then(number("size", 0.1f, 3f, v -> TreeVolume.size = v))
                .then(number("power", 0f, 4f, v -> TreeVolume.power = v))
                .then(number("detail", 0.3f, 1f, v -> TreeVolume.userDetail = v))
                .then(net.minecraft.commands.Commands.literal("colour").then(
                net.minecraft.commands.Commands.argument("hex",
                        com.mojang.brigadier.arguments.StringArgumentType.word()).executes(ctx -> {
                    // Every # is removed, so "#ff8000" and "ff8000" give the same colour.
                    String hex = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hex").replace("#", "");
                    try {
                        // The array is assigned only once all three channels parse, so a bad value
                        // leaves the previous colour in place.
                        TreeVolume.colour = new float[]{parseHex(hex, 16), parseHex(hex, 8), parseHex(hex, 0)};
                    } catch (NumberFormatException e) {
                        ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal("not a colour: " + hex));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(
                            () -> net.minecraft.network.chat.Component.literal("Panoptic tree colour: " + hex), false);
                    return 1;
                })))
                .then(net.minecraft.commands.Commands.literal("discipline").then(
                net.minecraft.commands.Commands.argument("name",
                        com.mojang.brigadier.arguments.StringArgumentType.word())
                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                java.util.stream.Stream.concat(TreeVolume.DISCIPLINES.stream(),
                                        java.util.stream.Stream.of("none")), b))
                        .executes(ctx -> {
                            // Lowercasing comes before both checks, so "NONE" clears the
                            // discipline just like "none".
                            String name = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "name")
                                    .toLowerCase(java.util.Locale.ROOT);
                            if (name.equals("none")) {
                                // A null discipline is what status reports as "the engine's".
                                TreeVolume.discipline = null;
                                ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                        "Panoptic tree discipline: the engine's own"), false);
                                return 1;
                            }
                            if (!TreeVolume.DISCIPLINES.contains(name)) {
                                ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
                                        "no discipline " + name + ": " + String.join(", ",
                                                TreeVolume.DISCIPLINES) + ", or none"));
                                return 0;
                            }
                            TreeVolume.discipline = name;
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                    "Panoptic tree discipline: " + name), false);
                            return 1;
                        })))
                .then(net.minecraft.commands.Commands.literal("style")
                        .then(net.minecraft.commands.Commands.literal("shader").executes(ctx -> {
                            classic = false;
                            return 1;
                        }))
                        .then(net.minecraft.commands.Commands.literal("classic").executes(ctx -> {
                            classic = true;
                            return 1;
                        })))
                .then(net.minecraft.commands.Commands.literal("spawn")
                        .executes(ctx -> spawn(ctx.getSource(), 1f, 60))
                        .then(net.minecraft.commands.Commands.argument("growth",
                                com.mojang.brigadier.arguments.FloatArgumentType.floatArg(0.02f, 1f))
                                .executes(ctx -> spawn(ctx.getSource(),
                                        com.mojang.brigadier.arguments.FloatArgumentType.getFloat(ctx, "growth"), 60))
                                .then(net.minecraft.commands.Commands.argument("seconds",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 3600))
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                com.mojang.brigadier.arguments.FloatArgumentType.getFloat(ctx, "growth"),
                                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "seconds"))))))
                .then(net.minecraft.commands.Commands.literal("clear").executes(ctx -> {
                    // Clearing drops only the preview, and tuning values stay as they are.
                    TreeVolume.preview = null;
                    ctx.getSource().sendSuccess(
                            () -> net.minecraft.network.chat.Component.literal("Panoptic tree: taken away"), false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.literal("reset").executes(ctx -> {
                    TreeVolume.reset();
                    // classic goes back to its default true alongside TreeVolume.reset.
                    classic = true;
                    ctx.getSource().sendSuccess(
                            () -> net.minecraft.network.chat.Component.literal("Panoptic tree: reset"), false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.literal("status").executes(ctx -> {
                    // Locale.ROOT keeps a dot as the decimal separator whatever the system locale,
                    // and a null discipline or colour is shown as the engine's or its own rather
                    // than a value.
                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                            String.format(java.util.Locale.ROOT,
                                    "Panoptic tree: %s, discipline %s, speed %.2f, size %.2f, power %.2f, detail %.2f, colour %s",
                                    classic ? "classic" : "shader",
                                    TreeVolume.discipline == null ? "the engine's" : TreeVolume.discipline,
                                    TreeVolume.speed, TreeVolume.size, TreeVolume.power, TreeVolume.userDetail,
                                    TreeVolume.colour == null ? "its own" : "set")), false);
                    return 1;
                })));
    }

    public static void register(net.neoforged.neoforge.client.event.RegisterClientCommandsEvent event) {
        // The full tuning set lives under /pftfx panoptic_tree; /panoptic keeps just style and detail.
        var d = event.getDispatcher();
        d.register(pftfx());
        // /panoptic detail writes the same userDetail field, with the same 0.3 to 1 range, as
        // /pftfx panoptic_tree detail.
        d.register(net.minecraft.commands.Commands.literal("panoptic")
                .then(net.minecraft.commands.Commands.literal("style")
                        .then(net.minecraft.commands.Commands.literal("shader").executes(ctx -> {
                            classic = false;
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Panoptic tree: shader"), false);
                            return 1;
                        }))
                        .then(net.minecraft.commands.Commands.literal("classic").executes(ctx -> {
                            classic = true;
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Panoptic tree: classic"), false);
                            return 1;
                        })))
                .then(net.minecraft.commands.Commands.literal("detail").then(net.minecraft.commands.Commands.argument(
                        "value", com.mojang.brigadier.arguments.FloatArgumentType.floatArg(0.3f, 1f)).executes(ctx -> {
                    float v = com.mojang.brigadier.arguments.FloatArgumentType.getFloat(ctx, "value");
                    TreeVolume.userDetail = v;
                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Panoptic tree detail: " + v), false);
                    return 1;
                }))));
    }
}
