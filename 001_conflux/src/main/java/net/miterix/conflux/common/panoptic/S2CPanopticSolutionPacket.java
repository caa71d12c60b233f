/*
 * Carries a controller position, the solution's display indices and their readable step lines from
 * server to client. The codec writes these in a fixed order, and decode must read them back in
 * that same order. On arrival, handle queues the message for the client Panoptic handler instead
 * of acting on the network thread.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.PanopticClientHandler;

// Server -> client: the puzzle solution plus plain-words step lines, handed to
// the client-side Panoptic handler.
public record S2CPanopticSolutionPacket(BlockPos controller, int[] values, List<String> lines)
        implements CustomPacketPayload {

    public static final Type<S2CPanopticSolutionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2c_panoptic_solution"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPanopticSolutionPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(S2CPanopticSolutionPacket m, FriendlyByteBuf buf) {
        buf.writeBlockPos(m.controller);
        buf.writeVarIntArray(m.values);
        buf.writeVarInt(m.lines.size());
        // Each line is written with a 512-character cap, the same limit decode reads with, so both
        // sides agree on the string bound.
        for (String s : m.lines) buf.writeUtf(s, 512);
    }

    private static S2CPanopticSolutionPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // The reader accepts at most 64 values. A longer array written by encode fails to decode
        // on the client.
        int[] values = buf.readVarIntArray(64);
        int n = buf.readVarInt();
        List<String> lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) lines.add(buf.readUtf(512));
        return new S2CPanopticSolutionPacket(pos, values, lines);
    }

    public static void handle(S2CPanopticSolutionPacket msg, IPayloadContext ctx) {
        // enqueueWork defers the handler to the main client thread, where game state may be
        // touched.
        ctx.enqueueWork(() -> PanopticClientHandler.solution(msg));
    }
}
