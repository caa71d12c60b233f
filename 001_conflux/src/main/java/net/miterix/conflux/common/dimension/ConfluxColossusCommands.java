/*
 * Adds the operator-only command branch "conflux colossus" with list, locate and tp subcommands
 * over the kinds in ColossalSites.Kind. The list subcommand prints one line per kind. Both locate
 * and tp go through locate, which resolves the id and asks ColossalSites.nearest for the closest
 * site from the world seed and the caller's block column. It then either reports that site with a
 * clickable line that runs the tp subcommand, or moves the calling player high above it.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.miterix.conflux.common.structure.ColossalSites;

@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxColossusCommands {

    private ConfluxColossusCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Built once and shared by locate and tp, so both offer the id of every kind for
        // completion.
        SuggestionProvider<CommandSourceStack> ids = (ctx, b) -> SharedSuggestionProvider.suggest(
                java.util.Arrays.stream(ColossalSites.Kind.values()).map(k -> k.id), b);
        event.getDispatcher().register(Commands.literal("conflux")
                .then(Commands.literal("colossus")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("list").executes(ctx -> {
                            for (ColossalSites.Kind k : ColossalSites.Kind.values()) {
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        k.id + " - " + k.label + " (" + k.theme + ", radius " + k.radius + ")"), false);
                            }
                            // Brigadier uses this value as the command result, so list reports how
                            // many kinds it printed.
                            return ColossalSites.Kind.values().length;
                        }))
                        .then(Commands.literal("locate")
                                .then(Commands.argument("id", StringArgumentType.word()).suggests(ids)
                                        .executes(ctx -> locate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), false))))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("id", StringArgumentType.word()).suggests(ids)
                                        .executes(ctx -> locate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), true))))));
    }

    private static int locate(CommandSourceStack source, String id, boolean teleport) {
        // A null kind means the id matched nothing, and the command fails with 0 before touching
        // the world.
        ColossalSites.Kind kind = ColossalSites.Kind.byId(id);
        if (kind == null) { source.sendFailure(Component.literal("No colossus called " + id)); return 0; }
        ServerLevel level = source.getLevel();
        net.minecraft.world.phys.Vec3 pos = source.getPosition();
        // The position is truncated to whole blocks, and 8 is the search extent that the failure
        // message below calls eight cells.
        ColossalSites.Site site = ColossalSites.nearest(level.getSeed(), kind, (int) pos.x, (int) pos.z, 8);
        if (site == null) {
            source.sendFailure(Component.literal("None of " + kind.label + " within eight cells of here"));
            return 0;
        }
        // Only horizontal distance counts, truncated to whole blocks; a site at (100, 0) seen from
        // (40, 80) gives hypot(60, 80) = 100.
        int distance = (int) Math.hypot(site.x() - pos.x, site.z() - pos.z);
        if (!teleport) {
            // The link reruns the command in teleport mode, which does a fresh nearest lookup from
            // wherever the clicking player stands.
            String tp = "/conflux colossus tp " + kind.id;
            source.sendSuccess(() -> Component.literal(kind.label + ": " + site.x() + ", " + site.z()
                            + " (" + distance + " blocks away, in " + kind.theme + ") ")
                    .append(Component.literal("[teleport above it]").withStyle(s -> s
                            .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                    net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, tp))
                            .withUnderlined(true))), false);
            return 1;
        }
        // Teleporting needs a player entity; any other source returns 0 without a message.
        if (!(source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return 0;
        // arrive 190 blocks above the generated surface, with a minute of slow falling
        net.minecraft.server.level.ServerChunkCache chunks = level.getChunkSource();
        // The height comes from the chunk generator's world-gen surface heightmap rather than from
        // placed blocks, so it reflects the generated terrain at the site column.
        int ground = chunks.getGenerator().getBaseHeight(site.x(), site.z(),
                net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, level, chunks.randomState());
        // Adding 0.5 centres the player on the block, and a pitch of 20 tilts the view downward;
        // for example, ground 70 puts the player at y 260.
        player.teleportTo(level, site.x() + 0.5, ground + 190, site.z() + 0.5, player.getYRot(), 20F);
        // The duration is in ticks: 20 * 60 = 1200 ticks, one minute at 20 ticks per second, and
        // amplifier 0 is level I.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.SLOW_FALLING, 20 * 60, 0));
        return 1;
    }
}
