// Stand-in for the game's part: dimensions: levels from the data packs' dimension files, their chunks generated; the tp and block lines.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Builds levels at startup from the data packs. Structures and structure sets go into their
 * registries first. Then each dimension file becomes a level with its build range and decoded
 * generator. `run` later serves tp and block lines against the host's player and levels.
 */
final class WorldLines {
    private WorldLines() {
    }

    /**
     * Called once the data packs are read, before the server starts: as the game loads the world, a level for
     * each data/ns/dimension/**.json, its build range from the dimension type file it names (min_y, height)
     * and its generator decoded through the codec registered under the generator's "type".
     */
    static void start(Host host) {
        ResourceManager data = host.server.getResourceManager();
        structures(data);
        Registry<MapCodec<? extends ChunkGenerator>> codecs = DeferredRegister.registry(Registries.CHUNK_GENERATOR);
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources("dimension", f -> f.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring("dimension/".length(), path.length() - ".json".length()));
            try {
                JsonObject json = read(file.getValue()).getAsJsonObject();
                // A type not on the classpath (a vanilla one) keeps the overworld's range.
                int minY = -64, height = 384;
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                Optional<Resource> typeFile = data.getResource(ResourceLocation.fromNamespaceAndPath(type.getNamespace(),
                        "dimension_type/" + type.getPath() + ".json"));
                if (typeFile.isPresent()) {
                    JsonObject t = read(typeFile.get()).getAsJsonObject();
                    minY = t.get("min_y").getAsInt();
                    height = t.get("height").getAsInt();
                }
                JsonObject gen = json.getAsJsonObject("generator");
                String genType = gen.get("type").getAsString();
                MapCodec<? extends ChunkGenerator> codec = codecs.get(ResourceLocation.parse(genType));
                ChunkGenerator generator = codec == null ? null : codec.decode(JsonOps.INSTANCE,
                        JsonOps.INSTANCE.getMap(gen).result().orElseThrow()).map(g -> (ChunkGenerator) g)
                        .resultOrPartial(e -> System.out.println("[host] dimension " + id + ": " + e)).orElse(null);
                // The level gets only the range and generator; the dimension type's other fields
                // are not read, while the game reads all of them.
                host.server.createLevel(ResourceKey.create(Registries.DIMENSION, id), minY, height, generator);
                System.out.println("[host] dimension " + id + ": " + (generator == null ? "no generator for " + genType
                        : genType) + ", y " + minY + " to " + (minY + height));
            } catch (IOException | RuntimeException e) {
                System.out.println("[host] dimension " + id + " not read: " + e);
            }
        }
    }

    /**
     * As the game loads the data packs' worldgen registries: each worldgen/structure file decoded through the codec
     * of the structure type its "type" names, then each worldgen/structure_set (a random-spread placement).
     */
    private static void structures(ResourceManager data) {
        Registry<StructureType<?>> types = DeferredRegister.registry(Registries.STRUCTURE_TYPE);
        Registry<Structure> structures = DeferredRegister.registry(Registries.STRUCTURE);
        Registry<StructureSet> sets = DeferredRegister.registry(Registries.STRUCTURE_SET);
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources("worldgen", f -> f.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            boolean set = path.startsWith("worldgen/structure_set/");
            if (!set && !path.startsWith("worldgen/structure/")) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(path.indexOf('/', 9) + 1, path.length() - ".json".length()));
            try {
                JsonObject json = read(file.getValue()).getAsJsonObject();
                if (set) {
                    List<Structure> in = new ArrayList<>();
                    for (JsonElement e : json.getAsJsonArray("structures")) {
                        // Each entry's weight is not read, while the game chooses among a set's
                        // structures by weight.
                        in.add(structures.get(ResourceLocation.parse(e.getAsJsonObject().get("structure").getAsString())));
                    }
                    JsonObject p = json.getAsJsonObject("placement");
                    // Only spacing, separation and salt are read; the placement's type and its
                    // other fields are ignored.
                    sets.register(id, new StructureSet(in, p.get("spacing").getAsInt(), p.get("separation").getAsInt(), p.get("salt").getAsInt()));
                    continue;
                }
                StructureType<?> type = types.get(ResourceLocation.parse(json.get("type").getAsString()));
                structures.register(id, type.codec().decode(JsonOps.INSTANCE, JsonOps.INSTANCE.getMap(json).result().orElseThrow())
                        .resultOrPartial(e -> System.out.println("[host] structure " + id + ": " + e)).orElseThrow());
            } catch (IOException | RuntimeException e) {
                System.out.println("[host] " + id + " not read: " + e);
            }
        }
        System.out.println("[host] structures: " + structures.keySet().size() + ", structure sets: " + sets.keySet().size());
    }

    private static JsonElement read(Resource resource) throws IOException {
        try (Reader r = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /**
     * Runs the line if it is one of these; false if not. "tp X Y Z [dimension]" moves the player (to another
     * level as the game does) and loads the chunks in view; "block X Y Z [dimension]" prints the block there
     * (its chunk generated if need be) and its block entity's class.
     */
    static boolean run(Host host, String line) {
        String[] w = line.split("\\s+");
        if (!(w[0].equals("tp") || w[0].equals("block")) || w.length < 4 || w.length > 5) return false;
        try {
            ServerLevel level = host.player.serverLevel();
            if (w.length == 5) {
                ResourceLocation id = ResourceLocation.tryParse(w[4]);
                level = id == null ? null : host.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
                if (level == null) {
                    System.out.println("No dimension " + w[4]);
                    return true;
                }
            }
            String where = " in " + level.dimension().location();
            if (w[0].equals("tp")) {
                double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]), z = Double.parseDouble(w[3]);
                host.player.teleportTo(level, x, y, z, host.player.getYRot(), host.player.getXRot());
                level.getChunkSource().loadAround(List.of(host.player));
                System.out.println("Teleported Dev to " + x + ", " + y + ", " + z + where);
            } else {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                String state = level.getBlockState(pos).toString();
                BlockEntity be = level.getBlockEntity(pos);
                // With the client, a block that has a colour handler shows the tint the client draws it with.
                BlockColor tint = host.client ? host.blockColors.get(level.getBlockState(pos).getBlock()) : null;
                System.out.println("Block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + where + ": " + state
                        + (be == null ? "" : ", block entity " + be.getClass().getName())
                        + (tint == null ? "" : String.format(", tint %08X", tint.getColor(level.getBlockState(pos), level, pos, 0)))
                        + (be instanceof MetaMachine m && !m.status().isEmpty() ? "; " + m.status() : ""));
            }
        } catch (NumberFormatException e) {
            System.out.println("Bad number in: " + line);
        } catch (RuntimeException e) {
            System.out.println("Failed: " + e);
        }
        return true;
    }
}
