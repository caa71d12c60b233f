/*
 * Builds the operator-only "conflux structure" branch with locate, place and list subcommands over
 * a catalogue that entries rebuilds on every call. The catalogue holds each DecorKind that has a
 * theme, plus four entries per name in THEMES. locate resolves the entry's structure in the
 * structure registry and has the chunk generator search outward for it, then replies with a
 * clickable teleport. place builds decor directly through DecorPiece after a build-height check,
 * and hands entries that have no kind to ConfluxTreeCommands.place.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.structure.DecorKind;
import net.miterix.conflux.common.structure.DecorPiece;

/**
 * {@code /conflux structure} - locate, place or list the hand-built pieces.
 *
 * <p>Giant tree entries are placed through {@link ConfluxTreeCommands}.</p>
 */
@EventBusSubscriber(modid = "phoenixconflux")
public class ConfluxStructureCommands {

    /**
     * Each name here adds four ids in entries (landmark, camp, gate and giant tree), so these five
     * names give twenty entries.
     */
    private static final String[] THEMES = {"phoenix", "sculk", "void", "sealed_a", "sealed_b"};
    /** Search radius, in chunks. */
    private static final int LOCATE_RADIUS_CHUNKS = 150;

    /**
     * One catalogue row: the command id, the structure path resolved under the mod namespace, the
     * decor kind to build (null for giant trees) and the theme.
     */
    private record Entry(String id, String structureName, DecorKind kind, String theme) {}

    /** Resolve id -> structure name + pool kind + theme. */
    private static List<Entry> entries() {
        // The list is built fresh on each call and nothing is cached, so suggestions, lookups and
        // list all see the same rows; for example, theme void yields camp_void, which maps to
        // conflux_camp_void with kind MERCHANT_CAMP.
        List<Entry> list = new ArrayList<>();
        for (DecorKind kind : DecorKind.values()) {
            if (kind.theme() == null) continue; // no theme: not listed as a structure
            list.add(new Entry(kind.id, "conflux_" + kind.id, kind, kind.theme()));
        }
        for (String theme : THEMES) {
            list.add(new Entry("landmark_" + theme, "conflux_landmark_" + theme, DecorKind.LANDMARK, theme));
            list.add(new Entry("camp_" + theme, "conflux_camp_" + theme, DecorKind.MERCHANT_CAMP, theme));
            list.add(new Entry("gate_" + theme, "conflux_gate_" + theme, DecorKind.CONVERGENCE_GATE, theme));
            // kind == null: placed as a shaped giant tree rather than a decor piece
            list.add(new Entry("gianttree_" + theme, "conflux_giant_tree_" + theme, null, theme));
        }
        return list;
    }

    /**
     * A linear scan that returns the first row with this id, or null, which both callers turn into
     * a failure message.
     */
    private static Entry byId(String id) {
        for (Entry entry : entries()) {
            if (entry.id().equals(id)) return entry;
        }
        return null;
    }

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Wrapped in a supplier so the catalogue is rebuilt each time suggestions are requested.
        java.util.function.Supplier<java.util.stream.Stream<String>> ids =
                () -> entries().stream().map(Entry::id);
        SuggestionProvider<CommandSourceStack> idSuggest =
                (ctx, b) -> SharedSuggestionProvider.suggest(ids.get(), b);

