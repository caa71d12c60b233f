package net.miterix.conflux.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's copy of how familiar each chunk is, as sent by the server, kept
 * per dimension and keyed by chunk.
 */
public final class ClientFamiliarity {

    /** dimension → (chunk x, chunk z) packed as x<<32 | z, chunk units. */
    private static final Map<String, Map<Long, Byte>> BY_DIMENSION = new ConcurrentHashMap<>();

    private ClientFamiliarity() {}

    public static void apply(String dimension, int centerX, int centerZ, int radius, byte[] levels) {
        Map<Long, Byte> map = BY_DIMENSION.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>());
        int size = radius * 2 + 1;
        // Levels are laid out row by row, with x varying fastest. With radius 2 the grid is 5 by 5
        // (25 entries), and index 7 is the centre column one row toward negative z. Extra bytes
        // are ignored.
        for (int i = 0; i < levels.length && i < size * size; i++) {
            int cx = centerX - radius + (i % size);
            int cz = centerZ - radius + (i / size);
            // z is masked to its low 32 bits so a negative z cannot spill into x's half. For
            // example, (1, -1) packs to 0x00000001FFFFFFFF.
            long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
            // Only positive levels are stored. Zero or below removes the entry, and level() then
            // reports 0.
            if (levels[i] > 0) map.put(key, levels[i]); else map.remove(key);
        }
    }

    public static int level(String dimension, int chunkX, int chunkZ) {
        Map<Long, Byte> map = BY_DIMENSION.get(dimension);
        if (map == null) return 0;
        Byte level = map.get(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
        return level == null ? 0 : level;
    }

    public static void clear() {
        BY_DIMENSION.clear();
    }
}
