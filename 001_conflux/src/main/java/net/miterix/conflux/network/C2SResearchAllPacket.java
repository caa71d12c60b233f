package net.miterix.conflux.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.dimension.ConfluxProgressionEvents;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;

/**
 * "Research all": unlock every currently-unlockable node in the tree on the open
 * terminal, in one go.
 *
 * <p>The same {@code tryUnlock} the per-node packet uses ({@link
 * C2SResearchUnlockPacket}) decides each node, so this inherits the identical
 * requirement rules.
 *
 * <p>One node's unlock can immediately make others eligible, so the handler loops
 * passes until a full pass unlocks nothing or {@code MAX_PASSES} is reached. Same
 * distance check as the per-node packet; this is a batch loop over that one, not a
 * parallel path.
 */
public record C2SResearchAllPacket(ResourceLocation treeId, BlockPos terminalPos) implements CustomPacketPayload {

    public static final Type<C2SResearchAllPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux","c2s_research_all"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SResearchAllPacket> STREAM_CODEC = StreamCodec.composite(ResourceLocation.STREAM_CODEC, C2SResearchAllPacket::treeId, BlockPos.STREAM_CODEC, C2SResearchAllPacket::terminalPos, C2SResearchAllPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Bounds the fixpoint loop. */
    private static final int MAX_PASSES = 64;

    //                SERVER HANDLER

    public static void handle(C2SResearchAllPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A pattern match fails on null, so a missing player or a non-server level ends the
            // handler here.
            if (!(ctx.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;
            // Squared distance from the block centre (+0.5 on each axis): more than 64 means more
            // than 8 blocks away, so the request is dropped.
            if (player.distanceToSqr(pkt.terminalPos.getX() + 0.5, pkt.terminalPos.getY() + 0.5, pkt.terminalPos.getZ() + 0.5) > 64) return;

            if (!(level.getBlockEntity(pkt.terminalPos) instanceof ResearchTerminalBlockEntity terminal)) return;

            ResearchTree tree = ResearchTreeRegistry.INSTANCE.getTree(pkt.treeId).orElse(null);
            if (tree == null) return;

            UUID teamId = ResearchTeamHelper.getTeamId(player);
            WorldResearchData data = WorldResearchData.get(level);
            int unlocked = 0;

            // Repeat until a pass unlocks nothing, because one unlock can make other nodes
            // eligible. MAX_PASSES caps the work per request even if the tree keeps yielding new
            // unlocks.
            for (int pass = 0; pass < MAX_PASSES; pass++) {
                boolean progress = false;
                for (ResearchNode node : tree.getNodes()) {
                    // Commitment nodes are never picked up by "research all".
                    if (node.isCommitmentNode) continue;
                    // The team's unlocked set is read again for each node because tryUnlock
                    // changes it. Nodes made eligible earlier in the same pass can then unlock in
                    // that pass.
                    if (data.getUnlocked(teamId).contains(node.id)) continue;
                    // A hidden node is considered only once the current unlocks make it visible.
                    if (node.hidden && !node.isVisible(data.getUnlocked(teamId))) continue;
                    // The terminal and player are passed so each node goes through the same
                    // requirement check as a single unlock.
                    if (data.tryUnlock(teamId, node, terminal, ResearchTreeRegistry.INSTANCE, player)) {
                        progress = true;
                        unlocked++;
                        ConfluxProgressionEvents.onResearchUnlock(player, node, teamId);
                    }
                }
                // A pass with no unlocks is the fixpoint; further passes would find nothing new.
                if (!progress) break;
            }

            // Sync once after the whole batch rather than once per node. Nothing is sent when zero
            // nodes unlocked.
            if (unlocked > 0) {
                ConfluxNetwork.syncResearchToPlayer(player);
                player.sendSystemMessage(Component.literal("Researched " + unlocked + " node" + (unlocked == 1 ? "" : "s") + "."));
            } else {
                player.sendSystemMessage(Component.literal("Nothing in this tree can be researched right now."));
            }
        });
    }
}
