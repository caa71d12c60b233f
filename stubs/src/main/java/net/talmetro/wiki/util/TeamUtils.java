// Stand-in for the wiki mod's TeamUtils: which team a player is in.
package net.talmetro.wiki.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public final class TeamUtils {

    private TeamUtils() {}

    private static final Map<UUID, UUID> TEAMS = new ConcurrentHashMap<>();

    public static void join(UUID playerId, UUID teamId) {
        TEAMS.put(playerId, teamId);
    }

    public static void leave(UUID playerId) {
        TEAMS.remove(playerId);
    }

    /** The player's team id, or the player's own id when in no team. */
    @Nullable
    public static UUID getTeamIdOrPlayerFallback(@Nullable UUID playerId) {
        return playerId == null ? null : TEAMS.getOrDefault(playerId, playerId);
    }
}
