/*
 * Drives the signature meters from the server tick. Every 20 game ticks it walks each team that
 * has a discipline, applies ambient gain minus decay for the ticks since that team's last advance,
 * and runs any registered mechanics. It then sends fresh packets to the online members of teams
 * marked dirty. Login sends the joining player a full snapshot through the same sendTo path.
 */
package net.miterix.conflux.common.signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.WorldResearchData;

/**
 * Ambient ticking of signatures on the overworld server tick: gain and decay at the per
 * minute rates, and the mechanic hooks. Runs once per second, with the elapsed time per team
 * persisted.
 * <p>
 * Changed values are synced to the team's online members.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class SignatureEvents {

    private static final long SECOND = 20;
    /**
     * Divisor that turns elapsed ticks into minutes for advance; for example 20 ticks is 20 / 1200
     * = 1/60 of a minute.
     */
    private static final double TICKS_PER_MINUTE = 20.0 * 60;

    /** Cap on one catch up interval: one day of ticks. */
    private static final long MAX_CATCH_UP_TICKS = 20L * 60 * 60 * 24;

    private SignatureEvents() {}

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.overworld();
        // Only game times divisible by 20 go on; on every other tick nothing is read or written.
        if (overworld.getGameTime() % SECOND != 0) {
            return;
        }

        WorldResearchData research = WorldResearchData.get(overworld);
        SignatureData data = SignatureData.get(overworld);
        long now = overworld.getGameTime();

        for (Map.Entry<UUID, String> entry : research.disciplines().entrySet()) {
            UUID team = entry.getKey();
            // A team seen for the first time records now and gets 0 elapsed, a clock that went
            // backwards floors at 0, and a long gap is cut to one day. Example: last 1000, now
            // 1020 gives 20 ticks.
            long since = Math.min(MAX_CATCH_UP_TICKS, Math.max(0, now - data.lastAdvanced(team, now)));
            // Recorded before the definition loop, so the next interval starts here even when no
            // value changes.
            data.setLastAdvanced(team, now);

            for (SignatureDefinition def : SignatureRegistry.INSTANCE.forDiscipline(entry.getValue())) {
                // Definitions with no ambient rate are skipped, so they never create a stored
                // entry for the team here.
                if (since > 0 && (def.gainPerMinute() != 0 || def.decayPerMinute() != 0)) {
                    double before = data.get(team, def);
                    // Example: gain 6, decay 0 and 20 ticks add 6 × 1/60 = 0.1. set reports a
                    // change only when the clamped value moved, so a meter pinned at 0 or max does
                    // not mark the team dirty.
                    if (data.set(team, def, def.advance(before, since / TICKS_PER_MINUTE))) {
                        Signatures.takeDirtyAdd(team);
                    }
                }

                // Mechanics run every second for each of the discipline's definitions, whether or
                // not the value moved.
                for (SignatureMechanic mechanic : SignatureMechanics.of(def.id())) {
                    mechanic.onSecond(overworld, team, def);
                }
            }
        }

        // takeDirty empties the shared set, so changes made through Signatures.set or add since
        // the last pass are synced here along with this tick's.
        for (UUID team : Signatures.takeDirty()) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Each dirty team costs one pass over every online player, matched by team id.
                if (ResearchTeamHelper.getTeamId(player).equals(team)) {
                    sendTo(player);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendTo(player);
        }
    }

    /** Syncs a player's team signatures and values, an empty list when the team has no discipline. */
    public static void sendTo(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        // A null discipline still sends a packet, with an empty list, which empties the client
        // cache.
        String discipline = WorldResearchData.get(level).getDiscipline(team);
        List<S2CSignaturePacket.Entry> entries = new ArrayList<>();
        if (discipline != null) {
            SignatureData data = SignatureData.get(level);
            for (SignatureDefinition def : SignatureRegistry.INSTANCE.forDiscipline(discipline)) {
                entries.add(new S2CSignaturePacket.Entry(def, data.get(team, def)));
            }
        }
        PacketDistributor.sendToPlayer(player, new S2CSignaturePacket(entries));
    }
}
