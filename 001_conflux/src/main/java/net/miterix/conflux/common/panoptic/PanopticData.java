package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Per-team Panoptic state, stored on the overworld: the tree's stage and progress, its seed, the
 * live puzzle round and an optional dev discipline override.
 */
public class PanopticData extends SavedData {

    private static final String ID = "conflux_panoptic";

    /** The research flag marking a completed tree. */
    public static final String COMPLETE_FLAG = "panoptic_complete";

    /** The research flag name for the given stage. */
    public static String stageFlag(int stage) { return "panoptic_stage_" + stage; }

    /** One team's standing with the Engine. */
    public static final class Team {
        /** The number of stages lifted so far. Read together with {@link #progress} to get growth. */
        public int stage;
        /** The fraction (0..1) feeding toward the next stage (see {@link PanopticTreeModel}). */
        public float progress;
        /** This team's tree seed, derived from its id. */
        public long seed;
        public boolean complete;
        /** The live puzzle, or null before the first is asked / after a solve. */
        @Nullable public PanopticPuzzle.Round round;
        /** A dev-only discipline override, or null. */
        @Nullable public String devDiscipline;
    }

    private final Map<UUID, Team> teams = new HashMap<>();

    public static PanopticData get(ServerLevel level) {
        // Always resolved through the overworld, whatever level is passed in, so every dimension
        // reads and writes one shared team map.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PanopticData::new, PanopticData::load, null), ID);
    }

    public Team team(UUID team) {
        // Looking up an unknown team creates its entry but does not mark the data dirty. The entry
        // is written out with the next change that does, and its seed comes out the same from the
        // id anyway.
        return teams.computeIfAbsent(team, t -> {
            Team fresh = new Team();
            // A stable per-team tree seed mixed from both halves of the id.
            fresh.seed = t.getLeastSignificantBits() ^ (t.getMostSignificantBits() * 0x9E3779B97F4A7C15L);
            return fresh;
        });
    }

    /** The team's tree growth, 0 for an unknown team and 1 once complete. */
    public float growth(UUID team) {
        // Uses get rather than team(), so asking about an unknown team creates no entry.
        Team data = teams.get(team);
        if (data == null) return 0f;
        return data.complete ? 1f : PanopticTreeModel.growth(data.stage, data.progress);
    }

    /**
     * The round to work on, generated on first request; null once complete or when the
     * discipline has no puzzle.
     */
    @Nullable
    public PanopticPuzzle.Round currentRound(UUID team, Testimony testimony) {
        Team data = team(team);
        if (data.complete) return null;
        PanopticPuzzle puzzle = PanopticPuzzles.forDiscipline(testimony.discipline());
        if (puzzle == null) return null;
        // The round is made once from the current stage and seed and then kept. Repeated calls
        // return the same puzzle until a solve or a dev change clears it.
        if (data.round == null) {
            data.round = puzzle.generate(testimony, data.stage, data.seed);
            setDirty();
        }
        return data.round;
    }

    /**
     * Lift the tree by one stage. Returns true once the tree is complete (stage 7).
     */
    public boolean solveRound(UUID team) {
        Team data = team(team);
        // Solving after completion changes nothing and does not mark the data dirty.
        if (data.complete) return true;
        data.stage++;
        data.progress = 0f;
        data.round = null;
        // Stage 7 is the ceiling. The stage is clamped there and completion set at the same time,
        // so a team marked complete here always sits at stage 7.
        if (data.stage >= 7) {
            data.stage = 7;
            data.complete = true;
        }
        setDirty();
        return data.complete;
    }

    /** DEV: pin a team to a discipline's puzzle, or null to follow the world's research. */
    public void setDevDiscipline(UUID team, @Nullable String discipline) {
        Team data = team(team);
        data.devDiscipline = discipline;
        data.round = null; // the old one was for a different discipline
        setDirty();
    }

    /**
     * DEV: place the tree by hand. Stage and progress are clamped, completion follows the stage,
     * and the live round is dropped.
     */
    public void devSet(UUID team, int stage, float progress) {
        Team data = team(team);
        data.stage = Math.max(0, Math.min(7, stage));
        data.progress = Math.max(0f, Math.min(1f, progress));
        data.complete = data.stage >= 7;
        data.round = null;
        setDirty();
    }

    /**
     * Raise the progress toward the next stage by how close an answer came. Capped at 0.9, so
     * only a solve finishes a stage, and never lowered.
     */
    public void nudge(UUID team, float closeness) {
        Team data = team(team);
        if (data.complete) return;
        // Example: closeness 0.5 gives 0.45, 2.0 gives 0.9 and a negative value gives 0. A NaN
        // closeness gives a NaN target, which fails the comparison below and leaves progress
        // unchanged.
        float target = Math.min(0.9f, Math.max(0f, closeness) * 0.9f);
        if (target > data.progress) {
            data.progress = target;
            setDirty();
        }
    }

    // --- persistence ---------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        teams.forEach((id, t) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("id", id);
            e.putInt("stage", t.stage);
            e.putFloat("progress", t.progress);
            e.putLong("seed", t.seed);
            e.putBoolean("complete", t.complete);
            if (t.round != null) e.put("round", writeRound(t.round));
            if (t.devDiscipline != null) e.putString("devDiscipline", t.devDiscipline);
            list.add(e);
        });
        tag.put("teams", list);
        return tag;
    }

    public static PanopticData load(CompoundTag tag, HolderLookup.Provider registries) {
        PanopticData d = new PanopticData();
        // A missing teams list reads as empty, giving no teams.
        for (Tag raw : tag.getList("teams", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) raw;
            Team t = new Team();
            t.stage = e.getInt("stage");
            t.progress = e.getFloat("progress");
            t.seed = e.getLong("seed");
            t.complete = e.getBoolean("complete");
            if (e.contains("round", Tag.TAG_COMPOUND)) t.round = readRound(e.getCompound("round"));
            if (e.contains("devDiscipline")) t.devDiscipline = e.getString("devDiscipline");
            // Should two entries share an id, the later one replaces the earlier.
            d.teams.put(e.getUUID("id"), t);
        }
        return d;
    }

    static CompoundTag writeRound(PanopticPuzzle.Round r) {
        CompoundTag t = new CompoundTag();
        t.putInt("index", r.index());
        t.putString("title", r.title());
        t.put("clues", strings(r.clues()));
        t.put("choices", strings(r.choices()));
        t.putInt("slots", r.slots());
        t.putInt("max", r.maxValue());
        t.put("truth", new IntArrayTag(r.truth()));
        return t;
    }

    static PanopticPuzzle.Round readRound(CompoundTag t) {
        // Argument order has to match the Round constructor and the keys written in writeRound. A
        // missing key reads as 0 or empty.
        return new PanopticPuzzle.Round(t.getInt("index"), t.getString("title"),
                strings(t.getList("clues", Tag.TAG_STRING)),
                strings(t.getList("choices", Tag.TAG_STRING)),
                t.getInt("slots"), t.getInt("max"), t.getIntArray("truth"));
    }

    private static ListTag strings(List<String> values) {
        ListTag list = new ListTag();
        for (String s : values) list.add(StringTag.valueOf(s));
        return list;
    }

    private static List<String> strings(ListTag list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }
}
