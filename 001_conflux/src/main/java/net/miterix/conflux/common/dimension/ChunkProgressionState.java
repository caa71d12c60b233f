/*
 * Keeps one chunk's progression stage, held at zero or above, together with the game tick of its
 * last change. It writes both to a CompoundTag and reads both back from one, under the keys Stage
 * and ChangedAt.
 */
package net.miterix.conflux.common.dimension;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-chunk dimension progression, kept as a chunk attachment: how far a realm chunk has
 * advanced (stage 0 is untouched) and the game time it last changed.
 */
public class ChunkProgressionState {

    private int stage;
    private long changedAt;

    public int getStage() {
        return stage;
    }

    /** Set the stage (never below 0) and note when, in game ticks. */
    public void setStage(int stage, long gameTime) {
        this.stage = Math.max(0, stage);
        this.changedAt = gameTime;
    }

    public long getChangedAt() {
        return changedAt;
    }

    public static ChunkProgressionState load(CompoundTag tag) {
        ChunkProgressionState state = new ChunkProgressionState();
        // A missing key reads as 0, so a chunk saved without progression loads at stage 0 and tick
        // 0. The clamp also keeps a negative saved stage out.
        state.stage = Math.max(0, tag.getInt("Stage"));
        state.changedAt = tag.getLong("ChangedAt");
        return state;
    }

    public void save(CompoundTag tag) {
        tag.putInt("Stage", stage);
        tag.putLong("ChangedAt", changedAt);
    }
}
