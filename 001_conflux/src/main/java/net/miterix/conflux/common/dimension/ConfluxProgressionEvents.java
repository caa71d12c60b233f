/*
 * Hooks research into the player lifecycle. On login the client gets the definitions, then the
 * team state. onResearchUnlock is called after an unlock succeeds: it gives rewards, records the
 * node on the player, plays a sound, fires the team research hook and resyncs every other online
 * teammate.
 */
package net.miterix.conflux.common.dimension;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.api.ConfluxSounds;
import net.miterix.conflux.common.research.ConfluxRewards;
import net.miterix.conflux.common.research.PlayerResearchCapability;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.network.ConfluxNetwork;

/**
 * Research progression on the game bus: a joining player gets the research definitions and their
 * team's state; a researched node pays its rewards and reaches the rest of the team.
 */
public final class ConfluxProgressionEvents {

    private ConfluxProgressionEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The event carries a Player, and packets can only go to a ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Definitions first, so the state that follows refers to trees the client knows.
        ConfluxNetwork.sendDefinitions(player);
        ConfluxNetwork.syncResearchToPlayer(player);
    }

    /** After a successful unlock (the researcher is synced by the caller). */
    public static void onResearchUnlock(ServerPlayer player, ResearchNode node, UUID teamId) {
        ConfluxRewards.give(player, node);
        PlayerResearchCapability.get(player).add(node.id);
        // A null player in playSound means everyone nearby hears it, the researcher included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ConfluxSounds.RESEARCH_UNLOCK.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        ConfluxHooks.fireTeam(player.server, teamId, ConfluxHooks.CONFLUX_RESEARCH, ConfluxHooks.data("node", node.id.toString()));
        // Team research is shared, so every other online member sees it at once.
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            // teamId must be non-null here, since it is the receiver of equals.
            if (other != player && teamId.equals(ResearchTeamHelper.getTeamId(other))) ConfluxNetwork.syncResearchToPlayer(other);
        }
    }
}
