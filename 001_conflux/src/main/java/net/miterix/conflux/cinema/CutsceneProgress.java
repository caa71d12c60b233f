/*
 * Stores each player's cutscene progress as NBT string lists and one cooldown map inside a single
 * compound under the player's "PlayerPersisted" tag, creating those compounds on first access.
 * Every list goes through the same has/add/remove helpers, which cap a list at 512 entries; the
 * public methods differ only in which list they touch and whether the key comes from a
 * ResourceLocation. Used-action and group checks also look in two lists kept directly under
 * "PlayerPersisted", which this class only reads and clears. The two reset methods drop either the
 * action bookkeeping or the whole compound.
 */
package net.miterix.conflux.cinema;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player cutscene progress, stored under the "PlayerPersisted" compound of
 * the player's persistent data.
 */
public final class CutsceneProgress {

    /**
     * Compound under "PlayerPersisted" that holds everything below; each of the other constants
     * names a list or compound inside it.
     */
    private static final String ROOT = "phoenixconflux_cutscenes";
    private static final String FLAGS = "flags";
    private static final String SEEN = "seen";
    private static final String USED = "used";
    private static final String GROUPS = "groups";
    private static final String FIRED = "fired";
    private static final String COOLDOWNS = "cooldowns";

    /**
     * These two keys sit directly under "PlayerPersisted", not inside ROOT, so root() never
     * creates them.
     */
    private static final String LEGACY_USED = "phoenixconflux_cutscene_actions";
    private static final String LEGACY_GROUPS = "phoenixconflux_cutscene_groups";

    private CutsceneProgress() {
    }

    /**
     * Creates any missing "PlayerPersisted" and ROOT compounds before returning, so even read-only
     * callers write empty compounds into the player's data. The returned tag is the stored one, so
     * edits to it persist.
     */
    private static CompoundTag root(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            persistent.put("PlayerPersisted", new CompoundTag());
        }
        CompoundTag persisted = persistent.getCompound("PlayerPersisted");
        if (!persisted.contains(ROOT, Tag.TAG_COMPOUND)) {
            persisted.put(ROOT, new CompoundTag());
        }
        return persisted.getCompound(ROOT);
    }

    private static boolean has(Player player, String list, String value) {
        return root(player).getList(list, Tag.TAG_STRING).contains(StringTag.valueOf(value));
    }

    /**
     * Returns true when the value is now present, including when it already was, and false only
     * when a new value would go past the limit. With 512 stored entries, re-adding an existing one
     * returns true while a new one is dropped.
     */
    private static boolean add(Player player, String list, String value, int limit) {
        CompoundTag root = root(player);
        ListTag tags = root.getList(list, Tag.TAG_STRING);
        StringTag tag = StringTag.valueOf(value);
        if (tags.contains(tag)) {
            return true;
        }
        if (tags.size() >= limit) {
            return false;
        }
        tags.add(tag);
        // getList returns a detached empty list when the key is absent, so the list has to be put
        // back for the first entry to be saved.
        root.put(list, tags);
        return true;
    }

    private static void remove(Player player, String list, String value) {
        CompoundTag root = root(player);
        ListTag tags = root.getList(list, Tag.TAG_STRING);
        if (tags.remove(StringTag.valueOf(value))) {
            root.put(list, tags);
        }
    }

    // flags ----------------------------------------------------------------

    public static boolean flag(Player player, String flag) {
        return has(player, FLAGS, flag);
    }

    public static boolean setFlag(Player player, String flag) {
        // The boolean from add is passed on, so callers can tell that a flag was refused because
        // 512 are already set.
        return add(player, FLAGS, flag, 512);
    }

    public static void clearFlag(Player player, String flag) {
        remove(player, FLAGS, flag);
    }

    public static List<String> flags(Player player) {
        ListTag tags = root(player).getList(FLAGS, Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) out.add(tags.getString(i));
        return out;
    }

    // viewed ---------------------------------------------------------------

    public static boolean seen(Player player, ResourceLocation cutscene) {
        return has(player, SEEN, cutscene.toString());
    }

    public static void markSeen(Player player, ResourceLocation cutscene) {
        // The result of add is ignored, so a seen id past the 512 cap is silently not recorded.
        add(player, SEEN, cutscene.toString(), 512);
    }

    public static void forgetSeen(Player player, ResourceLocation cutscene) {
        remove(player, SEEN, cutscene.toString());
    }

    // once actions / groups --------------------------------------------------

    private static boolean legacy(Player player, String list, String value) {
        // Reads without creating compounds, so a player with no "PlayerPersisted" tag is simply
        // not matched.
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            return false;
        }
        CompoundTag persisted = persistent.getCompound("PlayerPersisted");
        return persisted.getList(list, Tag.TAG_STRING).contains(StringTag.valueOf(value));
    }

    public static boolean used(Player player, ResourceLocation action) {
        return has(player, USED, action.toString()) || legacy(player, LEGACY_USED, action.toString());
    }

    public static void markUsed(Player player, ResourceLocation action) {
        add(player, USED, action.toString(), 512);
    }

    public static boolean groupUsed(Player player, String group) {
        return has(player, GROUPS, group) || legacy(player, LEGACY_GROUPS, group);
    }

    public static void markGroup(Player player, String group) {
        add(player, GROUPS, group, 512);
    }

    // trigger bookkeeping ----------------------------------------------------

    public static boolean fired(Player player, String key) {
        return has(player, FIRED, key);
    }

    public static void markFired(Player player, String key) {
        add(player, FIRED, key, 512);
    }

    public static long cooldownUntil(Player player, ResourceLocation action) {
        // A missing COOLDOWNS compound and a missing key both read as 0.
        return root(player).getCompound(COOLDOWNS).getLong(action.toString());
    }

    public static void setCooldown(Player player, ResourceLocation action, long until) {
        CompoundTag root = root(player);
        CompoundTag cooldowns = root.getCompound(COOLDOWNS);
        // At 512 stored cooldowns a new action is ignored, while an existing entry can still be
        // updated.
        if (cooldowns.size() >= 512 && !cooldowns.contains(action.toString())) {
            return;
        }
        cooldowns.putLong(action.toString(), until);
        root.put(COOLDOWNS, cooldowns);
    }

    /**
     * Clears used actions, groups, cooldowns and fired triggers; returns how many
     * used actions were cleared.
     */
    public static int resetActions(Player player) {
        CompoundTag root = root(player);
        CompoundTag persistent = player.getPersistentData();
        CompoundTag persisted = persistent.getCompound("PlayerPersisted");
        // Sums both lists without merging them: 3 ids in USED and 2 in the outer list give 5, even
        // if an id appears in both. Flags and seen ids are left untouched.
        int cleared = root.getList(USED, Tag.TAG_STRING).size()
                + persisted.getList(LEGACY_USED, Tag.TAG_STRING).size();
        persisted.remove(LEGACY_USED);
        persisted.remove(LEGACY_GROUPS);
        root.remove(USED);
        root.remove(GROUPS);
        root.remove(COOLDOWNS);
        root.remove(FIRED);
        return cleared;
    }

    /** Wipes all stored cutscene progress for a player. */
    public static void resetAll(Player player) {
        // If "PlayerPersisted" is missing, getCompound returns a detached empty tag and nothing is
        // removed.
        player.getPersistentData().getCompound("PlayerPersisted").remove(ROOT);
    }

    /** Lists the ids of every cutscene the player has seen. */
    public static List<String> seenList(Player player) {
        ListTag tags = root(player).getList(SEEN, Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) out.add(tags.getString(i));
        return out;
    }
}
