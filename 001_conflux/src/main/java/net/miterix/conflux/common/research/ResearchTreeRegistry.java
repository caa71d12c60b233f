/*
 * Keeps the raw JSON of every tree and derives from it the parsed trees, a node index, each node's
 * owning tree, and the recipes and recipe tags that research gates. Every change (a data reload,
 * serverPut, serverRemove or clear) edits the raw map under the instance lock and then calls
 * rebuild. rebuild swaps in fresh read-only maps, bumps version and invalidates
 * ConfluxRecipeEffects. The getters are not synchronized and return whichever maps were last
 * assigned.
 */
package net.miterix.conflux.common.research;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * Every research tree: loaded from {@code data/<namespace>/conflux/research/*.json}, then the
 * in-game edits ({@link ResearchTreeEditStore#overlay}) on top. On a client it is filled by
 * {@code ClientResearchCache} from the definitions the server sends.
 */
public final class ResearchTreeRegistry extends SimpleJsonResourceReloadListener {

    /**
     * The single shared instance; the constructor is private.
     */
    public static final ResearchTreeRegistry INSTANCE = new ResearchTreeRegistry();

    /** Raw JSON per tree id, sorted by id so every side lists trees alike. */
    private final Map<ResourceLocation, String> raw = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
    private Map<ResourceLocation, ResearchTree> trees = Map.of();
    private Map<ResourceLocation, ResearchNode> nodes = Map.of();
    private Map<ResourceLocation, ResearchTree> treeOfNode = Map.of();
    /**
     * These fields only ever hold finished maps, because rebuild assigns them after building, so a
     * reader never sees a half-filled one.
     */
    private Map<ResourceLocation, String> gatedRecipes = Map.of();
    private Collection<String> gatedRecipeTags = Set.of();
    private int version;

    private ResearchTreeRegistry() {
        // "conflux/research" is the folder under each namespace's data whose JSON files the reload
        // passes to apply.
        super(new Gson(), "conflux/research");
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        synchronized (this) {
            raw.clear();
            // Every entry is replaced by the reload's files, so trees added earlier through
            // serverPut do not survive this step. Trees are stored as text, so pack files and
            // server edits share one form.
            jsons.forEach((id, json) -> raw.put(id, json.toString()));
            rebuild();
        }
        // The server is null on the first load of a world; config edits still apply then.
        ResearchTreeEditStore.overlay(ServerLifecycleHooks.getCurrentServer(), this);
        PhoenixConflux.LOGGER.info("Loaded {} research tree(s) with {} node(s)", trees.size(), nodes.size());
    }

    /** Adds or replaces one tree; a tree that does not parse is logged and left out. */
    public synchronized void serverPut(ResourceLocation id, String json) {
        // A tree that fails to parse is removed from raw inside rebuild, so a bad put also
        // discards any earlier version stored under that id.
        raw.put(id, json);
        rebuild();
    }

    public synchronized void serverRemove(ResourceLocation id) {
        // Removing an unknown id leaves version and the derived maps untouched.
        if (raw.remove(id) != null) rebuild();
    }

    /** Drops every tree (a client before a full definition sync). */
    public synchronized void clear() {
        raw.clear();
        rebuild();
    }

    /** Re-derives trees, the node index and the recipe gates from the raw JSON. */
    private void rebuild() {
        Map<ResourceLocation, ResearchTree> t = new LinkedHashMap<>();
        Map<ResourceLocation, ResearchNode> n = new LinkedHashMap<>();
        Map<ResourceLocation, ResearchTree> owner = new HashMap<>();
        Map<ResourceLocation, String> gates = new HashMap<>();
        Set<String> tags = new LinkedHashSet<>();
        // The loop iterates a copy because a bad tree is removed from raw inside it.
        for (Map.Entry<ResourceLocation, String> e : new ArrayList<>(raw.entrySet())) {
            ResearchTree tree;
            try {
                // Trees are parsed in raw's id order. When two trees share a node id, the tree
                // with the earlier id wins in both the node index and the owner map.
                tree = ResearchTree.fromJson(e.getKey(), JsonParser.parseString(e.getValue()).getAsJsonObject());
            } catch (RuntimeException ex) {
                PhoenixConflux.LOGGER.error("Bad research tree {}: {}", e.getKey(), ex.toString());
                // Dropping the text means rawJson and every later rebuild no longer carry the bad
                // tree.
                raw.remove(e.getKey());
                continue;
            }
            t.put(tree.id, tree);
            for (ResearchNode node : tree.getNodes()) {
                n.putIfAbsent(node.id, node);
                owner.putIfAbsent(node.id, tree);
                for (ResearchUnlock u : node.unlocks) {
                    if ("recipe".equals(u.type())) {
                        ResourceLocation recipe = ResourceLocation.tryParse(u.value().trim());
                        // Recipe values that fail to parse are skipped. putIfAbsent keeps one
                        // entry per recipe, and the flag is the same whichever node gates it.
                        if (recipe != null) gates.putIfAbsent(recipe, recipeFlag(recipe));
                    } else if ("recipe_tag".equals(u.type())) {
                        tags.add(u.value().trim());
                    }
                }
            }
        }
        trees = Collections.unmodifiableMap(t);
        nodes = Collections.unmodifiableMap(n);
        treeOfNode = owner;
        gatedRecipes = Collections.unmodifiableMap(gates);
        gatedRecipeTags = Collections.unmodifiableSet(tags);
        // version changes on every rebuild, even when the resulting trees are identical.
        version++;
        ConfluxRecipeEffects.invalidate();
    }

    /** The flag a "recipe" unlock grants and its recipe is gated behind. */
    static String recipeFlag(ResourceLocation recipe) {
        // Example: recipe minecraft:stick gives the flag "recipe:minecraft:stick".
        return "recipe:" + recipe;
    }

    public Optional<ResearchTree> getTree(ResourceLocation id) {
        return Optional.ofNullable(trees.get(id));
    }

    public Optional<ResearchNode> getNode(ResourceLocation id) {
        return Optional.ofNullable(nodes.get(id));
    }

    /** The tree holding a node, or null. */
    @Nullable
    ResearchTree treeOf(ResourceLocation nodeId) {
        return treeOfNode.get(nodeId);
    }

    public Collection<ResearchTree> getAllTrees() {
        return trees.values();
    }

    public Collection<ResearchNode> getAllNodes() {
        return nodes.values();
    }

    /** A snapshot of the raw JSON per tree id. */
    public synchronized Map<ResourceLocation, String> rawJson() {
        // This is a copy, so callers can iterate it while trees are put or removed.
        return new LinkedHashMap<>(raw);
    }

    /** Changes on every change of the trees, so screens know to rebuild. */
    public int version() {
        return version;
    }

    /** Recipe id to the flag that opens it, from every node's "recipe" unlocks. */
    public Map<ResourceLocation, String> getGatedRecipes() {
        return gatedRecipes;
    }

    /** Every "recipe_tag" unlock value. */
    public Collection<String> getGatedRecipeTags() {
        return gatedRecipeTags;
    }
}
