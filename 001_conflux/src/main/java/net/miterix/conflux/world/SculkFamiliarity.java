package net.miterix.conflux.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Familiarity of the Sculk, kept <b>per chunk</b>, not per player.
 *
 * {@link #grown} tracks the highest level whose environmental consequences have already been sent
 * through {@link SculkGrowth}. It trails {@link #level} and catches up a few chunks per tick.
 *
 * One {@code SavedData} per dimension, stored in the overworld's data storage.
 */
public final class SculkFamiliarity extends SavedData {

    /** Cumulative points required to reach levels 0..n. */
    public static final int[] THRESHOLDS = {0, 6, 20, 50, 120, 260};
    /**
     * Currently 5.
     */
    public static final int MAX_LEVEL = THRESHOLDS.length - 1;

    /** Per chunk: [points, grown]. */
    private final Map<Long, int[]> chunks = new HashMap<>();

    public static SculkFamiliarity get(ServerLevel level) {
        // Only the path goes into the name, with '/' replaced, e.g. conflux/sculk gives
        // phoenixconflux_familiarity_conflux_sculk. Dimensions with the same path in different
        // namespaces share one record.
        String name = "phoenixconflux_familiarity_" + level.dimension().location().getPath().replace('/', '_');
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(SculkFamiliarity::new, SculkFamiliarity::load), name);
    }

    /**
     * Keeps the last threshold reached, so THRESHOLDS must stay ascending. Example: 50 gives 3,
     * 259 gives 4, and negatives give 0.
     */
    public static int levelOf(int points) {
        int level = 0;
        for (int i = 1; i < THRESHOLDS.length; i++) {
            if (points >= THRESHOLDS[i]) level = i;
        }
        return level;
    }

    public int points(ChunkPos pos) {
        int[] c = chunks.get(pos.toLong());
        return c == null ? 0 : c[0];
    }

    public int level(ChunkPos pos) {
        return levelOf(points(pos));
    }

    /** The level whose consequences have been sent through {@link SculkGrowth}; trails {@link #level}. */
    public int grown(ChunkPos pos) {
        int[] c = chunks.get(pos.toLong());
        return c == null ? 0 : c[1];
    }

    /** Records that {@code level}'s consequences have been placed. */
    public void setGrown(ChunkPos pos, int level) {
        // Creates an entry with 0 points even for a chunk that was never visited.
        int[] c = chunks.computeIfAbsent(pos.toLong(), k -> new int[2]);
        if (c[1] != level) {
            c[1] = level;
            setDirty();
        }
    }

    /** @return the chunk's {@code [levelBefore, levelAfter]} — equal when no threshold was crossed. */
    public int[] add(ChunkPos pos, int points) {
        int[] c = chunks.computeIfAbsent(pos.toLong(), k -> new int[2]);
        int before = levelOf(c[0]);
        c[0] += points;
        setDirty();
        return new int[]{before, levelOf(c[0])};
    }

    /**
     * Grown is left as is. If points are lowered, grown can sit above level, and the chunk is not
     * queued until its level passes grown again.
     */
    public void setPoints(ChunkPos pos, int points) {
        int[] c = chunks.computeIfAbsent(pos.toLong(), k -> new int[2]);
        c[0] = points;
        setDirty();
    }

    /** How many chunks have reached at least {@code level}. */
    public int countAtLeast(int level) {
        int n = 0;
        // Scans every stored chunk, and it is called on each familiarity_up.
        for (int[] c : chunks.values()) if (levelOf(c[0]) >= level) n++;
        return n;
    }

    private static SculkFamiliarity load(CompoundTag tag, HolderLookup.Provider registries) {
        SculkFamiliarity data = new SculkFamiliarity();
        long[] keys = tag.getLongArray("Keys");
        int[] points = tag.getIntArray("Points");
        int[] grown = tag.getIntArray("Grown");
        // Stops at the shortest of the three arrays, so mismatched lengths drop the extra tail
        // entries.
        for (int i = 0; i < keys.length && i < points.length && i < grown.length; i++) {
            data.chunks.put(keys[i], new int[]{points[i], grown[i]});
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Three parallel arrays sharing one index per chunk; load relies on that pairing.
        long[] keys = new long[chunks.size()];
        int[] points = new int[chunks.size()];
        int[] grown = new int[chunks.size()];
        int i = 0;
        for (var e : chunks.entrySet()) {
            keys[i] = e.getKey();
            points[i] = e.getValue()[0];
            grown[i] = e.getValue()[1];
            i++;
        }
        tag.putLongArray("Keys", keys);
        tag.putIntArray("Points", points);
        tag.putIntArray("Grown", grown);
        return tag;
    }
}
