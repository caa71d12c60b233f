/*
 * Lets an operator cycle the discipline their research team is treated as at a formed Panoptic
 * Engine. The payload is only the controller position. Handle reads the team's stored dev
 * discipline from the level's PanopticData, advances it one step through a fixed order, and stores
 * it. It then reports the new setting back to the sender in a state packet.
 */
package net.miterix.conflux.common.panoptic;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.research.ResearchTeamHelper;

/**
 * The dev's privilege on this Engine: cycle which discipline the team
 * plays as. Only operators may use it.
 */
public record C2SPanopticDevDisciplinePacket(BlockPos controller)
        implements CustomPacketPayload {

    public static final Type<C2SPanopticDevDisciplinePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux",
                    "c2s_panoptic_dev_discipline"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPanopticDevDisciplinePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBlockPos(msg.controller),
                    buf -> new C2SPanopticDevDisciplinePacket(buf.readBlockPos())
            );

    /** Cycle order: null = the scholar's true discipline. */
    private static final List<String> ORDER = Arrays.asList(
            null, "phoenix", "sculk", "void", "sealed_a", "sealed_b");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SPanopticDevDisciplinePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Permission level 2 is the operator level; anyone below it is dropped without a
            // message.
            if (!player.hasPermissions(2)) {
                return;
            }
            var engine = PanopticEngineMachine.at(player.serverLevel(), msg.controller);
            if (engine == null || !engine.isFormed()) {
                return;
            }
            // The setting is read and written under the team's id, not the player's.
            UUID teamId = ResearchTeamHelper.getTeamId(player);
            PanopticData data = PanopticData.get(player.serverLevel());
            String current = data.team(teamId).devDiscipline;
            // indexOf finds null at index 0, so an unset discipline moves to phoenix. The modulo
            // wraps sealed_b (index 5) back to index 0, the real discipline. A stored value that
            // is not in ORDER gives -1 + 1 = 0, which also resets it.
            int next = (ORDER.indexOf(current) + 1) % ORDER.size();
            data.setDevDiscipline(teamId, ORDER.get(next));
            // Underscores become spaces for display, so sealed_a is reported as "Playing as sealed
            // a (dev)."
            S2CPanopticStatePacket.send(player, S2CPanopticStatePacket.withMessage(
                    player, msg.controller,
                    ORDER.get(next) == null
                            ? "Playing as your real discipline."
                            : "Playing as " + ORDER.get(next)
                              .replace('_', ' ') + " (dev)."));
        });
    }
}
