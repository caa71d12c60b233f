/*
 * Lets an operator request the Panoptic solution for themselves from a formed engine. Handle runs
 * on the server thread and checks in order: non-operators get a refusal chat message, the
 * controller must hold a formed engine, and PanopticService must produce a solution for that
 * player. The solution's values and lines are then sent in a solution packet to that player only.
 */
package net.miterix.conflux.common.panoptic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The dev's narrow exception to the Engine's oath: every answer
 * whispered to them, alone. Only players with permission level 2
 * receive it.
 */
public record C2SPanopticRevealPacket(BlockPos controller)
        implements CustomPacketPayload {

    public static final Type<C2SPanopticRevealPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux",
                    "c2s_panoptic_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPanopticRevealPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBlockPos(msg.controller),
                    buf -> new C2SPanopticRevealPacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SPanopticRevealPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // The permission check comes before the engine lookup, so a refused player gets the
            // message even if the position holds no engine.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component
                        .literal("The Engine does not show its answers to you."));
                return;
            }
            var engine = PanopticEngineMachine.at(player.serverLevel(), msg.controller);
            if (engine == null || !engine.isFormed()) {
                return;
            }
            // The solution is looked up for the player, not the engine position; the controller
            // only gates the request and is echoed back in the reply.
            PanopticService.Solution solution = PanopticService.solution(player);
            // No solution means nothing is sent, and the player gets no message.
            if (solution == null) {
                return;
            }
            PacketDistributor.sendToPlayer(player,
                    new S2CPanopticSolutionPacket(msg.controller,
                            solution.values(), solution.lines()));
        });
    }
}
