package net.miterix.conflux.common.dimension;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.WorldResearchData;

/**
 * Routes first-time players to the Ethereal Spawn on their first login, and
 * keeps a respawn point inside a Conflux dimension across death.
 *
 * The visit is tracked in player persistent data, so it survives restarts.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public class PlayerSpawnHandler {
    private static final String KEY_VISITED_ETHEREAL = "phoenixconflux_visited_ethereal";

    /** A player's respawn point at the moment of death, and whether it was forced. */
    private record Spawn(ResourceKey<Level> dimension, BlockPos pos, boolean forced) {}

    /**
     * Pending respawn information, keyed by player UUID.
     */
    private static final Map<UUID, Spawn> AT_DEATH = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        CompoundTag persistentData = serverPlayer.getPersistentData();

        // A team that has already chosen a discipline is not sent to the
        // ethereal spawn.
        boolean hasChosen = WorldResearchData.get(serverPlayer.serverLevel())
                .getDiscipline(ResearchTeamHelper.getTeamId(serverPlayer)) != null;

        // A player whose team has already chosen is never flagged. The team check alone keeps them
        // out.
        if (!hasChosen && !persistentData.getBoolean(KEY_VISITED_ETHEREAL)) {
            EtherealSpawnManager.teleportToEtherealSpawn(serverPlayer);
            // The flag is set after the teleport. If the teleport throws, the next login tries
            // again.
            persistentData.putBoolean(KEY_VISITED_ETHEREAL, true);
        }
    }

    /** Whether a dimension is one of the mod's {@code conflux/} dimensions. */
    private static boolean isConflux(ResourceKey<Level> dimension) {
        // Only ids of the form "phoenixconflux:conflux/..." qualify.
        return dimension.location().getNamespace().equals("phoenixconflux")
                && dimension.location().getPath().startsWith("conflux/");
    }

    /**
     * Remember a player's respawn point at death when it lies in a Conflux
     * dimension, so that onRespawn can send them back there.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // null when no respawn point is set: nothing to remember.
        BlockPos pos = player.getRespawnPosition();
        // Any other death drops a stale entry, so an older Conflux point is not restored.
        if (pos != null && isConflux(player.getRespawnDimension())) {
            AT_DEATH.put(player.getUUID(),
                    new Spawn(player.getRespawnDimension(), pos, player.isRespawnForced()));
        } else {
            AT_DEATH.remove(player.getUUID());
        }
    }

    /**
     * Send the player back to the respawn point remembered at death when they
     * respawned in another dimension, and register that point again so the
     * next death finds it too.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The entry is removed before any check, so a remembered point is used at most once, even
        // when the rest of the method bails out.
        Spawn spawn = AT_DEATH.remove(player.getUUID());
        if (spawn == null || player.level().dimension().equals(spawn.dimension())) {
            return;
        }

        // This is null when the server has no such level.
        ServerLevel target = player.getServer().getLevel(spawn.dimension());
        if (target == null) {
            return;
        }

        // The point is used only if the bed is still there or the spawn was
        // forced, and then only where there is room to stand.
        BlockState state = target.getBlockState(spawn.pos());
        BlockPos stand = null;
        // At an unforced point, any block other than a bed leaves vanilla's respawn in place.
        if (state.getBlock() instanceof BedBlock) {
            stand = findFreeSpot(target, spawn.pos());
        } else if (spawn.forced()) {
            stand = findFreeSpot(target, spawn.pos());
        }
        if (stand == null) {
            // Leave the player where vanilla put them.
            return;
        }

        // Adding 0.5 centres the player on the block.
        player.teleportTo(target, stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        // The original point is registered again, not the spot stood on, and its forced flag is
        // kept. Without this the next death would fall back to vanilla's choice.
        player.setRespawnPosition(spawn.dimension(), spawn.pos(), 0.0f, spawn.forced(), false);
    }

    /** A standable two-block gap at {@code from} or up to four blocks above it. */
    private static BlockPos findFreeSpot(ServerLevel level, BlockPos from) {
        // The search checks five heights, from 0 to 4 above the point. On a bed, the bed's own
        // collision blocks a gap of 0, so the first spot that can succeed is on top of it.
        for (int up = 0; up <= 4; up++) {
            BlockPos feet = from.above(up);
            boolean clear = level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                    && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
            // The floor must have a collision shape, so air or liquid underneath does not count.
            boolean floor = !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty();
            if (clear && floor) {
                return feet;
            }
        }
        return null;
    }
}
