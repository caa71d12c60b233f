// Stand-in for Minecraft's CompoundTag: named NBT values; getters give defaults when a key is absent or of another type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so getAllKeys and toString follow it; the game's compound uses a
     * HashMap, whose key order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, new NumericTag(TAG_INT, v)); }
    public void putLong(String key, long v) { tags.put(key, new NumericTag(TAG_LONG, v)); }
    public void putDouble(String key, double v) { tags.put(key, new NumericTag(TAG_DOUBLE, v)); }
    public void putFloat(String key, float v) { tags.put(key, new NumericTag(TAG_FLOAT, v)); }
    /** Stored as a byte 1 or 0, as the game does. */
    public void putBoolean(String key, boolean v) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putLongArray(String key, long[] v) { tags.put(key, new ArrayTag(v)); }

    /** Stored as four ints, most significant first, as the game does. */
    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /** True when the key holds a tag of that type; TAG_ANY_NUMERIC matches any number. */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public void remove(String key) { tags.remove(key); }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public int getInt(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = num(key); return n == null ? 0L : n.getAsLong(); }
    public double getDouble(String key) { NumericTag n = num(key); return n == null ? 0.0 : n.getAsDouble(); }
    public float getFloat(String key) { NumericTag n = num(key); return n == null ? 0f : n.getAsFloat(); }
    public boolean getBoolean(String key) { NumericTag n = num(key); return n != null && n.getAsByte() != 0; }

    public String getString(String key) { return contains(key, TAG_STRING) ? tags.get(key).getAsString() : ""; }

    public int[] getIntArray(String key) { return contains(key, TAG_INT_ARRAY) ? ((ArrayTag) tags.get(key)).ints : new int[0]; }

    public long[] getLongArray(String key) { return contains(key, TAG_LONG_ARRAY) ? ((ArrayTag) tags.get(key)).longs : new long[0]; }

    public boolean hasUUID(String key) { return contains(key, TAG_INT_ARRAY) && getIntArray(key).length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The compound under the key, or a new detached one. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements are of the type (or it is empty), else a new detached one. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    /** Puts the other's values in, merging compounds held under the same key; returns this. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
