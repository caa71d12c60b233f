/*
 * Registers the mod's custom payloads with the NeoForge registrar, pairing each type id and stream
 * codec with its direction and handler. It also provides two server-side helpers that push
 * research data to a single player. sendDefinitions streams tree and gated-recipe JSON after a
 * reset marker. syncResearchToPlayer sends the team's current research state and is called by both
 * research unlock packets after a successful unlock. These payloads can only be sent once register
 * has run on the registrar.
 */
package net.miterix.conflux.network;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.miterix.conflux.common.dimension.network.C2SDimensionTeleportPacket;
import net.miterix.conflux.common.dimension.network.S2CDisciplineProgressionSyncPacket;
import net.miterix.conflux.common.panoptic.C2SPanopticAnswerPacket;
import net.miterix.conflux.common.panoptic.C2SPanopticDevDisciplinePacket;
import net.miterix.conflux.common.panoptic.C2SPanopticModePacket;
import net.miterix.conflux.common.panoptic.C2SPanopticRevealPacket;
import net.miterix.conflux.common.panoptic.S2CPanopticSolutionPacket;
import net.miterix.conflux.common.panoptic.S2CPanopticStatePacket;
import net.miterix.conflux.common.research.DisciplineInfo;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.common.signature.S2CSignaturePacket;
import net.miterix.conflux.common.signature.SignatureEvents;
import net.miterix.conflux.common.terminal.ConfluxDataStore;

/**
 * Central packet registration.
 */
public final class ConfluxNetwork {

    /**
     * playToServer handlers run for payloads arriving from a client and playToClient handlers for
     * payloads arriving from the server; each lambda forwards to the payload's own handle method.
     */
    public static void register(PayloadRegistrar registrar) {
        // Cinematics
        registrar.playToServer(C2SCinemaScreenConfigPacket.TYPE, C2SCinemaScreenConfigPacket.STREAM_CODEC, (p, ctx) -> C2SCinemaScreenConfigPacket.handle(p, ctx));
        registrar.playToServer(C2SCinemaActionPacket.TYPE, C2SCinemaActionPacket.STREAM_CODEC, (p, ctx) -> C2SCinemaActionPacket.handle(p, ctx));
        registrar.playToServer(C2SCinemaGivePacket.TYPE, C2SCinemaGivePacket.STREAM_CODEC, (p, ctx) -> C2SCinemaGivePacket.handle(p, ctx));
        registrar.playToClient(S2CPlayCutscenePacket.TYPE, S2CPlayCutscenePacket.STREAM_CODEC, (p, ctx) -> S2CPlayCutscenePacket.handle(p, ctx));

        // S2CCutsceneSyncPacket carries one stored cutscene per packet, or a reset marker, and its
        // handler does nothing outside a client distribution.
        registrar.playToClient(S2CCutsceneSyncPacket.TYPE, S2CCutsceneSyncPacket.STREAM_CODEC, (p, ctx) -> S2CCutsceneSyncPacket.handle(p, ctx));
        registrar.playToServer(C2SCutsceneFinishedPacket.TYPE, C2SCutsceneFinishedPacket.STREAM_CODEC, (p, ctx) -> C2SCutsceneFinishedPacket.handle(p, ctx));
        registrar.playToServer(C2SCutsceneActionPacket.TYPE, C2SCutsceneActionPacket.STREAM_CODEC, (p, ctx) -> C2SCutsceneActionPacket.handle(p, ctx));
        registrar.playToServer(C2SCutsceneRequestPacket.TYPE, C2SCutsceneRequestPacket.STREAM_CODEC, (p, ctx) -> C2SCutsceneRequestPacket.handle(p, ctx));

        registrar.playToClient(S2CPhysicsImpulsePacket.TYPE,S2CPhysicsImpulsePacket.STREAM_CODEC, (p, ctx) -> S2CPhysicsImpulsePacket.handle(p,ctx) );
        registrar.playToClient(S2CFamiliarityPacket.TYPE, S2CFamiliarityPacket.STREAM_CODEC,
                (p, ctx) -> S2CFamiliarityPacket.handle(p, ctx));
        // Research tree
        registrar.playToServer(C2SResearchUnlockPacket.TYPE, C2SResearchUnlockPacket.STREAM_CODEC, (p, ctx) -> C2SResearchUnlockPacket.handle(p, ctx));
        registrar.playToServer(C2SAbandonDisciplinePacket.TYPE, C2SAbandonDisciplinePacket.STREAM_CODEC, (p, ctx) -> C2SAbandonDisciplinePacket.handle(p, ctx));
        // The single-node and research-all requests both decide each node through
        // WorldResearchData.tryUnlock and then call syncResearchToPlayer below; research-all only
        // syncs when at least one node was unlocked.
        registrar.playToServer(C2SResearchAllPacket.TYPE, C2SResearchAllPacket.STREAM_CODEC, (p, ctx) -> C2SResearchAllPacket.handle(p, ctx));
        registrar.playToServer(C2SEditResearchTreePacket.TYPE, C2SEditResearchTreePacket.STREAM_CODEC, (p, ctx) -> C2SEditResearchTreePacket.handle(p, ctx));
        registrar.playToServer(C2SChooseDisciplinePacket.TYPE, C2SChooseDisciplinePacket.STREAM_CODEC, (p, ctx) -> C2SChooseDisciplinePacket.handle(p, ctx));
        // S2CResearchSyncPacket carries the per-team state built in syncResearchToPlayer, while
        // S2CResearchDataPacket carries both the definition JSON and the reset marker from
        // sendDefinitions.
        registrar.playToClient(S2CResearchSyncPacket.TYPE, S2CResearchSyncPacket.STREAM_CODEC, (p, ctx) -> S2CResearchSyncPacket.handle(p, ctx));
        registrar.playToClient(S2CResearchDataPacket.TYPE, S2CResearchDataPacket.STREAM_CODEC,
                (p, ctx) -> S2CResearchDataPacket.handle(p, ctx));
        // Signature mode
         registrar.playToClient(S2CSignaturePacket.TYPE,S2CSignaturePacket.STREAM_CODEC,(p,ctx)->S2CSignaturePacket.handle(p,ctx));
        // Dimension travel
        registrar.playToServer(C2SDimensionTeleportPacket.TYPE, C2SDimensionTeleportPacket.STREAM_CODEC, (msg, ctx) -> msg.handle(ctx));

        // Discipline progression sync
        registrar.playToClient(S2CDisciplineProgressionSyncPacket.TYPE, S2CDisciplineProgressionSyncPacket.STREAM_CODEC, (msg, ctx) -> msg.handle(ctx));
        //Panoptic puzzle
        registrar.playToClient(S2CPanopticStatePacket.TYPE,S2CPanopticStatePacket.STREAM_CODEC,(p,ctx)->S2CPanopticStatePacket.handle(p,ctx));
        registrar.playToClient(S2CPanopticSolutionPacket.TYPE, S2CPanopticSolutionPacket.STREAM_CODEC, (p, ctx) -> S2CPanopticSolutionPacket.handle(p, ctx));
        registrar.playToServer(C2SPanopticDevDisciplinePacket.TYPE, C2SPanopticDevDisciplinePacket.STREAM_CODEC, (p, ctx) -> C2SPanopticDevDisciplinePacket.handle(p, ctx));
        registrar.playToServer(C2SPanopticRevealPacket.TYPE, C2SPanopticRevealPacket.STREAM_CODEC, (p, ctx) -> C2SPanopticRevealPacket.handle(p, ctx));
        registrar.playToServer(C2SPanopticModePacket.TYPE, C2SPanopticModePacket.STREAM_CODEC,
                (p, ctx) -> C2SPanopticModePacket.handle(p, ctx));

        registrar.playToServer(C2SPanopticAnswerPacket.TYPE, C2SPanopticAnswerPacket.STREAM_CODEC,
                (p, ctx) -> C2SPanopticAnswerPacket.handle(p, ctx));


    }

