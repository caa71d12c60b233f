/*
 * Maps a server player to the UUID that keys all team research progress.
 */
package net.miterix.conflux.common.research;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import net.talmetro.wiki.util.TeamUtils;

/**
 * The research team of a player: their wiki team, or the player alone. Machines resolve owners
 * through the same {@link TeamUtils} call, so both paths agree on the key.
 */
public final class ResearchTeamHelper {

    private ResearchTeamHelper() {}

    public static UUID getTeamId(ServerPlayer player) {
        UUID team = TeamUtils.getTeamIdOrPlayerFallback(player.getUUID());
        // A null result from TeamUtils falls back to the player's own UUID, so the key is never
        // null.
        return team != null ? team : player.getUUID();
    }
}
