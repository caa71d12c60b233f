/*
 * Sends the full panoptic panel state from the server to one client: the controller position,
 * whether the panel is open, team progress, the current puzzle round, the last verdict, and the
 * cost hint and memories. `of` gathers these fields from PanopticData, PanopticService and the
 * player's research team. `withMessage` builds on `of` but forces the panel closed and carries a
 * message instead of a verdict. `encode` and `decode` walk the fields in one fixed order, so any
 * change to one must be mirrored in the other. On the client, `handle` hands the decoded packet to
 * PanopticClientHandler.
 */
package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.PanopticClientHandler;
import net.miterix.conflux.common.research.ResearchTeamHelper;

import org.jetbrains.annotations.Nullable;

/** The whole panel: where it stands, and the room it stands before. */
public record S2CPanopticStatePacket(
        BlockPos controller,
        boolean open,
        @Nullable String discipline,
        int stage,
        float growth,
        boolean complete,
        long treeSeed,
        String title,
        List<String> clues,
        List<String> choices,
        int slots,
        int maxValue,
        String message,
        float closeness,
        boolean solved,
        String costHint,
        int known,
        List<String> memories) implements CustomPacketPayload {

    /**
     * Payload identifier returned by `type()`; the sending and receiving sides must agree on this
     * namespace and path.
     */
    public static final Type<S2CPanopticStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "phoenixconflux", "s2c_panoptic_state"));

    /**
     * The cast works because RegistryFriendlyByteBuf extends FriendlyByteBuf, and encode/decode
     * use only plain buffer methods, never registry lookups.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPanopticStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf), buf -> decode((FriendlyByteBuf) buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Each round field falls back to "", an empty list or 0 when no round is active, and each
     * verdict field falls back to "", 0f or false when `outcome` is null. This leaves `discipline`
     * as the only field that can be null. The team comes from ResearchTeamHelper, so every member
     * of a team sees the same stage, seed and growth.
     */
    public static S2CPanopticStatePacket of(ServerPlayer player, BlockPos controller, boolean open,
                                            @Nullable PanopticService.Outcome outcome) {
        PanopticData data = PanopticData.get(player.serverLevel());
        UUID team = ResearchTeamHelper.getTeamId(player);
        PanopticData.Team t = data.team(team);
        String discipline = PanopticService.discipline(player.serverLevel(), team);
        PanopticPuzzle.Round round = PanopticService.round(player);
        return new S2CPanopticStatePacket(controller, open, discipline, t.stage, data.growth(team),
                t.complete, t.seed,
                round == null ? "" : round.title(),
                round == null ? List.of() : round.clues(),
                round == null ? List.of() : round.choices(),
                round == null ? 0 : round.slots(),
                round == null ? 0 : round.maxValue(),
                outcome == null ? "" : outcome.verdict().message(),
                outcome == null ? 0f : outcome.verdict().closeness(),
                outcome != null && outcome.solved(),
                PanopticService.costHint(player),
                PanopticService.knownCount(player),
                PanopticService.memories(player, 18));
    }

    /**
     * Calls `of` with the panel closed and no outcome, then rebuilds the record to put `message`
     * in place of the empty verdict text. Closeness 0 and solved false mean the client gets a
     * closed panel showing only the message plus team state.
     */
    public static S2CPanopticStatePacket withMessage(ServerPlayer player, BlockPos controller, String message) {
        S2CPanopticStatePacket base = of(player, controller, false, null);
        return new S2CPanopticStatePacket(controller, false, base.discipline, base.stage, base.growth,
                base.complete, base.treeSeed, base.title, base.clues, base.choices, base.slots, base.maxValue,
                message, 0f, false, base.costHint, base.known, base.memories);
    }

    public static void send(ServerPlayer player, S2CPanopticStatePacket packet) {
        PacketDistributor.sendToPlayer(player, packet);
    }

    private static void encode(S2CPanopticStatePacket m, FriendlyByteBuf buf) {
        buf.writeBlockPos(m.controller);
        buf.writeBoolean(m.open);
        // A null discipline goes out as the empty string, and `decode` turns "" back into null, so
        // an empty discipline name cannot be told apart from none.
        buf.writeUtf(m.discipline == null ? "" : m.discipline);
        buf.writeVarInt(m.stage);
        buf.writeFloat(m.growth);
        buf.writeBoolean(m.complete);
        buf.writeLong(m.treeSeed);
        buf.writeUtf(m.title);
        writeStrings(buf, m.clues);
        writeStrings(buf, m.choices);
        buf.writeVarInt(m.slots);
        buf.writeVarInt(m.maxValue);
        buf.writeUtf(m.message);
        buf.writeFloat(m.closeness);
        buf.writeBoolean(m.solved);
        // The 1024-character cap must equal the one passed to `readUtf` in `decode`, or the reader
        // will reject a string the writer accepted.
        buf.writeUtf(m.costHint, 1024);
        buf.writeVarInt(m.known);
        writeStrings(buf, m.memories);
    }

    private static S2CPanopticStatePacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        boolean open = buf.readBoolean();
        String discipline = buf.readUtf();
        int stage = buf.readVarInt();
        float growth = buf.readFloat();
        boolean complete = buf.readBoolean();
        long seed = buf.readLong();
        String title = buf.readUtf();
        List<String> clues = readStrings(buf);
        List<String> choices = readStrings(buf);
        int slots = buf.readVarInt();
        int max = buf.readVarInt();
        String message = buf.readUtf();
        float closeness = buf.readFloat();
        boolean solved = buf.readBoolean();
        String costHint = buf.readUtf(1024);
        int known = buf.readVarInt();
        List<String> memories = readStrings(buf);
        // Maps the empty discipline back to null, undoing the substitution made in `encode`.
        return new S2CPanopticStatePacket(pos, open, discipline.isEmpty() ? null : discipline, stage, growth,
                complete, seed, title, clues, choices, slots, max, message, closeness, solved, costHint,
                known, memories);
    }

    /**
     * Writes the list as a VarInt count followed by each string, each capped at 1024 characters;
     * `readStrings` reads back the same layout.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String s : list) buf.writeUtf(s, 1024);
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // Sizes the list from the count read off the wire, then reads exactly that many strings.
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf(1024));
        return out;
    }

    /**
     * `enqueueWork` runs the client handler on the main thread instead of the network thread, so
     * the handler can touch client state directly.
     */
    public static void handle(S2CPanopticStatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> PanopticClientHandler.accept(msg));
    }
}
