/*
 * Parses one tree's JSON into its settings and an ordered, read-only map of nodes, and decides
 * whether a team of a given discipline sees the tree or may research in it. fromJson builds every
 * node first, filling defaults for absent keys, then passes the node map to the constructor, which
 * reads the tree-level keys. Any malformed value surfaces as a runtime exception, so the caller
 * can reject the whole tree at once.
 */
package net.miterix.conflux.common.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;

import org.jetbrains.annotations.Nullable;

/**
 * One research tree ("chapter"), read from the JSON the terminal editors write: title, group,
 * description, order, discipline, requires_discipline, milestone_hint, requires_milestones,
 * switch_cost and nodes.
 */
public final class ResearchTree {

    public final ResourceLocation id;
    public final String title, description, group, milestoneHint;
    public final int order;
    /** Set when this is a discipline's main tree (the one holding its commitment node). */
    @Nullable
    public final String discipline;
    /** Only teams of this discipline may research here; everyone may read it before choosing. */
    @Nullable
    public final String requiresDiscipline;
    /** Any one of these opens the tree; empty means always open. */
    public final List<String> requiresMilestones;
    public final Map<ConfluxDataType, Long> switchCost;
    private final Map<ResourceLocation, ResearchNode> nodes;

    private ResearchTree(ResourceLocation id, JsonObject json, Map<ResourceLocation, ResearchNode> nodes) {
        this.id = id;
        this.title = string(json, "title", id.getPath());
        this.description = string(json, "description", "");
        this.group = string(json, "group", "");
        this.milestoneHint = string(json, "milestone_hint", "");
        this.order = json.has("order") ? json.get("order").getAsInt() : 0;
        this.discipline = optional(json, "discipline");
        this.requiresDiscipline = optional(json, "requires_discipline");
        this.requiresMilestones = strings(json, "requires_milestones");
        this.switchCost = costs(json, "switch_cost");
        this.nodes = Collections.unmodifiableMap(nodes);
    }

    /** Parses a tree; throws a RuntimeException (with a message) when the JSON is not one. */
    public static ResearchTree fromJson(ResourceLocation id, JsonObject json) {
        Map<ResourceLocation, ResearchNode> nodes = new LinkedHashMap<>();
        // A tree without "nodes" is still valid and ends up with no nodes.
        JsonArray array = json.has("nodes") ? json.getAsJsonArray("nodes") : new JsonArray();
        for (JsonElement element : array) {
            JsonObject n = element.getAsJsonObject();
            if (!n.has("id")) throw new IllegalArgumentException("a node has no id");
            ResourceLocation nodeId = rl(id, n.get("id").getAsString());
            JsonArray pos = n.has("position") ? n.getAsJsonArray("position") : null;
            // A missing position puts the node at 0,0, while an array with fewer than two entries
            // throws. Rounding uses Math.round, so 2.5 becomes 3 and -0.5 becomes 0.
            float x = pos == null ? 0F : pos.get(0).getAsFloat(), y = pos == null ? 0F : pos.get(1).getAsFloat();
            List<ResearchUnlock> unlocks = new ArrayList<>();
            if (n.has("unlocks")) {
                for (JsonElement u : n.getAsJsonArray("unlocks")) {
                    JsonObject o = u.getAsJsonObject();
                    // An unlock without "type" fails the whole tree, while a missing "value" reads
                    // as empty.
                    unlocks.add(new ResearchUnlock(o.get("type").getAsString(), string(o, "value", "")));
                }
            }
            // When their keys are absent, a node takes its title from the id path, uses the book
            // icon, and is neither hidden nor a commitment node.
            ResearchNode node = new ResearchNode(nodeId, string(n, "title", nodeId.getPath()), string(n, "lore", ""),
                    string(n, "hint", ""), string(n, "icon", "minecraft:book"), Math.round(x), Math.round(y),
                    ids(id, n, "prerequisites"), ids(id, n, "prerequisites_any"), optional(n, "exclusion_group"),
                    costs(n, "cost"), unlocks, bool(n, "hidden"), bool(n, "commitment"));
            node.x = x;
            node.y = y;
            node.size = n.has("size") ? n.get("size").getAsFloat() : 1F;
            node.requiresFlags = strings(n, "requires_flags");
            node.milestone = optional(n, "milestone");
            // put has already replaced the earlier node when the duplicate is found, but the
            // exception discards the tree as a whole.
            if (nodes.put(nodeId, node) != null) throw new IllegalArgumentException("duplicate node id " + nodeId);
        }
        return new ResearchTree(id, json, nodes);
    }

