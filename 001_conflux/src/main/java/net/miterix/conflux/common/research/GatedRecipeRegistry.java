/*
 * Keeps gated recipe rules both as raw JSON text per resource id and as parsed GatedRecipeRule
 * objects. A resource reload replaces the whole set through apply(), while put, remove and clear
 * change one entry at a time. Every change reparses all entries in rebuild(), which then replaces
 * the parsed list with a new immutable list built from them.
 */
package net.miterix.conflux.common.research;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * Gated recipe rules, one per file in {@code data/<namespace>/conflux/gated_recipes/*.json}. On a
 * client it is filled by {@code ClientResearchCache} from what the server sends.
 */
public final class GatedRecipeRegistry extends SimpleJsonResourceReloadListener {

    public static final GatedRecipeRegistry INSTANCE = new GatedRecipeRegistry();

    /**
     * Sorted by the id's string form, so rules come out in the same order whatever order the
     * entries arrived in.
     */
    private final Map<ResourceLocation, String> raw = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
    private List<GatedRecipeRule> rules = List.of();

    private GatedRecipeRegistry() {
        // The reload listener reads every pack's JSON files under conflux/gated_recipes, and each
        // file's path without its extension becomes the rule id.
        super(new Gson(), "conflux/gated_recipes");
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    @Override
    protected synchronized void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager,
                                      ProfilerFiller profiler) {
        raw.clear();
        // Each rule is stored as text so that rawJson() can hand on the exact JSON.
        jsons.forEach((id, json) -> raw.put(id, json.toString()));
        rebuild();
        PhoenixConflux.LOGGER.info("Loaded {} gated recipe rule(s)", rules.size());
    }

    public synchronized void put(ResourceLocation id, String json) {
        raw.put(id, json);
        rebuild();
    }

    public synchronized void remove(ResourceLocation id) {
        if (raw.remove(id) != null) rebuild();
    }

    public synchronized void clear() {
        raw.clear();
        rebuild();
    }

    private void rebuild() {
        List<GatedRecipeRule> out = new ArrayList<>();
        // The loop iterates a copy because bad entries are removed from raw inside it. A rule that
        // fails to parse is logged and also dropped from raw, so rawJson() no longer returns it.
        for (Map.Entry<ResourceLocation, String> e : new ArrayList<>(raw.entrySet())) {
            try {
                out.add(GatedRecipeRule.fromJson(JsonParser.parseString(e.getValue()).getAsJsonObject()));
            } catch (RuntimeException ex) {
                PhoenixConflux.LOGGER.error("Bad gated recipe rule {}: {}", e.getKey(), ex.toString());
                raw.remove(e.getKey());
            }
        }
        rules = List.copyOf(out);
    }

    /** In id order. */
    public List<GatedRecipeRule> getRules() {
        return rules;
    }

    public synchronized Map<ResourceLocation, String> rawJson() {
        return new LinkedHashMap<>(raw);
    }
}
