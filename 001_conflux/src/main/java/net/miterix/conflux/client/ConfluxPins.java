/*
 * Keeps the client's pinned research ids in one static, insertion-ordered set and mirrors that set
 * to a JSON array of id strings. isPinned, toggle and all each call load first, and the loaded
 * flag means the file is read at most once per session. toggle then rewrites the whole file
 * through save. Because the set is a LinkedHashSet, the saved array lists pins in the order they
 * were first added.
 */
package net.miterix.conflux.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.PhoenixConflux;

/**
 * Client-side pinned research. Stored in the game directory's {@code config/} folder
 * as a JSON array of {@code namespace:path} research ids, loaded lazily on first use.
 */
@OnlyIn(Dist.CLIENT)
public final class ConfluxPins {
    private ConfluxPins() {}

    private static final Set<ResourceLocation> PINS = new LinkedHashSet<>();
    private static boolean loaded;

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("phoenixconflux_conflux_pins.json");
    }

    private static void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is never retried; a
        // failed parse keeps any ids already added before the error.
        loaded = true;
        Path f = file();
        if (!Files.exists(f)) return;
        try {
            JsonArray arr = new Gson().fromJson(Files.readString(f, StandardCharsets.UTF_8), JsonArray.class);
            if (arr == null) return;
            for (JsonElement e : arr) {
                // A non-string element makes getAsString throw, which the catch below logs and
                // which ends the loop; a malformed string gives null from tryParse and is simply
                // skipped.
                ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
                if (id != null) PINS.add(id);
            }
        } catch (IOException | RuntimeException e) {
            PhoenixConflux.LOGGER.warn("[Conflux] Could not read pinned research: {}", e.toString());
        }
    }

    private static void save() {
        JsonArray arr = new JsonArray();
        for (ResourceLocation id : PINS) arr.add(id.toString());
        try {
            // Creating the folder first lets the first save succeed when config does not exist
            // yet.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new Gson().toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PhoenixConflux.LOGGER.warn("[Conflux] Could not save pinned research: {}", e.toString());
        }
    }

    public static boolean isPinned(ResourceLocation id) {
        load();
        return PINS.contains(id);
    }

    public static void toggle(ResourceLocation id) {
        load();
        // remove returns false only when the id was absent, so one call flips membership either
        // way.
        if (!PINS.remove(id)) PINS.add(id);
        save();
    }

    public static Set<ResourceLocation> all() {
        load();
        // Returns the live set, so changes made through it are not written to disk until the next
        // toggle.
        return PINS;
    }
}