    /** Node ids without a namespace take the tree's. */
    private static ResourceLocation rl(ResourceLocation tree, String s) {
        // Example: in tree conflux:chapter1, "foo" becomes conflux:foo, while "minecraft:foo" is
        // taken as written.
        return s.indexOf(':') >= 0 ? ResourceLocation.parse(s) : ResourceLocation.fromNamespaceAndPath(tree.getNamespace(), s);
    }

    private static List<ResourceLocation> ids(ResourceLocation tree, JsonObject json, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        for (String s : strings(json, key)) out.add(rl(tree, s));
        return out;
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> out = new ArrayList<>();
        if (json.has(key)) json.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        // Returns an immutable list, so node and tree fields built from it cannot grow later.
        return List.copyOf(out);
    }

    private static String string(JsonObject json, String key, String fallback) {
        // A JSON null counts as absent. Any other non-string value goes through getAsString and
        // throws if it cannot be read as one.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    /** Absent or blank reads as null. */
    @Nullable
    private static String optional(JsonObject json, String key) {
        String s = string(json, key, "").trim();
        return s.isEmpty() ? null : s;
    }

    private static boolean bool(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }

    /** {typeId: amount}; unknown type ids and non-positive amounts are skipped. */
    private static Map<ConfluxDataType, Long> costs(JsonObject json, String key) {
        EnumMap<ConfluxDataType, Long> out = new EnumMap<>(ConfluxDataType.class);
        if (json.has(key)) {
            JsonObject o = json.getAsJsonObject(key);
            // Looping over the enum rather than the object's keys is what lets unknown keys drop
            // out. A non-numeric amount for a known type throws and fails the tree.
            for (ConfluxDataType type : ConfluxDataType.values()) {
                if (o.has(type.id()) && o.get(type.id()).getAsLong() > 0) out.put(type, o.get(type.id()).getAsLong());
            }
        }
        return Collections.unmodifiableMap(out);
    }

    /** In file order. */
    public Collection<ResearchNode> getNodes() {
        return nodes.values();
    }

    public Optional<ResearchNode> getNode(ResourceLocation nodeId) {
        return Optional.ofNullable(nodes.get(nodeId));
    }

    public Optional<ResearchNode> getCommitmentNode() {
        // If several nodes are marked as commitment nodes, only the first in file order is
        // returned.
        return nodes.values().stream().filter(n -> n.isCommitmentNode).findFirst();
    }

    public boolean isDisciplineTree() {
        return discipline != null;
    }

    /** Listed in the terminal: everything before a choice, then only the chosen path and common trees. */
    public boolean isListedFor(@Nullable String disciplineId) {
        // With no discipline chosen, every tree is listed. After a choice, a tree is listed only
        // when neither its own discipline nor its required one names a different discipline.
        return disciplineId == null || ((discipline == null || discipline.equals(disciplineId))
                && (requiresDiscipline == null || requiresDiscipline.equals(disciplineId)));
    }

    /** Researchable by a team of this discipline (null: none chosen yet). */
    public boolean isVisibleTo(@Nullable String disciplineId) {
        // This differs from isListedFor only before a choice. Then a tree with requires_discipline
        // is listed but not researchable, while another discipline's main tree stays researchable
        // so that its first node can set the choice. Example: with no choice, a tree requiring "b"
        // is listed but not visible.
        return (requiresDiscipline == null || requiresDiscipline.equals(disciplineId))
                && (disciplineId == null || discipline == null || discipline.equals(disciplineId));
    }
}
