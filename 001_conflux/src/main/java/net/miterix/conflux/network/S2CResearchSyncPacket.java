/*
 * Sends a team's full research state from server to client in one payload and feeds it to the
 * client cache. encode and decode walk the fields in lockstep: three string sets as a count plus
 * strings, then discipline id and title, the committed flag, and two type-to-amount maps as a
 * count plus ordinal/long pairs. Sets decode into insertion-ordered sets, so they keep the order
 * they were written in. Maps decode into an EnumMap, so they come back in enum order. On a client,
 * handle passes everything to ClientResearchCache.sync and packs id, title, committed flag and
 * switch cost into a DisciplineInfo.
 */
package net.miterix.conflux.network;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.common.research.DisciplineInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Server -> client: a team's whole research state, handed to {@link ClientResearchCache}.
 */
public record S2CResearchSyncPacket(Set<ResourceLocation> unlocked, Set<ResourceLocation> lockedOut, Set<String> flags,
                                    @Nullable String disciplineId, @Nullable String disciplineTitle, boolean committed,
                                    Map<ConfluxDataType, Long> switchCost, Map<ConfluxDataType, Long> stored)
        implements CustomPacketPayload {

    public static final Type<S2CResearchSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2c_research_sync"));

    /** Write order is the wire format; decode reads in the same order. */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CResearchSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void encode(FriendlyByteBuf buf) {
        writeStrings(buf, unlocked);
        writeStrings(buf, lockedOut);
        writeStrings(buf, flags);
        // A null id or title travels as "" and comes back as null.
        buf.writeUtf(disciplineId == null ? "" : disciplineId);
        buf.writeUtf(disciplineTitle == null ? "" : disciplineTitle);
        buf.writeBoolean(committed);
        writeAmounts(buf, switchCost);
        writeAmounts(buf, stored);
    }

    private static S2CResearchSyncPacket decode(FriendlyByteBuf buf) {
        Set<ResourceLocation> unlocked = new LinkedHashSet<>(), lockedOut = new LinkedHashSet<>();
        // Locations travel as their toString form, namespace:path, which ResourceLocation.parse
        // turns back into the same location.
        readStrings(buf).forEach(s -> unlocked.add(ResourceLocation.parse(s)));
        readStrings(buf).forEach(s -> lockedOut.add(ResourceLocation.parse(s)));
        Set<String> flags = readStrings(buf);
        // An empty id or title on the wire always decodes as null, so a genuinely empty string
        // also arrives as null.
        String id = buf.readUtf(), title = buf.readUtf();
        boolean committed = buf.readBoolean();
        // Java evaluates arguments left to right, so the first readAmounts reads switchCost and
        // the second reads stored, matching the write order in encode.
        return new S2CResearchSyncPacket(unlocked, lockedOut, flags, id.isEmpty() ? null : id,
                title.isEmpty() ? null : title, committed, readAmounts(buf), readAmounts(buf));
    }

    private static void writeStrings(FriendlyByteBuf buf, Set<?> values) {
        // The count goes first so readStrings knows how many strings follow; an empty set writes
        // only 0.
        buf.writeVarInt(values.size());
        for (Object v : values) buf.writeUtf(v.toString());
    }

    private static Set<String> readStrings(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return out;
    }

    private static void writeAmounts(FriendlyByteBuf buf, Map<ConfluxDataType, Long> amounts) {
        buf.writeVarInt(amounts.size());
        amounts.forEach((type, amount) -> {
            // Types travel by ordinal, so both sides need the same ConfluxDataType constants in
            // the same order; the second constant is written as 1 and decoded as values()[1].
            buf.writeVarInt(type.ordinal());
            buf.writeLong(amount);
        });
    }

    private static Map<ConfluxDataType, Long> readAmounts(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // The EnumMap keeps keys in declaration order whatever order they arrived in, and a
        // repeated ordinal keeps the last amount read.
        Map<ConfluxDataType, Long> out = new EnumMap<>(ConfluxDataType.class);
        for (int i = 0; i < n; i++) out.put(ConfluxDataType.values()[buf.readVarInt()], buf.readLong());
        return out;
    }

    public static void handle(S2CResearchSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Client-only handling; skipped anywhere that is not a client.
            if (FMLEnvironment.dist.isClient()) {
                // switchCost travels inside the DisciplineInfo, while stored goes to the cache as
                // a separate argument.
                ClientResearchCache.sync(msg.unlocked, msg.lockedOut, msg.flags,
                        new DisciplineInfo(msg.disciplineId, msg.disciplineTitle, msg.committed, msg.switchCost), msg.stored);
            }
        });
    }
}
