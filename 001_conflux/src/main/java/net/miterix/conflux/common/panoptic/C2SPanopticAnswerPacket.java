/*
 * Carries a player's answer to the Panoptic Engine from client to server, as the controller's
 * block position plus an int array. The codec writes the position and then a var-int array, and
 * decode reads them back in that same order. On the server, handle runs on the main thread and
 * passes the answer through a chain of gates: a server player, reach, a formed engine, the hook's
 * permission, and payment. Only then does PanopticService score it. Each failing gate returns
 * early, and the hook and payment gates also reply with a message in a state packet.
 */
package net.miterix.conflux.common.panoptic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.api.ConfluxHooks;

/**
 * The scholar comes to the Engine with an answer on their tongue.
 */
public record C2SPanopticAnswerPacket(BlockPos controller, int[] values)
        implements CustomPacketPayload {

    /**
     * Channel id under the phoenixconflux namespace; client and server must register the same id
     * for the payload to be routed to this handler.
     */
    public static final Type<C2SPanopticAnswerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux",
                    "c2s_panoptic_answer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPanopticAnswerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(C2SPanopticAnswerPacket m,
                               FriendlyByteBuf buf) {
        buf.writeBlockPos(m.controller);
        buf.writeVarIntArray(m.values);
    }

    private static C2SPanopticAnswerPacket decode(FriendlyByteBuf buf) {
        // The 64 cap bounds how many values a client can make the server allocate; a longer array
        // fails decoding instead of being truncated.
        return new C2SPanopticAnswerPacket(buf.readBlockPos(),
                buf.readVarIntArray(64));
    }

    public static void handle(C2SPanopticAnswerPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Reach is measured to the block centre, and the squared distance is compared to 64² =
            // 4096. A player 70 blocks away on one axis gives 4900 and is ignored without a reply.
            if (player.distanceToSqr(msg.controller.getX() + 0.5,
                    msg.controller.getY() + 0.5,
                    msg.controller.getZ() + 0.5) > 64 * 64) {
                return;
            }
            var engine = PanopticEngineMachine.at(player.serverLevel(), msg.controller);
            if (engine == null || !engine.isFormed()) {
                return;
            }
            // The hook veto comes before payment, so a denied player is told why and pays nothing.
            if (!ConfluxHooks.panopticAllows(engine)) {
                S2CPanopticStatePacket.send(player, S2CPanopticStatePacket.withMessage(
                        player, msg.controller,
                        ConfluxHooks.panopticDenial(engine)));
                return;
            }
            // The offering is paid first; if anything is lacking the
            // answer is never read.
            String lacking = engine.pay(
                    PanopticService.offering(player, msg.values));
            // A non-null result names what is missing and is shown to the player as-is; null means
            // the offering was taken.
            if (lacking != null) {
                S2CPanopticStatePacket.send(player, S2CPanopticStatePacket.withMessage(
                        player, msg.controller, lacking));
                return;
            }
            PanopticService.Outcome outcome =
                    PanopticService.answer(player, msg.values);
            // The outcome is sent only to the answering player.
            S2CPanopticStatePacket.send(player,
                    S2CPanopticStatePacket.of(player, msg.controller, false, outcome));
        });
    }
}
