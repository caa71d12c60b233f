package net.miterix.conflux.common.structure;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;

/**
 * A tree's deterministic voxel grid as a compact {@link it.unimi.dsi.fastutil.longs.Long2ByteMap}:
 * offset coordinates packed into a long, a {@link GiantTreeShape.Role} ordinal as the
 * value. Regenerated from the plan + seed whenever needed, so a giant tree never stores
 * more than its plan in world data.
 */
public final class GiantTreeVoxels {

    /**
     * After biasing, x and z take 13 bits (0..8191) and y takes 11 bits. The layout is x from bit
     * 24, y in bits 13..23 and z in bits 0..12. For example, pack(0,0,0) = 2^36 + 2^22 + 4096 =
     * 68723675136.
     */
    private static final int BIAS_XZ = 4096;
    private static final int BIAS_Y = 512;

    private static final GiantTreeShape.Role[] ROLES = GiantTreeShape.Role.values();

    private final it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap map =
            new it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap();

    public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

    public static long pack(int x, int y, int z) {
        return ((long) (x + BIAS_XZ) << 24) | ((long) (y + BIAS_Y) << 13) | (long) (z + BIAS_XZ);
    }

    public static int unpackX(long key) {
        return (int) (key >> 24) - BIAS_XZ;
    }

    public static int unpackY(long key) {
        return (int) ((key >> 13) & 0x7FF) - BIAS_Y;
    }

    public static int unpackZ(long key) {
        return (int) (key & 0x1FFF) - BIAS_XZ;
    }

    /**
     * Ordinals are stored as bytes and -1 marks an absent key, so Role must keep fewer than 128
     * constants.
     */
    public static GiantTreeShape.Role role(byte ordinal) {
        return ROLES[ordinal];
    }

    public Long2ByteMap map() {
        return map;
    }

    public int size() {
        return map.size();
    }

    private void put(int x, int y, int z, GiantTreeShape.Role role) {
        // Voxels outside |x|,|z| < 4095 and y in -511..510 are silently dropped, so they never
        // overflow their bit fields.
        if (Math.abs(x) >= BIAS_XZ - 1 || Math.abs(z) >= BIAS_XZ - 1
                || y < -(BIAS_Y - 1) || y > BIAS_Y - 2) {
            return;
        }
        long key = pack(x, y, z);
        byte old = map.getOrDefault(key, (byte) -1);
        // A voxel keeps the role of higher priority; on a tie the first one written stays.
        if (old >= 0 && ROLES[old].priority >= role.priority) return;
        map.put(key, (byte) role.ordinal());
        if (x < minX) minX = x;
        if (y < minY) minY = y;
        if (z < minZ) minZ = z;
        if (x > maxX) maxX = x;
        if (y > maxY) maxY = y;
        if (z > maxZ) maxZ = z;
    }

    /** Grows a fresh grid from {@code plan} + {@code seed}. */
    public static GiantTreeVoxels grow(GiantTreeShape.Plan plan, long seed) {
        GiantTreeVoxels voxels = new GiantTreeVoxels();
        GiantTreeShape.generate(plan, seed, voxels::put);
        return voxels;
    }

    private record Key(GiantTreeShape.Plan plan, long seed) {
    }

    /**
     * Access-ordered LinkedHashMap, so get() refreshes an entry and the least recently used of
     * more than 4 is evicted.
     */
    private static final java.util.Map<Key, GiantTreeVoxels> CACHE = new java.util.LinkedHashMap<>(4, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<Key, GiantTreeVoxels> eldest) {
            return size() > 4;
        }
    };

    /** Tiny LRU cache — regeneration is deterministic, so a recent tree placed across many
     *  chunks is grown once, not once per chunk it touches. Synchronized for safety. */
    public static GiantTreeVoxels of(GiantTreeShape.Plan plan, long seed) {
        Key key = new Key(plan, seed);
        // The lock is not held while growing, so two threads may grow the same tree at once. Both
        // grids are equal, and the last put wins. Every caller shares the returned instance, so
        // its map and bounds must be treated as read-only.
        synchronized (CACHE) {
            GiantTreeVoxels cached = CACHE.get(key);
            if (cached != null) return cached;
        }
        GiantTreeVoxels grown = grow(plan, seed);
        synchronized (CACHE) {
            CACHE.put(key, grown);
        }
        return grown;
    }
}
