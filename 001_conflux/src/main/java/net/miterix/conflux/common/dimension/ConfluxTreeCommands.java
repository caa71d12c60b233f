/*
 * Registers two operator-only branches under conflux: tree places one of TreeBuilder's tree types,
 * and gianttree plans a shaped giant tree from a theme, an optional archetype and a seed, then
 * clips it to the room under the build limit, voxelises it and places it. Both build at
 * groundBelow the caller when no position is given. place and groundBelow are package-visible
 * because ConfluxStructureCommands reuses them for giant tree entries and decor placement.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.miterix.conflux.common.dimension.worldgen.WorldgenProfile;
import net.miterix.conflux.common.structure.GiantTreeVoxels;

/**
 * {@code /conflux tree <type> [pos] [height]} and {@code /conflux gianttree <theme> [archetype] [pos] [seed]}
 * - place a tree of a given type, or a shaped giant tree, at a position or on the ground below you.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public class ConfluxTreeCommands {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Two separate "conflux" roots are registered, and Brigadier merges them. The height argument
     * is limited to 3 through 80 by its parser, and a missing height is passed as 0. Archetype
     * suggestions put "random" before the lowercased Archetype names, and theme suggestions are
     * the lowercased Theme names.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /conflux tree <type> [pos] [height]
        dispatcher.register(Commands.literal("conflux")
                .then(Commands.literal("tree").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        net.miterix.conflux.common.dimension.worldgen.TreeBuilder.types(), b))
                                .executes(ctx -> placeTree(ctx.getSource(), StringArgumentType.getString(ctx, "type"), null, 0))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(ctx -> placeTree(ctx.getSource(), StringArgumentType.getString(ctx, "type"),
                                                BlockPosArgument.getBlockPos(ctx, "pos"), 0))
                                        .then(Commands.argument("height", IntegerArgumentType.integer(3, 80))
                                                .executes(ctx -> placeTree(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "type"),
                                                        BlockPosArgument.getBlockPos(ctx, "pos"),
                                                        IntegerArgumentType.getInteger(ctx, "height"))))))));

        // /conflux gianttree <theme> [archetype] [pos] [seed]
        dispatcher.register(Commands.literal("conflux")
                .then(Commands.literal("gianttree").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("theme", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(net.miterix.conflux.common.structure.GiantTreeShape.Theme.values())
                                                .map(t -> t.name().toLowerCase()), b))
                                .executes(ctx -> place(ctx.getSource(), StringArgumentType.getString(ctx, "theme"),
                                        null, null, null))
                                .then(Commands.argument("archetype", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                java.util.stream.Stream.concat(java.util.stream.Stream.of("random"),
                                                java.util.Arrays.stream(net.miterix.conflux.common.structure.GiantTreeShape.Archetype.values())
                                                .map(a -> a.name().toLowerCase())), b))
                                        .executes(ctx -> place(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "theme"),
                                                StringArgumentType.getString(ctx, "archetype"), null, null))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(ctx -> place(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "theme"),
                                                        StringArgumentType.getString(ctx, "archetype"),
                                                        BlockPosArgument.getBlockPos(ctx, "pos"), null))
                                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                                        .executes(ctx -> place(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "theme"),
                                                                StringArgumentType.getString(ctx, "archetype"),
                                                                BlockPosArgument.getBlockPos(ctx, "pos"),
                                                                LongArgumentType.getLong(ctx, "seed")))))))));
    }

    private static int placeTree(CommandSourceStack source, String type, BlockPos at, int height) {
        // The same types() list feeds the suggestions, so only suggested types pass this check.
        if (!net.miterix.conflux.common.dimension.worldgen.TreeBuilder.types().contains(type)) {
            source.sendFailure(Component.literal("Unknown tree type '" + type + "'."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = at != null ? at : groundBelow(level, BlockPos.containing(source.getPosition()));
        // A height of 0 means none was given, and the tree gets the range 6 to 12; an explicit
        // height fixes both ends, so 20 gives min = max = 20.
        int min = height > 0 ? height : 6;
        int max = height > 0 ? height : 12;
        WorldgenProfile.TreeConfig config = new WorldgenProfile.TreeConfig(type, min, max, 1f);
        net.miterix.conflux.common.dimension.worldgen.TreeBuilder.place(
                level, origin, config, level.getRandom());
        // TreeBuilder's outcome is not read, so the command reports an attempt and returns 1
        // either way.
        source.sendSuccess(() -> Component.literal(
                "Tried to place a " + type + " tree at " + origin.toShortString()
                        + ". It does nothing if there is no room or the ground is not solid."), true);
        return 1;
    }

    static int place(CommandSourceStack source, String themeName, String archetypeName,
                             BlockPos at, Long seedArg) {
        net.miterix.conflux.common.structure.GiantTreeShape.Theme theme =
                net.miterix.conflux.common.structure.GiantTreeShape.Theme.byName(themeName);
        // A null result from byName means the name matched no theme, and the command fails with 0.
        if (theme == null) {
            source.sendFailure(Component.literal("Unknown theme '" + themeName + "'. Use void, sculk or phoenix."));
            return 0;
        }
        net.miterix.conflux.common.structure.GiantTreeShape.Archetype archetype = null;
        // A null or "random" name, in any case, leaves archetype null, which lets plan choose one.
        if (archetypeName != null && !archetypeName.equalsIgnoreCase("random")) {
            archetype = net.miterix.conflux.common.structure.GiantTreeShape.Archetype.byName(archetypeName);
            if (archetype == null) {
                source.sendFailure(Component.literal("Unknown archetype '" + archetypeName
                        + "'. Use random, spreading, towering, twisted, weeping or snag."));
                return 0;
            }
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = at != null ? at : groundBelow(level, BlockPos.containing(source.getPosition()));
        // One seed drives both the plan and the voxels, so repeating the printed seed reproduces
        // the same tree.
        long seed = seedArg != null ? seedArg : level.getRandom().nextLong();

        net.miterix.conflux.common.structure.GiantTreeShape.Plan plan =
                net.miterix.conflux.common.structure.GiantTreeShape.plan(theme, archetype, seed);
        // Clip a too-tall plan to what fits above.
        int room = level.getMaxBuildHeight() - 4 - origin.getY();
        if (room < 24) {
            source.sendFailure(Component.literal("There is no room above that spot for a tree."));
            return 0;
        }
        // Only the height is replaced; the theme, archetype, trunk radius, leaf density and accent
        // chance carry over from the original plan.
        if (plan.height() > room) {
            plan = new net.miterix.conflux.common.structure.GiantTreeShape.Plan(plan.theme(), plan.archetype(),
                    room, plan.trunkRadius(), plan.leafDensity(), plan.accentChance());
        }
        GiantTreeVoxels voxels = GiantTreeVoxels.of(plan, seed);
        // The returned count is shown to the caller as the number of blocks placed.
        int placed = net.miterix.conflux.common.structure.GiantTreePiece.place(level, voxels, theme, origin, null, 18);
        // The lambda needs an effectively final variable, and plan may have been reassigned above.
        net.miterix.conflux.common.structure.GiantTreeShape.Plan shown = plan;
        // The archetype is read from the plan, so a randomly chosen one is named in the message.
        source.sendSuccess(() -> Component.literal("Placed a "
                + shown.archetype().name().toLowerCase() + " " + theme.name().toLowerCase()
                + " tree, " + shown.height() + " blocks tall, " + placed + " blocks, at "
                + origin.toShortString() + " (seed " + seed + ")."), true);
        return 1;
    }

    /** Walks down at most 64 blocks to the first spot standing on a solid block; otherwise returns start. */
    static BlockPos groundBelow(ServerLevel level, BlockPos start) {
        BlockPos pos = start;
        // The walk stops after 64 steps or one block above the minimum build height. A spot counts
        // as ground when the block under it is neither air nor replaceable; starting at y 80 over
        // stone topped at 70 returns y 71.
        for (int i = 0; i < 64 && pos.getY() > level.getMinBuildHeight() + 1; i++, pos = pos.below()) {
            if (!level.getBlockState(pos.below()).isAir()
                    && !level.getBlockState(pos.below()).canBeReplaced()) {
                return pos;
            }
        }
        // With no ground found, the original position is returned, so callers build where the
        // caller stands.
        return start;
    }
}
