package net.miterix.conflux.common.signature;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Per team signature access.
 * <p>
 * Mutations mark the team dirty so changed values are synced to the team's online members on
 * the next signature tick. Written values are clamped to the definition's range.
 */
public final class Signatures {

    /**
     * Marks are drained by the signature tick in SignatureEvents.
     */
    private static final Set<UUID> DIRTY = new HashSet<>();

    private Signatures() {}

    /** Current value, {@code 0} for unknown signature ids. */
    public static double get(ServerLevel level, UUID team, String id) {
        // Unknown ids give 0, not a start value.
        return SignatureRegistry.INSTANCE.get(id)
                .map(def -> SignatureData.get(level).get(team, def))
                .orElse(0.0);
    }

    public static void set(ServerLevel level, UUID team, String id, double value) {
        SignatureRegistry.INSTANCE.get(id).ifPresent(def -> {
            if (SignatureData.get(level).set(team, def, value)) {
                DIRTY.add(team);
            }
        });
    }

    public static void add(ServerLevel level, UUID team, String id, double amount) {
        SignatureRegistry.INSTANCE.get(id).ifPresent(def -> {
            SignatureData data = SignatureData.get(level);
            // The sum is clamped by set: 990 plus 25 with a max of 1000 gives 1000.
            if (data.set(team, def, data.get(team, def) + amount)) {
                DIRTY.add(team);
            }
        });
    }

    /** Current level index of a signature, 0 for unknown ids. */
    public static int level(ServerLevel level, UUID team, String id) {
        return SignatureRegistry.INSTANCE.get(id)
                .map(def -> def.levelIndex(SignatureData.get(level).get(team, def)))
                .orElse(0);
    }

    /**
     * Resolves a {@code sig:<id>:<level>} flag for a team. Resolves false for any other
     * prefix, a malformed flag, an unknown id, or a missing server.
     */
    public static boolean reached(UUID team, String flag) {
        if (!flag.startsWith("sig:")) {
            return false;
        }
        // Needs exactly three parts. "sig:a:b:c" and "sig:x:" fail, since split drops trailing
        // empty strings, so ids containing ':' never resolve.
        String[] parts = flag.split(":");
        if (parts.length != 3) {
            return false;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return false;
        }
        Optional<SignatureDefinition> def = SignatureRegistry.INSTANCE.get(parts[1]);
        if (def.isEmpty()) {
            return false;
        }
        try {
            int wanted = Integer.parseInt(parts[2]);
            // A wanted index of 0 or below is always reached for a known id.
            return def.get().levelIndex(SignatureData.get(server.overworld()).get(team, def.get())) >= wanted;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The {@code sig:<id>:<level>} flags a team currently holds for its discipline: every
     * level flag at or below the team's current level for each of the discipline's signatures.
     * Empty for a null discipline, a missing server, or a discipline with no signatures.
     */
    public static Set<String> flagsOf(UUID team, String discipline) {
        Set<String> out = new HashSet<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || discipline == null) {
            return out;
        }
        SignatureData data = SignatureData.get(server.overworld());
        for (SignatureDefinition def : SignatureRegistry.INSTANCE.forDiscipline(discipline)) {
            int at = def.levelIndex(data.get(team, def));
            // Index 0 is always included, so every signature of the discipline contributes at
            // least one flag.
            for (int i = 0; i <= at; i++) {
                out.add(def.flag(i));
            }
        }
        return out;
    }

    static void takeDirtyAdd(UUID team) {
        DIRTY.add(team);
    }

    static Set<UUID> takeDirty() {
        // The set is copied before clearing, so the caller iterates a snapshot while new marks
        // accumulate.
        Set<UUID> copy = new HashSet<>(DIRTY);
        DIRTY.clear();
        return copy;
    }
}
