package net.miterix.conflux.client.cinema.cutscene;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.cinema.spec.Condition;
import net.miterix.conflux.network.S2CCutsceneSyncPacket;
import net.miterix.conflux.network.S2CPlayCutscenePacket;

/** The cutscene definitions synced from the server, and the entry points for playing them. */
public final class CutsceneManager {
    private static final Map<ResourceLocation, CutsceneDefinition> CUTSCENES = new HashMap<>();

    private CutsceneManager() {
    }

    /** The context a cutscene plays in: the server's token, the conditions that hold, and whether it is a replay.
     *  {@link #LOCAL} is used for local play with token 0. */
    public record Session(long token, Set<String> trueConditions, boolean replay) {
        /**
         * With no true conditions, any conditional step is unmet in local play, and local play
         * always counts as a replay.
         */
        public static final Session LOCAL = new Session(0L, Set.of(), true);

        /** True when there is no condition or its key is among the true conditions. */
        public boolean met(Optional<Condition> condition) {
            // Only the condition's key is compared against the set.
            return condition.isEmpty() || trueConditions.contains(condition.get().key());
        }
    }

    public static void clear() {
        CUTSCENES.clear();
    }

    /** Applies a sync packet: a reset clears everything, otherwise the JSON is parsed and stored under the id,
     *  logging any error. */
    public static void sync(S2CCutsceneSyncPacket msg) {
        // A reset empties every definition, not just the one under the packet's id.
        if (msg.isReset()) {
            CUTSCENES.clear();
            return;
        }
        try {
            JsonElement json = JsonParser.parseString(msg.json());
            // resultOrPartial logs the error but still yields a partial result if the codec
            // produced one, so a partly invalid definition can be stored. When nothing is yielded,
            // any earlier definition under that id stays in place.
            CutsceneDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> PhoenixConflux.LOGGER.error(
                            "Could not read the cutscene {}: {}", msg.id(), error))
                    .ifPresent(definition -> CUTSCENES.put(msg.id(), definition));
        } catch (JsonParseException e) {
            PhoenixConflux.LOGGER.error("The cutscene {} is not valid JSON: {}", msg.id(), e.getMessage());
        }
    }

    public static Optional<CutsceneDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(CUTSCENES.get(id));
    }

    /**
     * This is the live key set, so it changes with later syncs and clears.
     */
    public static Set<ResourceLocation> ids() {
        return CUTSCENES.keySet();
    }

    /** Opens the cutscene the server asked for. Returns false when it is unknown or has no pages. */
    public static boolean play(S2CPlayCutscenePacket msg) {
        Optional<CutsceneDefinition> definition = get(msg.id());
        // An id with no pages is refused the same way as an unknown id, and the warning does not
        // tell them apart.
        if (definition.isEmpty() || definition.get().pages().isEmpty()) {
            PhoenixConflux.LOGGER.warn(
                    "The server asked for the cutscene {}, which this client does not have", msg.id());
            return false;
        }
        // Set.copyOf takes a snapshot, collapses duplicate keys and throws on a null element.
        Session session = new Session(msg.token(), Set.copyOf(msg.trueConditions()), msg.replay());
        Minecraft.getInstance().setScreen(new CutsceneScreen(msg.id(), definition.get(), session));
        return true;
    }

    /** Opens a cutscene locally with {@link Session#LOCAL}. Returns false when it is unknown or has no pages. */
    public static boolean playLocal(ResourceLocation id) {
        Optional<CutsceneDefinition> definition = get(id);
        if (definition.isEmpty() || definition.get().pages().isEmpty()) {
            PhoenixConflux.LOGGER.warn("Tried to play unknown or empty cutscene {}", id);
            return false;
        }
        Minecraft.getInstance().setScreen(new CutsceneScreen(id, definition.get(), Session.LOCAL));
        return true;
    }
}
