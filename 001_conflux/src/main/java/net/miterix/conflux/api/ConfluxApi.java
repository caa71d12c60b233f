package net.miterix.conflux.api;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.api.event.ConfluxEvents;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.network.ConfluxNetwork;

import org.jetbrains.annotations.Nullable;

/**
 * Public gateway to the conflux layer for add-on mods.
 *
 * <p>Exposes research and flag queries for the player's team, client-side
 * reads of the synced research cache, and hooks to grant a flag or unlock a
 * research node. It does not hand out the {@link WorldResearchData} instance.
 */
public final class ConfluxApi {

    /**
     * Installed from outside. It is volatile so a write on one thread is visible to readers on
     * other threads.
     */
    public static volatile BiConsumer<ServerPlayer, String> archiveUnlocker;

    private ConfluxApi() {}

    // ---- flags ----

    /** True if the player's discipline team holds a conflux flag. */
    public static boolean hasFlag(ServerPlayer player, String flag) {
        // The team id is looked up on every call, because flags belong to the team, not to the
        // player.
        return data(player).hasFlag(ResearchTeamHelper.getTeamId(player), flag);
    }

    /** True if the player's discipline team has unlocked a research node. */
    public static boolean isUnlocked(ServerPlayer player, ResourceLocation nodeId) {
        return data(player).isUnlocked(ResearchTeamHelper.getTeamId(player), nodeId);
    }

    // ---- CLIENT-side state ----

    /** True if the local player holds a synced conflux flag. */
    public static boolean clientHasFlag(String flag) {
        return ClientResearchCache.flags.contains(flag);
    }

    /** True if the local player's team has unlocked a synced research node. */
    public static boolean clientIsUnlocked(ResourceLocation nodeId) {
        return ClientResearchCache.isUnlocked(nodeId);
    }

    /**
     * The local player's discipline from the synced cache, for presentation.
     */
    @Nullable
    public static String clientDiscipline() {
        // This can be null when the synced cache has no discipline.
        return ClientResearchCache.getDisciplineInfo().disciplineId();
    }

    // ---- disciplines ----

    /**
     * The player's team discipline, or {@code null} if none is set. Server-side.
     */
    @Nullable
    public static String discipline(ServerPlayer player) {
        return data(player).getDiscipline(ResearchTeamHelper.getTeamId(player));
    }

    // ---- grants ----

    /** Grant a conflux flag to the player's team, sync it and fire the flag trigger for the team. */
    public static void grantFlag(ServerPlayer player, String flag) {
        // Store first, then sync, so the client never sees a flag the server lacks. Only this
        // player is resynced here. The triggers then fire for every online team member.
        data(player).grantFlag(ResearchTeamHelper.getTeamId(player), flag);
        ConfluxNetwork.syncResearchToPlayer(player);
        ConfluxHooks.fireTeam(player.server, ResearchTeamHelper.getTeamId(player), ConfluxHooks.CONFLUX_FLAG, ConfluxHooks.data("flag", flag));
    }

    /**
     * Unlock a research node for the player's team and sync.
     * Goes through the {@link ConfluxEvents} pre/post research calls.
     */
    public static void grantUnlock(ServerPlayer player, ResourceLocation nodeId) {
        java.util.UUID team = ResearchTeamHelper.getTeamId(player);
        // The context from preResearch is handed unchanged to postResearch. Because the unlock
        // happens in between, post listeners see the node already unlocked.
        java.util.Map<String, Object> ctx = ConfluxEvents.preResearch(player.server, team, nodeId);
        data(player).grantUnlock(team, nodeId);
        ConfluxEvents.postResearch(player.server, team, nodeId, ctx);
        ConfluxNetwork.syncResearchToPlayer(player);
    }

    // ---- internals ----

    private static WorldResearchData data(ServerPlayer player) {
        return WorldResearchData.get(player.serverLevel());
    }
}
