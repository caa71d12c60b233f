/*
 * Saves, deletes and reloads edited research trees as JSON files under the config directory. apply
 * validates the JSON by building a ResearchTree from it and writes the file. It clears any
 * deletion marker, copies the file into a source resources folder when one exists, updates the
 * registry and sends the tree to every online player. delete removes the file, leaves an empty
 * .deleted marker, updates the registry and notifies players. overlay replays edit files from the
 * world folder and then the config folder onto a registry. export seeds the config folder with
 * pretty-printed copies of registry trees that have no file there yet.
 */
package net.miterix.conflux.common.research;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.network.S2CResearchDataPacket;

import org.jetbrains.annotations.Nullable;

public final class ResearchTreeEditStore {

    private ResearchTreeEditStore() {}

    /**
     * Only overlay reads this folder; apply and delete write under the config root.
     */
    private static Path worldRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("conflux_edits");
    }

    public static Path configRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("phoenix_conflux").resolve("research");
    }

    /**
     * The server argument is ignored, so edits are stored per game install rather than per world.
     */
    private static Path root(MinecraftServer server) {
        return configRoot();
    }

    /**
     * Compares normalized absolute paths. An id path like "../../a" resolves to
     * phoenix_conflux/a.json, which lies outside research, so an IOException is raised before
     * anything is written.
     */
    private static Path within(Path base, Path resolved) throws IOException {
        if (!resolved.toAbsolutePath().normalize()
                .startsWith(base.toAbsolutePath().normalize())) {
            throw new IOException("Path is outside of " + base + ": " + resolved);
        }
        return resolved;
    }

    /**
     * Returns null on success and an error message otherwise. The built tree is discarded; only
     * the exception matters, and it covers bad syntax and non-object JSON, so invalid input writes
     * nothing.
     */
    public static String apply(MinecraftServer server, ResourceLocation id, String json) {
        try {
            JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
            ResearchTree.fromJson(id, parsed);
        } catch (RuntimeException e) {
            return "Not a valid research tree: " + e.getMessage();
        }

        try {
            Path file = within(root(server), root(server).resolve(id.getNamespace())
                    .resolve(id.getPath() + ".json"));
            Path marker = within(root(server), root(server).resolve(id.getNamespace())
                    .resolve(id.getPath() + ".deleted"));
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
            // A leftover marker beside the new file would make the next overlay remove the tree
            // again.
            Files.deleteIfExists(marker);

            // Mirror the edit into the project sources when running from a dev workspace
            Path parent = server.getServerDirectory().toAbsolutePath().normalize().getParent();
            if (parent != null) {
                Path data = parent.resolve("src/main/resources/data");
                Path project = within(data, data
                        .resolve(id.getNamespace()).resolve("conflux/research"));
                // The source copy is written only if the namespace's research folder already
                // exists; it is never created here.
                if (Files.isDirectory(project)) {
                    Path target = within(project, project.resolve(id.getPath() + ".json"));
                    Files.createDirectories(target.getParent());
                    Files.writeString(target, json);
                }
            }
        } catch (IOException e) {
            PhoenixConflux.LOGGER.error("[Conflux] Could not save the edited tree {}", id, e);
            return "Could not save: " + e.getMessage();
        }

        // Reached only after all files were written, so a failed save changes neither the registry
        // nor any client.
        ResearchTreeRegistry.INSTANCE.serverPut(id, json);

        // Each player receives kind byte 1 together with the full JSON.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player,
                    new S2CResearchDataPacket((byte) 1, id, json),
                    new CustomPacketPayload[0]);
        }
        return null;
    }

    public static String delete(MinecraftServer server, ResourceLocation id) {
        try {
            // Every path is checked before any file is touched, so a rejected id changes nothing.
            Path dir = root(server).resolve(id.getNamespace());
            Path file = within(root(server), dir.resolve(id.getPath() + ".json"));
            // Marker file so the overlay removes the tree on the next load
            Path marker = within(root(server), dir.resolve(id.getPath() + ".deleted"));
            Path parent = server.getServerDirectory().toAbsolutePath().normalize().getParent();
            Path project = null;
            if (parent != null) {
                Path data = parent.resolve("src/main/resources/data");
                Path research = within(data, data
                        .resolve(id.getNamespace()).resolve("conflux/research"));
                project = within(research, research.resolve(id.getPath() + ".json"));
            }
            Files.deleteIfExists(file);
            Files.createDirectories(marker.getParent());
            // The marker's content is never read; overlayFrom acts on the file extension alone.
            Files.writeString(marker, "");

            if (project != null) {
                // Unlike apply, the source copy is removed whenever the path is computed, and a
                // missing file is not an error.
                Files.deleteIfExists(project);
            }
        } catch (IOException e) {
            PhoenixConflux.LOGGER.error("[Conflux] Could not delete the tree {}", id, e);
            return "Could not delete: " + e.getMessage();
        }

        ResearchTreeRegistry.INSTANCE.serverRemove(id);

        // Kind byte 3 is sent with empty JSON, since only the id is needed.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player,
                    new S2CResearchDataPacket((byte) 3, id, ""),
                    new CustomPacketPayload[0]);
        }
        return null;
    }

    /**
     * The config folder is applied last, so for the same id its file or marker overrides the world
     * folder's. With no server, only the config folder is applied.
     */
    public static void overlay(@Nullable MinecraftServer server, ResearchTreeRegistry registry) {
        if (server != null) {
            overlayFrom(worldRoot(server), registry);
        }
        overlayFrom(configRoot(), registry);
    }

    /**
     * Existing files are skipped so that edits are never overwritten, and the return value counts
     * only new files. A malformed raw entry throws from parseString and stops the loop, with
     * earlier files already written.
     */
    public static int export(ResearchTreeRegistry registry) throws IOException {
        int written = 0;
        for (Map.Entry<ResourceLocation, String> entry : registry.rawJson().entrySet()) {
            ResourceLocation id = entry.getKey();
            Path file = configRoot().resolve(id.getNamespace()).resolve(id.getPath() + ".json");
            if (Files.exists(file)) continue;
            Files.createDirectories(file.getParent());
            JsonObject parsed = JsonParser.parseString(entry.getValue()).getAsJsonObject();
            Files.writeString(file,
                    new GsonBuilder().setPrettyPrinting().create().toJson(parsed));
            written++;
        }
        return written;
    }

    /**
     * Files.walk descends into subfolders, so root/conflux/trees/fire.json becomes id
     * conflux:trees/fire.
     */
    private static void overlayFrom(Path root, ResearchTreeRegistry registry) {
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".json")
                            || p.toString().endsWith(".deleted"))
                    .forEach(file -> {
                        try {
                            Path relative = root.relativize(file);
                            String namespace = relative.getName(0).toString();
                            String path = relative.subpath(1, relative.getNameCount())
                                    .toString().replace('\\', '/');
                            boolean deleted = path.endsWith(".deleted");
                            path = path.substring(0, path.length()
                                    - (deleted ? ".deleted" : ".json").length());
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                                    namespace, path);
                            if (deleted) {
                                registry.serverRemove(id);
                            } else {
                                registry.serverPut(id, Files.readString(file));
                            }
                        } catch (Exception e) {
                            PhoenixConflux.LOGGER.error(
                                    "[Conflux] Could not read the edited tree {}", file, e);
                        }
                    });
        } catch (IOException e) {
            PhoenixConflux.LOGGER.error("[Conflux] Could not list the edited trees", e);
        }
    }
}