        // Brigadier merges literals of the same name, so this "conflux" root coexists with the
        // tree, gianttree and colossus branches registered elsewhere.
        dispatcher.register(Commands.literal("conflux")
                .then(Commands.literal("structure").requires(s -> s.hasPermission(2))
                        // /conflux structure locate <id>
                        .then(Commands.literal("locate")
                                .then(Commands.argument("id", StringArgumentType.word()).suggests(idSuggest)
                                        .executes(ctx -> locate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        // /conflux structure place <id> [pos] [seed]
                        .then(Commands.literal("place")
                                .then(Commands.argument("id", StringArgumentType.word()).suggests(idSuggest)
                                        .executes(ctx -> place(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), null, null))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(ctx -> place(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        BlockPosArgument.getBlockPos(ctx, "pos"), null))
                                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                                        .executes(ctx -> place(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                BlockPosArgument.getBlockPos(ctx, "pos"),
                                                                LongArgumentType.getLong(ctx, "seed")))))))
                        .then(Commands.literal("list").executes(ctx -> {
                            StringBuilder sb = new StringBuilder();
                            // The separator is added only once something has been appended, giving
                            // "a, b, c".
                            for (Entry entry : entries()) sb.append(sb.isEmpty() ? "" : ", ").append(entry.id());
                            ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                            // Returns 1 whatever the number of entries.
                            return 1;
                        }))));
    }

    private static int locate(CommandSourceStack source, String id) {
        Entry entry = byId(id);
        if (entry == null) {
            source.sendFailure(Component.literal("Unknown structure '" + id + "'. /conflux structure list shows them."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // An empty holder means no structure with that name is in the loaded registry, so the
        // command fails instead of searching.
        Optional<Holder.Reference<Structure>> holder = registry.getHolder(
                ResourceKey.create(Registries.STRUCTURE, PhoenixConflux.id(entry.structureName())));
        if (holder.isEmpty()) {
            source.sendFailure(Component.literal("The data for " + id + " is not loaded."));
            return 0;
        }
        // The final false is the skip-known-structures flag, so structures that have already been
        // found are still returned.
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(holder.get()),
                        BlockPos.containing(source.getPosition()), LOCATE_RADIUS_CHUNKS, false);
        // A null result means nothing was found within the radius from the caller's block
        // position.
        if (found == null) {
            source.sendFailure(Component.literal(
                    "No " + id + " within " + LOCATE_RADIUS_CHUNKS + " chunks. They only generate in the "
                    + "discipline worlds, and " + entry.theme() + " ones in " + entry.theme() + "."));
            return 0;
        }
        BlockPos at = found.getFirst();
        // The surface height is read in the chunk that holds the found position: shifting by 4
        // gives chunk coordinates, and masking with 15 gives the column inside that chunk; x =
        // -17, for example, gives chunk -2 and column 15.
        int y = level.getChunk(at.getX() >> 4, at.getZ() >> 4)
                .getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, at.getX() & 15, at.getZ() & 15) + 1;
        // The link targets y + 2, which is three blocks above the raw heightmap value, since y
        // already adds one.
        Component teleport = Component.literal("[teleport]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/tp @s " + at.getX() + " " + (y + 2) + " " + at.getZ())));
        source.sendSuccess(() -> Component.literal(
                "The nearest " + id + " is at " + at.getX() + ", " + at.getZ() + " ").append(teleport), false);
        return 1;
    }

    private static int place(CommandSourceStack source, String id, BlockPos at, Long seedArg) {
        Entry entry = byId(id);
        if (entry == null) {
            source.sendFailure(Component.literal("Unknown structure '" + id + "'. /conflux structure list shows them."));
            return 0;
        }
        // A null kind marks a giant tree row; a null archetype, position or seed is handled by the
        // tree command as unspecified.
        if (entry.kind() == null) {
            // giant tree: placed by the tree command
            return ConfluxTreeCommands.place(source, entry.theme(), null, at, seedArg);
        }
        ServerLevel level = source.getLevel();
        // Without a position, the piece is built at groundBelow the caller.
        BlockPos origin = at != null ? at : ConfluxTreeCommands.groundBelow(level, BlockPos.containing(source.getPosition()));
        DecorKind kind = entry.kind();
        // kind.down and kind.up give the piece's reach below and above origin, and both must stay
        // two blocks inside the build limits; with a minimum of -64, an origin at y -60 and a down
        // of 3, -63 < -62 fails.
        if (origin.getY() - kind.down < level.getMinBuildHeight() + 2
                || origin.getY() + kind.up > level.getMaxBuildHeight() - 2) {
            source.sendFailure(Component.literal("There is not enough room above and below that spot."));
            return 0;
        }
        // A random seed is echoed in the success message, so passing it back as the seed argument
        // rebuilds the same piece.
        long seed = seedArg != null ? seedArg : level.getRandom().nextLong();
        DecorPiece.place(level, kind, entry.theme(), origin, seed);
        source.sendSuccess(() -> Component.literal(
                "Built " + id + " at " + origin.toShortString() + " (seed " + seed + ")."), true);
        return 1;
    }
}
