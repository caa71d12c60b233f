/*
 * Reloads signature definitions from datapack JSON whenever data is reloaded, having registered
 * itself as a listener through the event bus. Each file's path becomes the definition id; bad
 * files are logged and skipped. The result replaces the whole map, which the lookup methods then
 * read. Lookups return fresh lists or Optionals, so callers see the map as it stood at their call.
 */
package net.miterix.conflux.common.signature;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * Signature definitions loaded from {@code data/<namespace>/conflux/signatures/*.json}.
 * <p>
 * Titles, flavour text, level thresholds, ambient rates and start values all live in data.
 * Mechanics that need code attach separately through {@link SignatureMechanics}, keyed by the
 * signature id.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class SignatureRegistry extends SimpleJsonResourceReloadListener {

    public static final SignatureRegistry INSTANCE = new SignatureRegistry();

    /**
     * Replaced as a whole on each reload and never mutated, so a reader holding the old map is
     * unaffected.
     */
    private Map<String, SignatureDefinition> byId = Map.of();

    private SignatureRegistry() {
        // Directory searched under each namespace's data folder.
        super(new Gson(), "conflux/signatures");
    }

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<String, SignatureDefinition> loaded = new LinkedHashMap<>();
        jsons.forEach((rl, json) -> {
            try {
                // The id is the path below the signatures directory without .json and without a
                // namespace, so the same path in two namespaces collides and one overwrites the
                // other.
                String id = rl.getPath();
                loaded.put(id, SignatureDefinition.fromJson(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                PhoenixConflux.LOGGER.error("Bad signature definition {}: {}", rl, e.toString());
            }
        });
        // Map.copyOf does not keep the LinkedHashMap's order, so all and forDiscipline return
        // definitions in unspecified order.
        byId = Map.copyOf(loaded);
        PhoenixConflux.LOGGER.info("Loaded {} signature mechanic(s)", byId.size());
    }

    public Optional<SignatureDefinition> get(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * A new list on every call, so callers may modify it freely.
     */
    public List<SignatureDefinition> all() {
        return new ArrayList<>(byId.values());
    }

    /** The signatures of a discipline, empty when none are defined. */
    public List<SignatureDefinition> forDiscipline(String discipline) {
        // A linear scan over all definitions on each call; the tick makes this call once per team
        // per second.
        List<SignatureDefinition> out = new ArrayList<>();
        for (SignatureDefinition def : byId.values()) {
            // An exact, case-sensitive match; definitions without a discipline field hold an empty
            // string and match only an empty discipline.
            if (def.discipline().equals(discipline)) {
                out.add(def);
            }
        }
        return out;
    }
}
