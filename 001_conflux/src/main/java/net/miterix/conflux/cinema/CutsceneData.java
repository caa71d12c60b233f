/*
 * Loads cutscenes, cutscene actions and cutscene triggers from three datapack folders and keeps
 * them in static volatile maps that callers read whole or by id. On each reload, every listener
 * replaces its maps with immutable copies of the files that parsed, then sets a dirty flag. The
 * first server tick after that clears the flag, runs the cross-file validator over the current
 * maps and logs each problem and a summary. A file that fails to parse is logged and left out, and
 * the rest still load.
 */
package net.miterix.conflux.cinema;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.cinema.spec.ActionSpec;
import net.miterix.conflux.cinema.spec.CutsceneSpec;
import net.miterix.conflux.cinema.spec.SpecException;
import net.miterix.conflux.cinema.spec.SpecValidator;
import net.miterix.conflux.cinema.spec.TriggerSpec;

/**
 * Every datapack folder the cutscene system reads, and the one place their cross-references are checked.
 *
 * <p>The three listeners parse their files in isolation. The validator is where they meet,
 * and it reports problems that are not visible from inside a single file.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class CutsceneData {

    private CutsceneData() {
    }

    /**
     * Empty until the first reload. Each loader assigns a finished immutable copy in one write, so
     * a reader sees either the whole old map or the whole new one.
     */
    private static volatile Map<ResourceLocation, CutsceneSpec> cutscenes = Map.of();

    /**
     * The cutscene files as JSON text, by id.
     */
    private static volatile Map<ResourceLocation, String> json = Map.of();

    private static volatile Map<ResourceLocation, ActionSpec> actions = Map.of();
    private static volatile Map<ResourceLocation, TriggerSpec> triggers = Map.of();

    // Set by the loaders; validation runs on the next server tick.
    private static volatile boolean dirty;

    /**
     * Returns the current immutable map itself; a caller that holds on to it keeps that snapshot
     * after a reload.
     */
    public static Map<ResourceLocation, CutsceneSpec> cutscenes() {
        return cutscenes;
    }

    /** The parsed cutscene with that id, or null. */
    public static CutsceneSpec cutscene(ResourceLocation id) {
        return cutscenes.get(id);
    }

    /** The cutscene files as JSON text, by id. */
    public static Map<ResourceLocation, String> json() {
        return json;
    }

    public static Map<ResourceLocation, ActionSpec> actions() {
        return actions;
    }

    /**
     * Null when no action file with that id loaded; CutsceneActions.trigger logs that case and
     * runs nothing.
     */
    public static ActionSpec action(ResourceLocation id) {
        return actions.get(id);
    }

    public static Map<ResourceLocation, TriggerSpec> triggers() {
        return triggers;
    }

    /**
     * Everything the three folders disagree about, computed from what is loaded now.
     */
    public static List<SpecValidator.Problem> validate() {
        // Reads the three fields one after another with no lock, so it checks whatever each holds
        // at that moment.
        return SpecValidator.validate(cutscenes, actions, triggers);
    }

    @SubscribeEvent
    public static void addListeners(AddReloadListenerEvent event) {
        // All three loaders set the same boolean flag, so one reload that runs all three still
        // leads to a single validation on the next tick.
        event.addListener(new CutsceneLoader());
        event.addListener(new ActionLoader());
        event.addListener(new TriggerLoader());
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (!dirty) return;
        // Cleared before validating, so a loader that finishes during validation sets it again and
        // its data is checked on the following tick.
        dirty = false;

        List<SpecValidator.Problem> problems = validate();
        for (var problem : problems) {
            // ERROR problems go to the error log; every other level is logged as a warning.
            if (problem.level() == SpecValidator.Level.ERROR) {
                PhoenixConflux.LOGGER.error("[cutscenes] {}", problem);
            } else {
                PhoenixConflux.LOGGER.warn("[cutscenes] {}", problem);
            }
        }
        // Logged even with zero problems, with counts taken from the maps as they are now.
        PhoenixConflux.LOGGER.info(
                "Cutscenes: {} cutscene(s), {} action(s), {} trigger(s), {} problem(s)",
                cutscenes.size(),
                actions.size(),
                triggers.size(),
                problems.size());
    }

    private static final class CutsceneLoader extends SimpleJsonResourceReloadListener {

        CutsceneLoader() {
            super(new Gson(), "cutscenes");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // A cutscene enters both maps or neither, because its text is stored only after its
            // parse succeeds.
            var parsed = new HashMap<ResourceLocation, CutsceneSpec>();
            var raw = new HashMap<ResourceLocation, String>();
            files.forEach((id, json) -> {
                try {
                    // The size is measured on Gson's compact re-serialization of the parsed JSON,
                    // not on the file as written, so formatting whitespace does not count.
                    String text = json.toString();
                    // Files above 250000 characters are refused.
                    if (text.length() > 250_000) {
                        throw new SpecException("the file is " + text.length()
                                + " characters, and " + 250_000 + " is the most");
                    }
                    parsed.put(id, CutsceneSpec.parse(id, json));
                    raw.put(id, text);
                } catch (SpecException | IllegalStateException | UnsupportedOperationException e) {
                    PhoenixConflux.LOGGER.error("[cutscenes] could not read the cutscene {}: {}", id, e.getMessage());
                }
            });
            // Replaces rather than merges, so a cutscene removed from the packs, or one whose file
            // now fails, is gone after the reload.
            cutscenes = Map.copyOf(parsed);
            json = Map.copyOf(raw);
            // Set only after both maps are assigned, so the validation tick sees the new cutscenes
            // and their text together.
            dirty = true;
        }
    }

    private static final class ActionLoader extends SimpleJsonResourceReloadListener {

        ActionLoader() {
            super(new Gson(), "cutscene_actions");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            var parsed = new HashMap<ResourceLocation, ActionSpec>();
            files.forEach((id, json) -> {
                try {
                    // Action files are parsed from the JSON alone; the id comes only from the
                    // file's path in the folder.
                    parsed.put(id, ActionSpec.parse(json));
                } catch (SpecException | IllegalStateException | UnsupportedOperationException e) {
                    PhoenixConflux.LOGGER.error("[cutscenes] could not read the action {}: {}", id, e.getMessage());
                }
            });
            // Replaces the whole action map, so actions missing from this reload can no longer be
            // looked up by id.
            actions = Map.copyOf(parsed);
            dirty = true;
        }
    }

    private static final class TriggerLoader extends SimpleJsonResourceReloadListener {

        TriggerLoader() {
            super(new Gson(), "cutscene_triggers");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            var parsed = new HashMap<ResourceLocation, TriggerSpec>();
            files.forEach((id, json) -> {
                try {
                    parsed.put(id, TriggerSpec.parse(json));
                } catch (SpecException | IllegalStateException | UnsupportedOperationException e) {
                    PhoenixConflux.LOGGER.error("[cutscenes] could not read the trigger {}: {}", id, e.getMessage());
                }
            });
            // Same as for actions: the new trigger map replaces the old one whole, and the flag
            // makes the next tick check it against the other two folders.
            triggers = Map.copyOf(parsed);
            dirty = true;
        }
    }
}
