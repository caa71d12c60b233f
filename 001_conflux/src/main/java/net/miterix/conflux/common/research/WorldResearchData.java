/*
 * Stores each team's research state and applies the rules that change it: granting a node with its
 * side effects, researching at a terminal with access and cost checks, choosing and abandoning a
 * discipline, and pricing a switch. All state lives in Team records keyed by team UUID. Writers
 * create a record on first use, while readers return defaults for unknown teams, so a query never
 * adds an entry that save would then write. Node and tree lookups go through ResearchTreeRegistry,
 * so nodes are judged against the trees currently loaded.
 */
package net.miterix.conflux.common.research;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.api.event.ConfluxEvents;
import net.miterix.conflux.common.dimension.DisciplineTheme;
import net.miterix.conflux.common.dimension.DisciplineThemeRegistry;
import net.miterix.conflux.common.signature.Signatures;
import net.miterix.conflux.common.terminal.ConfluxDataStore;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Research progress per team: unlocked and sealed nodes, flags, milestones (kept for good), the
 * chosen discipline, whether it is committed, and the discipline last abandoned. One instance per
 * server, kept in the overworld's data storage.
 */
public class WorldResearchData extends SavedData {

    /**
     * The key of the saved file in the overworld's data storage.
     */
    private static final String DATA_NAME = "phoenixconflux_research";

    private static final class Team {
        final Set<ResourceLocation> unlocked = new LinkedHashSet<>(), lockedOut = new LinkedHashSet<>();
        final Set<String> flags = new LinkedHashSet<>(), milestones = new LinkedHashSet<>();
        @Nullable
        String discipline, abandonedFrom;
        boolean committed;
    }

    private final Map<UUID, Team> teams = new HashMap<>();

    public static WorldResearchData get(ServerLevel level) {
        // The level passed in only leads to the server, so every dimension shares the one
        // overworld instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WorldResearchData::new, WorldResearchData::load), DATA_NAME);
    }

    private Team team(UUID team) {
        return teams.computeIfAbsent(team, t -> new Team());
    }

    public boolean hasFlag(UUID team, String flag) {
        Team t = teams.get(team);
        // A signature level flag (sig:<id>:<n>) is held while the team's meter is at that level.
        return t != null && t.flags.contains(flag) || Signatures.reached(team, flag);
    }

    public boolean isUnlocked(UUID team, ResourceLocation node) {
        Team t = teams.get(team);
        return t != null && t.unlocked.contains(node);
    }

    @Nullable
    public String getDiscipline(UUID team) {
        Team t = teams.get(team);
        return t == null ? null : t.discipline;
    }

    /** The discipline the team last abandoned, or null. */
    @Nullable
    public String abandonedFrom(UUID team) {
        Team t = teams.get(team);
        return t == null ? null : t.abandonedFrom;
    }

    /** Every team that holds a discipline, with it. */
    public Map<UUID, String> disciplines() {
        Map<UUID, String> out = new HashMap<>();
        teams.forEach((id, t) -> {
            // Teams without a discipline are left out, and the map is built fresh on each call.
            if (t.discipline != null) out.put(id, t.discipline);
        });
        return out;
    }

    /** Copies, so a packet holding one never sees later changes. */
    public Set<ResourceLocation> getUnlocked(UUID team) {
        Team t = teams.get(team);
        return t == null ? Set.of() : Set.copyOf(t.unlocked);
    }

    public Set<ResourceLocation> getLockedOut(UUID team) {
        Team t = teams.get(team);
        return t == null ? Set.of() : Set.copyOf(t.lockedOut);
    }

    public Set<String> getFlags(UUID team) {
        Team t = teams.get(team);
        return t == null ? Set.of() : Set.copyOf(t.flags);
    }

    public void grantFlag(UUID team, String flag) {
        // Only a flag that is not yet held marks the data dirty.
        if (team(team).flags.add(flag)) setDirty();
    }

    /**
     * Marks a node researched with what it grants: its flags, the gate flags of its recipes, its
     * milestone, and the sealing of the other nodes of its exclusion group. No cost, no checks.
     */
    public void grantUnlock(UUID team, ResourceLocation nodeId) {
        Team t = team(team);
        // Granting a sealed node lifts its seal, because grants bypass the checks.
        t.unlocked.add(nodeId);
        t.lockedOut.remove(nodeId);
        // A node id unknown to the registry is still recorded as unlocked but grants no flags,
        // milestone or sealing.
        ResearchNode node = ResearchTreeRegistry.INSTANCE.getNode(nodeId).orElse(null);
        if (node != null) {
            t.flags.addAll(flagsOf(node));
            if (node.milestone != null) t.milestones.add(node.milestone);
            // Sealing reaches only nodes of the same tree. Nodes in other trees that use the same
            // group name are untouched.
            ResearchTree tree = ResearchTreeRegistry.INSTANCE.treeOf(nodeId);
            if (tree != null && node.exclusionGroup != null && !node.exclusionGroup.isEmpty()) {
                for (ResearchNode other : tree.getNodes()) {
                    // Nodes already researched are never sealed. The granted node itself is
                    // skipped by this test because it was just added to unlocked.
                    if (node.exclusionGroup.equals(other.exclusionGroup) && !t.unlocked.contains(other.id)) {
                        t.lockedOut.add(other.id);
                    }
                }
            }
        }
        setDirty();
    }

