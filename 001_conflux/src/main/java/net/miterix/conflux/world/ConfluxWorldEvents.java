package net.miterix.conflux.world;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.ConfluxConfigs;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;
import net.miterix.conflux.network.S2CFamiliarityPacket;

/**
 * Watches player movement inside the Conflux dimensions and translates it into scripted hooks —
 * Sculk familiarity among them. The actual growth is delegated to {@link SculkGrowth}.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxWorldEvents {

    /**
     * Only matches through pathOf, so it needs both the phoenixconflux namespace and this exact
     * path.
     */
    private static final String SCULK = "conflux/sculk";

    /** Region / margin polling cadence, in ticks. */
    private static final int WATCH_INTERVAL = 20;
    /** Familiarity sync cadence, in ticks. */
    private static final int SYNC_INTERVAL = 40;
    /** Chunks around the player we mirror to the client. */
    private static final int SYNC_RADIUS = 12;

    /** Queued chunks grown per level tick. */
    private static final int GROWTHS_PER_TICK = 2;

    /** Chasm margin below which a "void_edge" hook fires. */
    private static final double EDGE_MARGIN = 0.12;

    /**
     * Cleared on dimension change and logout, so the first poll afterwards always fires
     * region_entered.
     */
    private static final Map<UUID, String> LAST_REGION = new HashMap<>();

    /** Last synced familiarity frame per player, so we only send when it actually changed. */
    private static final Map<UUID, Integer> LAST_SYNC = new HashMap<>();

    /**
     * Chunks (packed {@link ChunkPos} longs) waiting for a growth pass; fed by {@link #learn} and
     * drained by {@link #onLevelTick}.
     */
    private static final ArrayDeque<long[]> GROWTH = new ArrayDeque<>();

    private ConfluxWorldEvents() {}

    /**
     * Returns the text after "conflux/" for this mod's namespace, e.g.
     * phoenixconflux:conflux/sculk gives "sculk"; anything else gives null.
     */
    private static String disciplineOf(ServerLevel level) {
        if (!"phoenixconflux".equals(level.dimension().location().getNamespace())) return null;
        String path = level.dimension().location().getPath();
        return path.startsWith("conflux/")
                ? path.substring("conflux/".length()) : null;
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String from = event.getFrom().location().getPath();
        String to = event.getTo().location().getPath();
        // Clearing before firing makes the next poll re-announce the region and send a full
        // familiarity sync.
        LAST_REGION.remove(player.getUUID());
        LAST_SYNC.remove(player.getUUID());
        if (from.startsWith("conflux/")
                && "phoenixconflux".equals(event.getFrom().location().getNamespace())) {
            ConfluxWorld.fire(player, "discipline_left",
                    ConfluxWorld.data("discipline", from.substring("conflux/".length())));
        }
        if (to.startsWith("conflux/")
                && "phoenixconflux".equals(event.getTo().location().getNamespace())) {
            ConfluxWorld.fire(player, "discipline_entered",
                    ConfluxWorld.data("discipline", to.substring("conflux/".length())));
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_REGION.remove(event.getEntity().getUUID());
        LAST_SYNC.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Polls every 20 ticks. SYNC_INTERVAL must stay a multiple of this: the sync check only
        // runs on polled ticks, so 40 means every second poll.
        if (player.tickCount % WATCH_INTERVAL != 0) return;

        ServerLevel level = player.serverLevel();
        String discipline = disciplineOf(level);
        if (discipline == null) return;
        if (level.getChunkSource().getGenerator() instanceof DisciplineChunkGenerator gen) {
            watchRegion(player, level, gen, discipline);
        }

        // Familiarity is a Sculk mechanic.
        if (discipline.equals("sculk") && ConfluxConfigs.INSTANCE.solaris.familiarityGrowth) {
            learn(player, level);
            if (player.tickCount % SYNC_INTERVAL == 0) sync(player, level);
        }
    }

    private static void watchRegion(ServerPlayer player, ServerLevel level,
                                    DisciplineChunkGenerator gen, String discipline) {
        RandomState randomState = level.getChunkSource().randomState();
        int x = player.getBlockX();
        int z = player.getBlockZ();
        String region = gen.regionAt(randomState, x, z);

        // A null region leaves the stored one, so leaving and re-entering the same region through
        // unnamed ground fires nothing.
        if (region != null) {
            String last = LAST_REGION.put(player.getUUID(), region);
            if (!region.equals(last)) {
                ConfluxWorld.fire(player, "region_entered",
                        ConfluxWorld.data("region", region, "discipline", discipline));
            }
        }

        double margin = gen.chasmMargin(randomState, x, z);
        // NaN and negative margins are ignored. Inside the margin this fires on every poll, about
        // once a second, with no debounce here.
        if (!Double.isNaN(margin) && margin >= 0.0 && margin < EDGE_MARGIN) {
            ConfluxWorld.fire(player, "void_edge", ConfluxWorld.data("margin", margin));
        }
    }

    /**
     * The core of the familiarity mechanic: the chunk under the player gains points, and the chunks
     * around it a thinner trickle. Chunks whose level is ahead of what has been grown are queued for
     * {@link #onLevelTick}.
     */
    private static void learn(ServerPlayer player, ServerLevel level) {
        SculkFamiliarity data = SculkFamiliarity.get(level);
        ChunkPos here = player.chunkPosition();
        // A 3x3 block: the centre gains 2 points and each neighbour 1 per poll. Standing still,
        // the centre reaches 6 points (level 1) after 3 polls, about 60 ticks.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkPos pos = new ChunkPos(here.x + dx, here.z + dz);
                boolean center = dx == 0 && dz == 0;
                int[] levels = data.add(pos, center ? 2 : 1);
                if (levels[1] > levels[0]) {
                    ConfluxWorld.fire(player, "familiarity_up", ConfluxWorld.data(
                            "level", levels[1], "chunk_x", pos.x, "chunk_z", pos.z,
                            "known_chunks", data.countAtLeast(1)));
                }
                // queue only chunks whose level is ahead of what has been grown
                if (data.level(pos) > data.grown(pos)) {
                    // A one-element array holding the packed ChunkPos.
                    GROWTH.add(new long[]{pos.toLong()});
                }
            }
        }
    }

    /**
     * Drains the growth queue a few chunks per server tick on the Sculk dimension's level. Chunks
     * that are not loaded are skipped.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The queue is static and shared, but it is only drained on the Sculk level's tick.
        if (!SCULK.equals(pathOf(level))) return;
        if (GROWTH.isEmpty() || !ConfluxConfigs.INSTANCE.solaris.familiarityGrowth) return;

        SculkFamiliarity data = SculkFamiliarity.get(level);
        // At most 2 entries per tick, and skipped entries count toward that.
        for (int i = 0; i < GROWTHS_PER_TICK && !GROWTH.isEmpty(); i++) {
            ChunkPos pos = new ChunkPos(GROWTH.poll()[0]);
            int target = data.level(pos);
            int grown = data.grown(pos);
            // Drops duplicates already handled by an earlier entry.
            if (target <= grown) continue;
            // An unloaded chunk is removed from the queue, not put back; it returns only when
            // learn next finds it ahead.
            if (level.getChunkSource().getChunkNow(pos.x, pos.z) == null) continue;
            SculkGrowth.grow(level, pos, grown, target);
            // Runs after grow, so if grow throws, grown is not advanced.
            data.setGrown(pos, target);
        }
    }

    private static String pathOf(ServerLevel level) {
        return "phoenixconflux".equals(level.dimension().location().getNamespace())
                ? level.dimension().location().getPath() : "";
    }

    private static void sync(ServerPlayer player, ServerLevel level) {
        SculkFamiliarity data = SculkFamiliarity.get(level);
        ChunkPos here = player.chunkPosition();
        // 12 gives a 25x25 grid of 625 bytes. Entry i is x offset i % 25 and z offset i / 25, i.e.
        // rows of z with x fastest.
        int size = SYNC_RADIUS * 2 + 1;
        byte[] levels = new byte[size * size];
        for (int i = 0; i < levels.length; i++) {
            // Levels are at most MAX_LEVEL (5), so the byte cast is lossless.
            levels[i] = (byte) data.level(new ChunkPos(here.x - SYNC_RADIUS + i % size, here.z - SYNC_RADIUS + i / size));
        }

        // The centre chunk is part of the hash, so stepping into another chunk sends even if every
        // level is the same.
        int hash = Arrays.hashCode(levels) * 31 + here.hashCode();
        Integer last = LAST_SYNC.put(player.getUUID(), hash);
        if (last != null && last == hash) return; // nothing the client can see changed

        PacketDistributor.sendToPlayer(player, new S2CFamiliarityPacket(
                level.dimension().location().toString(), here.x, here.z, SYNC_RADIUS, levels));
    }
}
