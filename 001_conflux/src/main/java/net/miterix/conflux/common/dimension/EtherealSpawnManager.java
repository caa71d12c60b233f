/*
 * Sends players to the ethereal spawn dimension and registers the /conflux dimension return
 * command that triggers it. Before each teleport the spawn decor is made sure of, and the chest is
 * reset if its block is gone.
 */
package net.miterix.conflux.common.dimension;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * The ethereal spawn, {@code phoenixconflux:ethereal_spawn}: where undecided players arrive,
 * and where {@code /conflux dimension return} brings anyone back. Registered by hand on the game
 * bus for the command.
 */
public final class EtherealSpawnManager {

    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath(PhoenixConflux.MOD_ID, "ethereal_spawn"));

    /** The chest EtherealSpawnDecor fills. */
    private static final BlockPos CHEST = new BlockPos(0, 65, 0);

    private EtherealSpawnManager() {}

    /**
     * Make sure the screens stand (and the chest, if it is gone), then put the player on the
     * island just south of the chest, facing north.
     */
    public static void teleportToEtherealSpawn(ServerPlayer player) {
        ServerLevel spawn = player.server.getLevel(DIMENSION);
        // A missing dimension is reported to the log and to the player, and the player is not
        // moved.
        if (spawn == null) {
            PhoenixConflux.LOGGER.warn("[Conflux] No dimension {} to send {} to", DIMENSION.location(),
                    player.getGameProfile().getName());
            player.displayClientMessage(Component.literal("§cThe ethereal spawn is missing."), false);
            return;
        }
        EtherealSpawnDecor.ensure(spawn);
        // Only a missing chest block triggers a reset; a chest whose contents were taken is left
        // as it is.
        if (!spawn.getBlockState(CHEST).is(Blocks.CHEST)) EtherealSpawnDecor.resetChest(spawn);
        // x 0.5, z 3.5 is three blocks south of the chest, centred on the block. Yaw 180 faces
        // north toward it, and y 65 stands on the quartz floor.
        player.teleportTo(spawn, 0.5, EtherealSpawnGenerator.FLOOR + 1, 3.5, 180f, 0f);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Open to every player: the guide book in the spawn chest tells them to use it.
        event.getDispatcher().register(Commands.literal("conflux")
                .then(Commands.literal("dimension")
                        .then(Commands.literal("return").executes(ctx -> {
                            // getPlayerOrException fails the command when it runs from the console
                            // or a command block.
                            teleportToEtherealSpawn(ctx.getSource().getPlayerOrException());
                            // Returns 1 as the command's success count.
                            return 1;
                        }))));
    }
}