    private static List<String> flagsOf(ResearchNode node) {
        List<String> out = new ArrayList<>();
        for (ResearchUnlock u : node.unlocks) {
            if ("flag".equals(u.type())) out.add(u.value());
            // Recipe values are trimmed and parsed the same way as in the registry, so the granted
            // flag matches the gate key. Example: the value " minecraft:stick " grants
            // "recipe:minecraft:stick".
            ResourceLocation recipe = "recipe".equals(u.type()) ? ResourceLocation.tryParse(u.value().trim()) : null;
            if (recipe != null) out.add(ResearchTreeRegistry.recipeFlag(recipe));
        }
        return out;
    }

    /** Open when it asks for no milestone, or the team has reached any one of them. */
    private static boolean opens(Team t, ResearchTree tree) {
        return tree.requiresMilestones.isEmpty() || tree.requiresMilestones.stream().anyMatch(t.milestones::contains);
    }

    /**
     * Researches a node at a terminal: it must be open to the team, its requirements met and its
     * cost held in the team's store (and within what the terminal can hold). The first node of a
     * discipline tree takes that discipline; a commitment node commits the team.
     */
    public boolean tryUnlock(UUID team, ResearchNode node, ResearchTerminalBlockEntity terminal,
                             ResearchTreeRegistry registry, ServerPlayer player) {
        Team t = team(team);
        // Every check runs before anything is taken, so a refused attempt never charges the team.
        if (t.unlocked.contains(node.id)) return false;
        ResearchTree tree = registry.treeOf(node.id);
        // The node is refused if its tree is not in the registry, is closed to the team's
        // discipline, or has no reached milestone.
        if (tree == null || !tree.isVisibleTo(t.discipline) || !opens(t, tree)) return false;
        if (!node.canUnlock(t.unlocked, t.lockedOut, f -> hasFlag(team, f))) return false;
        for (Map.Entry<ConfluxDataType, Long> e : node.cost.entrySet()) {
            // Each cost entry must fit within the terminal's capacity for that type; otherwise
            // nothing is taken, even if the store holds enough.
            if (e.getValue() > terminal.getCapacity(e.getKey())) return false;
        }
        // take is the last check. Once it returns true the cost is paid, and the unlock always
        // follows.
        if (!ConfluxDataStore.get(player.serverLevel()).take(team, node.cost)) return false;

        // The pre-research result is passed unchanged to postResearch once the node is granted.
        Map<String, Object> context = ConfluxEvents.preResearch(player.server, team, node.id);
        grantUnlock(team, node.id);
        // isVisibleTo has already refused other disciplines' trees, so this only sets the
        // discipline when none is held. Example: with no discipline, a first node in a tree with
        // discipline "b" sets "b". grantUnlock has already marked the data dirty, which also
        // covers these two field changes.
        if (tree.isDisciplineTree() && t.discipline == null) t.discipline = tree.discipline;
        if (node.isCommitmentNode) t.committed = true;
        ConfluxEvents.postResearch(player.server, team, node.id, context);
        return true;
    }

    /** Takes a discipline with nothing researched yet; fails when one is held or the path is closed. */
    public boolean chooseDiscipline(UUID team, String disciplineId, ResearchTreeRegistry registry) {
        Team t = team(team);
        // A team that holds a discipline must abandon it first; choosing again does not replace
        // it.
        if (t.discipline != null) return false;
        ResearchTree main = mainTree(disciplineId, registry);
        // The discipline must have a main tree, one of that tree's milestones must be reached, and
        // the tree must not require a different discipline.
        if (main == null || !opens(t, main) || !main.isVisibleTo(disciplineId)) return false;
        t.discipline = disciplineId;
        // Commitment comes later, from researching a commitment node in tryUnlock.
        t.committed = false;
        setDirty();
        return true;
    }

