/*
 * Finds a discipline's realm dimension, picks a landing block for the player's team and moves the
 * player there. enterDisciplineDimension looks the level up and calls landing for the block. It
 * then teleports the player, sets the respawn point, and sends the landed chunk's progression
 * stage and a chat line. landing hashes the team id to a grid cell and generates that chunk so its
 * heightmap is real. It builds a 3x3 obsidian pad when the column has no ground or ends in fluid.
 */
package net.miterix.conflux.common.dimension;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.ConfluxAttachments;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.dimension.network.S2CDisciplineProgressionSyncPacket;

/**
 * Sends a player into their discipline's realm, {@code phoenixconflux:conflux/<discipline>}.
 * Every team lands in a pocket of its own, a spot picked from the team id; where that spot has
 * no dry ground (a chasm or the sea) a small platform is made to land on. The landing becomes
 * the player's respawn point.
 */
public final class ConfluxDimensionFactory {

    /** Team pockets sit on a grid this many blocks apart, 15 a side around the origin. */
    private static final int POCKET_SPACING = 2048;
    /**
     * With 15 cells the offsets run from -7 to 7, so pocket centres lie between -14336 and 14336
     * on each axis.
     */
    private static final int POCKET_GRID = 15;

    private ConfluxDimensionFactory() {}

    public static ResourceKey<Level> key(String discipline) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(PhoenixConflux.MOD_ID, "conflux/" + discipline));
    }

    public static void enterDisciplineDimension(ServerPlayer player, UUID teamId, String discipline) {
        ServerLevel realm = player.server.getLevel(key(discipline));
        // A realm that is not registered on this server is reported to the log and to the player,
        // who stays where they were.
        if (realm == null) {
            PhoenixConflux.LOGGER.warn("[Conflux] No dimension {} to enter", key(discipline).location());
            player.displayClientMessage(Component.literal("§cThe " + discipline + " realm is missing."), false);
            return;
        }
        BlockPos at = landing(realm, teamId);
        player.teleportTo(realm, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, player.getYRot(), 0f);
        // Forced, so the player respawns here without a bed or anchor check; no chat message is
        // sent.
        player.setRespawnPosition(realm.dimension(), at, 0f, true, false);
        // The client learns the progression stage of the chunk the player lands in.
        int stage = realm.getChunkAt(at).getData(ConfluxAttachments.CHUNK_PROGRESSION).getStage();
        PacketDistributor.sendToPlayer(player, new S2CDisciplineProgressionSyncPacket(discipline, stage));
        DisciplineTheme theme = DisciplineThemeRegistry.getTheme(discipline);
        player.displayClientMessage(Component.literal("§6[Conflux] §7You enter the §r"
                + (theme != null ? theme.displayName : discipline) + "§7 realm."), false);
    }

    /** The team's landing block: the surface of its pocket, or a platform over void or water. */
    private static BlockPos landing(ServerLevel realm, UUID teamId) {
        // Example: a null team gives h = 0, so both floorMod terms are 0 and the landing is (-7 *
        // 2048, -7 * 2048) = (-14336, -14336). The z cell uses the bits shifted down by 20, so it
        // varies apart from x.
        long h = teamId == null ? 0 : teamId.getMostSignificantBits() ^ teamId.getLeastSignificantBits();
        int x = (int) (Math.floorMod(h, POCKET_GRID) - POCKET_GRID / 2) * POCKET_SPACING;
        int z = (int) (Math.floorMod(h >>> 20, POCKET_GRID) - POCKET_GRID / 2) * POCKET_SPACING;
        // Loading the chunk generates it, so the heightmap is real.
        realm.getChunk(x >> 4, z >> 4);
        int y = realm.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos at = new BlockPos(x, y, z);
        // Dry land is a column above the minimum build height whose top block holds no fluid. An
        // empty chasm column reads the minimum height, and the sea shows fluid below.
        if (y > realm.getMinBuildHeight() && realm.getBlockState(at.below()).getFluidState().isEmpty()) return at;
        // Otherwise the landing is raised to at least one above sea level, so the pad sits at the
        // water surface or higher.
        at = new BlockPos(x, Math.max(y, realm.getSeaLevel() + 1), z);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Flag 3 updates neighbours and sends the change to clients. The pad is rebuilt
                // every time landing finds no ground, replacing whatever stood there.
                realm.setBlock(at.offset(dx, -1, dz), Blocks.OBSIDIAN.defaultBlockState(), 3);
            }
        }
        return at;
    }
}
