/*
 * Static client state that packet handlers overwrite and screens read. sync swaps in immutable
 * copies of the team's unlocked nodes, locked-out nodes, flags, discipline and stored data.
 * acceptDefinition applies one tree or rule definition at a time to the shared registries. Both
 * paths finish by telling ConfluxRecipeVisibility, because a change to unlocks or discipline can
 * change which recipes are shown; lookups default to empty sets, no discipline and zero data.
 */
package net.miterix.conflux.client;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.research.DisciplineInfo;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;
import net.miterix.conflux.network.S2CResearchDataPacket;

/**
 * The client's copy of its team's research state (from S2CResearchSyncPacket) and, on a remote
 * server, of the definitions (from S2CResearchDataPacket) that feed the client registries.
 */
public final class ClientResearchCache {

    /**
     * These fields are replaced whole on each sync, and the sets they hold are immutable.
     */
    public static Set<ResourceLocation> unlocked = Set.of();
    public static Set<ResourceLocation> lockedOut = Set.of();
    public static Set<String> flags = Set.of();
    private static DisciplineInfo discipline = DisciplineInfo.NONE;
    private static Map<ConfluxDataType, Long> stored = Map.of();

    private ClientResearchCache() {}

    public static boolean isUnlocked(ResourceLocation node) {
        return unlocked.contains(node);
    }

    public static boolean isLockedOut(ResourceLocation node) {
        return lockedOut.contains(node);
    }

    public static boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    public static DisciplineInfo getDisciplineInfo() {
        return discipline;
    }

    /** What the team holds of a type, as of the last sync. */
    public static long dataStored(ConfluxDataType type) {
        // A type that was missing from the last sync reads as 0.
        return stored.getOrDefault(type, 0L);
    }

    /** Replaces the whole team state. */
    public static void sync(Set<ResourceLocation> unlocked, Set<ResourceLocation> lockedOut, Set<String> flags,
                            DisciplineInfo discipline, Map<ConfluxDataType, Long> stored) {
        // Set.copyOf detaches the cache from the packet's sets and rejects null elements.
        ClientResearchCache.unlocked = Set.copyOf(unlocked);
        ClientResearchCache.lockedOut = Set.copyOf(lockedOut);
        ClientResearchCache.flags = Set.copyOf(flags);
        ClientResearchCache.discipline = discipline;
        // Copying into an EnumMap keeps the data keyed by type, whatever map the packet supplied.
        EnumMap<ConfluxDataType, Long> s = new EnumMap<>(ConfluxDataType.class);
        s.putAll(stored);
        ClientResearchCache.stored = s;
        // This runs last, so the visibility check sees the new discipline and unlocks.
        ConfluxRecipeVisibility.onDisciplineMaybeChanged();
    }

    /** The title of the node whose flag unlock grants {@code flag}, else the flag made readable. */
    public static String flagLabel(String flag) {
        // The scan returns the first match, so if two nodes grant the same flag, the one earlier
        // in getAllNodes wins.
        for (ResearchNode node : ResearchTreeRegistry.INSTANCE.getAllNodes()) {
            for (ResearchUnlock u : node.unlocks) {
                if ("flag".equals(u.type()) && flag.equals(u.value())) return node.title;
            }
        }
        StringBuilder sb = new StringBuilder();
        // "steel_melting" reads "Steel Melting"; ':' and '/' split words too.
        for (String part : flag.split("[_:/]")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // "minecraft:iron_ingot" splits into minecraft, iron and ingot and reads "Minecraft
            // Iron Ingot"; empty parts left by doubled separators are skipped.
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * One definition from the server. In single player the registries are the server's own and
     * already hold the change, so only the recipe viewer is told.
     */
    public static void acceptDefinition(byte kind, ResourceLocation id, String json) {
        // Definitions are applied here only when the server is remote.
        if (!Minecraft.getInstance().isLocalServer()) {
            switch (kind) {
                // RESET empties both registries, so the definitions that follow rebuild them from
                // nothing.
                case S2CResearchDataPacket.RESET -> {
                    ResearchTreeRegistry.INSTANCE.clear();
                    GatedRecipeRegistry.INSTANCE.clear();
                }
                case S2CResearchDataPacket.TREE -> ResearchTreeRegistry.INSTANCE.serverPut(id, json);
                case S2CResearchDataPacket.RULE -> GatedRecipeRegistry.INSTANCE.put(id, json);
                case S2CResearchDataPacket.REMOVE -> {
                    ResearchTreeRegistry.INSTANCE.serverRemove(id);
                    GatedRecipeRegistry.INSTANCE.remove(id);
                }
                default -> {
                    // An unknown kind returns before the visibility refresh, but on a local server
                    // every kind reaches the refresh.
                    return;
                }
            }
        }
        ConfluxRecipeVisibility.onDisciplineMaybeChanged();
    }
}