    /**
     * Leaves the team's discipline: the research of its trees (and what that granted) is lost,
     * milestones stay. Paying {@link DisciplineInfo#switchCost()} is the caller's part.
     */
    public boolean abandon(UUID team, ResearchTreeRegistry registry) {
        Team t = teams.get(team);
        if (t == null || t.discipline == null) return false;
        // This covers the main tree and the trees requiring this discipline, as currently loaded.
        // A node that has since left those trees stays unlocked.
        for (ResearchNode node : disciplineNodes(t.discipline, registry)) {
            t.lockedOut.remove(node.id);
            // Seals in these trees are lifted, and each removed node takes back every flag it
            // grants, including recipe gate flags.
            if (t.unlocked.remove(node.id)) flagsOf(node).forEach(t.flags::remove);
        }
        // This value is kept for abandonedFrom until the next abandon overwrites it.
        t.abandonedFrom = t.discipline;
        t.discipline = null;
        t.committed = false;
        setDirty();
        return true;
    }

    public DisciplineInfo getDisciplineInfo(UUID team, ResearchTreeRegistry registry) {
        Team t = teams.get(team);
        // Teams without a discipline get DisciplineInfo.NONE rather than a built record.
        if (t == null || t.discipline == null) return DisciplineInfo.NONE;
        ResearchTree main = mainTree(t.discipline, registry);
        DisciplineTheme theme = DisciplineThemeRegistry.getTheme(t.discipline);
        // The title prefers the theme's display name, then the main tree's title, then the raw
        // discipline id.
        String title = theme != null ? theme.displayName : main != null ? main.title : t.discipline;
        // Leaving is free until something of the discipline has been researched.
        EnumMap<ConfluxDataType, Long> cost = new EnumMap<>(ConfluxDataType.class);
        boolean researched = disciplineNodes(t.discipline, registry).stream().anyMatch(n -> t.unlocked.contains(n.id));
        // Each switch_cost amount is copied, and multiplied by ten once the team is committed.
        // Example: a switch cost of 40 becomes 400 after commitment. With nothing researched, or
        // no main tree, the map stays empty.
        if (researched && main != null) main.switchCost.forEach((type, amount) -> cost.put(type, t.committed ? amount * 10 : amount));
        return new DisciplineInfo(t.discipline, title, t.committed, cost);
    }

    @Nullable
    private static ResearchTree mainTree(String discipline, ResearchTreeRegistry registry) {
        for (ResearchTree tree : registry.getAllTrees()) {
            // The first tree in registry order whose discipline matches counts as the main tree;
            // any later ones are ignored.
            if (discipline.equals(tree.discipline)) return tree;
        }
        return null;
    }

    /** Nodes of the discipline's own trees and of the trees only it may research. */
    private static List<ResearchNode> disciplineNodes(String discipline, ResearchTreeRegistry registry) {
        List<ResearchNode> out = new ArrayList<>();
        for (ResearchTree tree : registry.getAllTrees()) {
            if (discipline.equals(tree.discipline) || discipline.equals(tree.requiresDiscipline)) out.addAll(tree.getNodes());
        }
        return out;
    }

    public static WorldResearchData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldResearchData data = new WorldResearchData();
        ListTag list = tag.getList("Teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            // Entries without a "Team" UUID are skipped.
            if (!c.hasUUID("Team")) continue;
            Team t = data.team(c.getUUID("Team"));
            for (String s : strings(c, "Unlocked")) t.unlocked.add(ResourceLocation.parse(s));
            for (String s : strings(c, "LockedOut")) t.lockedOut.add(ResourceLocation.parse(s));
            t.flags.addAll(strings(c, "Flags"));
            t.milestones.addAll(strings(c, "Milestones"));
            // An absent key reads back as null, which matches save writing the key only when the
            // value is set.
            t.discipline = c.contains("Discipline") ? c.getString("Discipline") : null;
            t.abandonedFrom = c.contains("AbandonedFrom") ? c.getString("AbandonedFrom") : null;
            // An absent "Committed" reads as false.
            t.committed = c.getBoolean("Committed");
        }
        return data;
    }

    private static List<String> strings(CompoundTag tag, String key) {
        List<String> out = new ArrayList<>();
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    private static ListTag list(Collection<?> values) {
        ListTag out = new ListTag();
        // Each value is written with toString, which for a ResourceLocation is the namespace:path
        // form that load parses back.
        for (Object v : values) out.add(StringTag.valueOf(v.toString()));
        return out;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        teams.forEach((id, t) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("Team", id);
            c.put("Unlocked", list(t.unlocked));
            c.put("LockedOut", list(t.lockedOut));
            c.put("Flags", list(t.flags));
            c.put("Milestones", list(t.milestones));
            if (t.discipline != null) c.putString("Discipline", t.discipline);
            if (t.abandonedFrom != null) c.putString("AbandonedFrom", t.abandonedFrom);
            c.putBoolean("Committed", t.committed);
            list.add(c);
        });
        tag.put("Teams", list);
        return tag;
    }
}