    /** Send the full definition set (resets then streams each entry). */
    public static void sendDefinitions(ServerPlayer player) {
        // The reset marker is sent before any entry, so the client sees the reset ahead of the new
        // definition set.
        PacketDistributor.sendToPlayer(player, S2CResearchDataPacket.reset());
        // Kind 1 = research tree, kind 2 = gated recipe
        ResearchTreeRegistry.INSTANCE.rawJson().forEach((id, json) -> PacketDistributor.sendToPlayer(player, new S2CResearchDataPacket((byte) 1, id, json)));
        // Each registry entry becomes its own packet, so one packet per tree and one per gated
        // recipe follow the reset; with both registries empty, only the reset is sent.
        GatedRecipeRegistry.INSTANCE.rawJson().forEach((id, json) -> PacketDistributor.sendToPlayer(player, new S2CResearchDataPacket((byte) 2, id, json)));
    }

    /** Push a player's team research state to their client. */
    public static void syncResearchToPlayer(ServerPlayer player) {
        // A player who is not in a server level receives nothing, not even the signature state,
        // because this return comes before SignatureEvents.sendTo.
        if (!(player.level() instanceof ServerLevel level)) return;
        // State is looked up by team id, so the unlocks sent are the whole team's, but the packet
        // goes only to this player and not to the other members.
        UUID teamId = ResearchTeamHelper.getTeamId(player);
        WorldResearchData data = WorldResearchData.get(level);
        // The four discipline arguments of the sync packet (id, title, committed flag and switch
        // cost) are taken from this one DisciplineInfo.
        DisciplineInfo d =
                data.getDisciplineInfo(teamId, ResearchTreeRegistry.INSTANCE);
        // One packet bundles unlocks, lockouts, flags, discipline details and the team's
        // ConfluxDataStore snapshot, so the client receives them all from the same moment.
        PacketDistributor.sendToPlayer(player, new S2CResearchSyncPacket(
                data.getUnlocked(teamId), data.getLockedOut(teamId),
                data.getFlags(teamId),
                d.disciplineId(), d.disciplineTitle(), d.committed(), d.switchCost(), ConfluxDataStore.get(level).snapshot(teamId)));
        // Signature mode state is pushed alongside the research sync.
       SignatureEvents.sendTo(player);
    }
}
