/*
 * Collects the world hook rules from data packs on every resource reload. The listener joins the
 * reload list when the add-listeners event fires. The base class then reads each JSON file under
 * conflux_hooks into a map keyed by resource location, and apply turns each file into a HookRule.
 * The finished list replaces the old one in one assignment, and all() hands out that snapshot.
 */
package net.miterix.conflux.world;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * Loads {@code data/<ns>/conflux_hooks/*.json} through the ordinary resource pipeline, keeping
 * only enabled rules. Malformed files are logged and skipped.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class HookRules extends SimpleJsonResourceReloadListener {

    public static final HookRules INSTANCE = new HookRules();

    /**
     * Empty until the first reload, and volatile so that readers on other threads see the new list
     * once apply assigns it.
     */
    private volatile List<HookRule> rules = List.of();

    private HookRules() {
        super(new Gson(), "conflux_hooks");
    }

    @SubscribeEvent
    public static void onAddListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        List<HookRule> loaded = new ArrayList<>();
        jsons.forEach((id, json) -> {
            try {
                // A file whose root is not an object is skipped without a log entry; only thrown
                // exceptions are logged.
                if (!json.isJsonObject()) return;
                HookRule rule = HookRule.fromJson(id.toString(), json.getAsJsonObject());
                if (rule.enabled()) loaded.add(rule);
            } catch (RuntimeException e) {
                PhoenixConflux.LOGGER.error("[Conflux] Bad world hook {}: {}", id, e.toString());
            }
        });
        // The immutable copy is complete before it is assigned, so callers of all() never see a
        // partly filled list.
        rules = List.copyOf(loaded);
        PhoenixConflux.LOGGER.info("[Conflux] Loaded {} world hook rule(s)", rules.size());
    }

    public List<HookRule> all() {
        return rules;
    }
}
