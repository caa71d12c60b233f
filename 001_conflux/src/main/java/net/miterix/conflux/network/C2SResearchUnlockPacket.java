/*
 * Handles a single-node unlock request that names the open research terminal. The handler runs on
 * the main thread and rejects the request if the player is more than 8 blocks from the terminal
 * block's centre (squared distance over 64) or if no research terminal block entity stands there.
 * It then resolves the node from the registry and leaves the decision to
 * WorldResearchData.tryUnlock. On success it pushes the team's state back through
 * ConfluxNetwork.syncResearchToPlayer, moves the player into a discipline dimension if the team's
 * discipline changed, and fires the progression event.
 */
package net.miterix.conflux.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.dimension.ConfluxDimensionFactory;
import net.miterix.conflux.common.dimension.ConfluxProgressionEvents;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;

/**
 * Client → Server: the player asks to unlock a node, with the open terminal.
 * The server re-checks against {@link WorldResearchData} + the live tree before
 * committing.
 */
public record C2SResearchUnlockPacket(ResourceLocation nodeId, BlockPos terminalPos) implements CustomPacketPayload {

    public static final Type<C2SResearchUnlockPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux","c2_s_research_unlock_packet"));

    /**
     * Wire format is the node's resource location followed by the terminal position, decoded in
     * that order into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SResearchUnlockPacket> STREAM_CODEC = StreamCodec.composite(ResourceLocation.STREAM_CODEC, C2SResearchUnlockPacket::nodeId, BlockPos.STREAM_CODEC, C2SResearchUnlockPacket::terminalPos, C2SResearchUnlockPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SResearchUnlockPacket pkt, IPayloadContext ctx) {
        // enqueueWork defers the body to the main game thread, because it reads block entities and
        // world research data.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;
            if (!(player.level() instanceof ServerLevel level)) return;
            // Range check.
            if (player.distanceToSqr(pkt.terminalPos.getX() + 0.5, pkt.terminalPos.getY() + 0.5, pkt.terminalPos.getZ() + 0.5) > 64) return;

            if (!(level.getBlockEntity(pkt.terminalPos) instanceof ResearchTerminalBlockEntity terminal)) return;

            // Resolve the node.
            ResearchNode node = ResearchTreeRegistry.INSTANCE.getNode(pkt.nodeId).orElse(null);
            if (node == null) return;

            UUID teamId = ResearchTeamHelper.getTeamId(player);
            WorldResearchData data = WorldResearchData.get(level);
            // The discipline is read before the unlock so that a change made as a side effect of
            // tryUnlock can be detected afterwards; for example, null before and a discipline id
            // after counts as a change.
            String disciplineBefore = data.getDiscipline(teamId);
            boolean success = data.tryUnlock(teamId, node, terminal, ResearchTreeRegistry.INSTANCE, player);
            if (success) {
                // The sync is sent before any dimension change, so the client holds the new unlock
                // state when the teleport happens.
                ConfluxNetwork.syncResearchToPlayer(player);
                String disciplineAfter = data.getDiscipline(teamId);
                // A null discipline after the unlock never triggers a teleport, and neither does
                // an unchanged one.
                if (disciplineAfter != null && !disciplineAfter.equals(disciplineBefore)) {
                    // Discipline changed: enter (or create) their pocket dimension
                    ConfluxDimensionFactory.enterDisciplineDimension(player, teamId, disciplineAfter);
                }
                // Progression events.
                ConfluxProgressionEvents.onResearchUnlock(player, node, teamId);
            }
        });
    }
}
