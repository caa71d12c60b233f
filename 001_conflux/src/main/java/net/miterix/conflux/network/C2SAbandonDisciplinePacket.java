/*
 * Handles, on the server thread, a client's request to leave its team's research discipline at a
 * terminal. It first checks that the player is near a loaded terminal and that the team has a
 * discipline. It then takes the switch cost from ConfluxDataStore as one all-or-nothing payment
 * and calls WorldResearchData.abandon. Finally it tells the player, syncs their research and fires
 * the team-changed event. A failed payment changes nothing and only sends a message.
 */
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
import net.miterix.conflux.api.event.ConfluxEvents;
import net.miterix.conflux.common.research.DisciplineInfo;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.common.terminal.ConfluxDataStore;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;

/**
 * Client → Server: the team leaves its discipline at a terminal. It pays the switch cost from its
 * data store (ten times once committed, free with nothing researched) and loses that research.
 */
public record C2SAbandonDisciplinePacket(BlockPos terminalPos) implements CustomPacketPayload {

    public static final Type<C2SAbandonDisciplinePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_abandon_discipline"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SAbandonDisciplinePacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, C2SAbandonDisciplinePacket::terminalPos, C2SAbandonDisciplinePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SAbandonDisciplinePacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the body on the server thread, where the level and saved data may be
        // touched.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;
            // Same terminal and 8-block range checks as the unlock packets.
            if (player.distanceToSqr(pkt.terminalPos.getX() + 0.5, pkt.terminalPos.getY() + 0.5, pkt.terminalPos.getZ() + 0.5) > 64) return;
            // Checked first, so the lookup below only reads a loaded chunk.
            if (!level.isLoaded(pkt.terminalPos)) return;
            if (!(level.getBlockEntity(pkt.terminalPos) instanceof ResearchTerminalBlockEntity)) return;

            UUID team = ResearchTeamHelper.getTeamId(player);
            WorldResearchData data = WorldResearchData.get(level);
            DisciplineInfo info = data.getDisciplineInfo(team, ResearchTreeRegistry.INSTANCE);
            // A team with no discipline gets no message, since there is nothing to leave.
            if (!info.hasDiscipline()) return;
            // The cost is paid before abandon, so a short store keeps the discipline and its
            // research intact.
            if (!ConfluxDataStore.get(level).take(team, info.switchCost())) {
                player.displayClientMessage(Component.literal(
                        "§6[Conflux] §cNot enough research data stored to leave " + info.disciplineTitle() + "."), false);
                return;
            }
            // info was read before this call, so the title in the messages is the discipline just
            // left.
            data.abandon(team, ResearchTreeRegistry.INSTANCE);
            player.displayClientMessage(Component.literal(
                    "§6[Conflux] §7You left §r" + info.disciplineTitle() + "§7. Its research is lost; choose a path again."), false);
            ConfluxNetwork.syncResearchToPlayer(player);
            ConfluxEvents.teamChanged(player.server, team);
        });
    }
}
