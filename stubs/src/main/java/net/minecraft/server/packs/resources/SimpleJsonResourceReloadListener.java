// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every data/<namespace>/<directory>/**.json and hands them over.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** The files by id without the directory and ".json" (data/ns/dir/a/b.json is ns:a/b). */
    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);

    /** Files that do not parse are skipped, as the game logs and skips them. */
    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String path = id.getPath().substring(directory.length() + 1, id.getPath().length() - ".json".length());
            try (Reader reader = new java.io.InputStreamReader(resource.open(), java.nio.charset.StandardCharsets.UTF_8)) {
                files.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path), gson.fromJson(reader, JsonElement.class));
            } catch (IOException | JsonParseException e) {
                System.err.println("[stand-in] skipped " + id + ": " + e.getMessage());
            }
        });
        // Unlike the game, apply runs straight after the files are read, on the same thread, with
        // a profiler that records nothing.
        apply(files, manager, ProfilerFiller.EMPTY);
    }
}
