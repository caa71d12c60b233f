/*
 * Carries signature definitions, each paired with a team's current value, from server to client.
 * The codec writes each entry's definition fields, then its level list, then the value, and the
 * decoder reads them back in exactly that order. On receipt, handle queues the list onto the main
 * thread and, on the client, replaces the contents of ClientSignatureCache.
 */
package net.miterix.conflux.common.signature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the signatures available to a team along with the team's current values,
 * synced on login and whenever a value changes while online.
 */
public record S2CSignaturePacket(List<Entry> entries) implements CustomPacketPayload {

    /**
     * Payload id the channel is registered under; sender and receiver must use the same one.
     */
    public static final Type<S2CSignaturePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2c_signature"));

    /**
     * Writer and reader must stay field-for-field in the same order and types; a field added on
     * one side without a matching read at the same position makes every later field misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSignaturePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        // The count prefix sizes the reader's loop; an empty list writes only a 0.
                        buf.writeVarInt(msg.entries.size());
                        for (Entry e : msg.entries) {
                            SignatureDefinition d = e.definition();
                            buf.writeUtf(d.id());
                            buf.writeUtf(d.discipline());
                            buf.writeUtf(d.title());
                            // The 1024 limit here must equal the one passed to readUtf in the
                            // decoder, while the other strings use the default limit on both
                            // sides.
                            buf.writeUtf(d.description(), 1024);
                            buf.writeInt(d.color());
                            buf.writeUtf(d.icon());
                            buf.writeDouble(d.max());
                            buf.writeDouble(d.start());
                            buf.writeDouble(d.gainPerMinute());
                            buf.writeDouble(d.decayPerMinute());
                            // Levels are length-prefixed so each entry can carry its own number of
                            // thresholds.
                            buf.writeVarInt(d.levels().size());
                            for (SignatureDefinition.Level level : d.levels()) {
                                buf.writeDouble(level.at());
                                buf.writeUtf(level.name());
                            }
                            // The value comes after the level list, so the decoder can only read
                            // it once the level loop is done.
                            buf.writeDouble(e.value());
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        List<Entry> entries = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            String id = buf.readUtf();
                            String discipline = buf.readUtf();
                            String title = buf.readUtf();
                            String description = buf.readUtf(1024);
                            int color = buf.readInt();
                            String icon = buf.readUtf();
                            double max = buf.readDouble();
                            double start = buf.readDouble();
                            double gain = buf.readDouble();
                            double decay = buf.readDouble();
                            int levelCount = buf.readVarInt();
                            List<SignatureDefinition.Level> levels = new ArrayList<>(levelCount);
                            for (int l = 0; l < levelCount; l++) {
                                levels.add(new SignatureDefinition.Level(buf.readDouble(), buf.readUtf()));
                            }
                            // Built through the record constructor, so fromJson's defaults,
                            // sorting and clamping are not reapplied; levels keep the order the
                            // server sent.
                            SignatureDefinition def = new SignatureDefinition(
                                    id, discipline, title, description, color, icon,
                                    max, start, gain, decay, levels);
                            entries.add(new Entry(def, buf.readDouble()));
                        }
                        return new S2CSignaturePacket(entries);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CSignaturePacket msg, IPayloadContext ctx) {
        // Enqueued so the cache is written on the main thread rather than the network thread.
        ctx.enqueueWork(() -> {
            // The dist check keeps the client-only cache class from being touched on a dedicated
            // server.
            if (FMLEnvironment.dist.isClient()) {
                net.miterix.conflux.common.signature.ClientSignatureCache.accept(msg.entries());
            }
        });
    }

    /** One signature of the team's discipline with the team's current value. */
    public record Entry(SignatureDefinition definition, double value) {}
}
