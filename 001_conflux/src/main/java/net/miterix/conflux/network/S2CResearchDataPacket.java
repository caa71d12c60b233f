package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.ClientResearchCache;

/**
 * Server -> client transport for research definitions, sent as JSON text and handed to
 * {@link ClientResearchCache}.
 */
public record S2CResearchDataPacket(byte kind, ResourceLocation id, String json) implements CustomPacketPayload {

    /** Drop every cached definition before a sync begins. */
    public static final byte RESET = 0;
    /** A {@code ResearchTree} definition. */
    public static final byte TREE = 1;
    /** A {@code ResearchRule} definition. */
    public static final byte RULE = 2;
    /** Remove one definition. */
    public static final byte REMOVE = 3;

    // Upper bound on the JSON string, so a bad peer cannot make the reader allocate without limit.
    private static final int MAX_JSON = 1_048_576;

    public static final Type<S2CResearchDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2_c_research_data_packet"));

    /**
     * The kind is one of the constants above but is not validated here. Any byte is passed through
     * to the cache. The JSON may be up to MAX_JSON characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CResearchDataPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, S2CResearchDataPacket::kind,
                    ResourceLocation.STREAM_CODEC, S2CResearchDataPacket::id,
                    ByteBufCodecs.stringUtf8(MAX_JSON), S2CResearchDataPacket::json,
                    S2CResearchDataPacket::new
            );

    public static S2CResearchDataPacket reset() {
        // Only the kind marks a reset. The id and text are filler, because the codec cannot write
        // a null for either field.
        return new S2CResearchDataPacket(RESET, ResourceLocation.fromNamespaceAndPath("phoenixconflux", "reset"), "");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the main thread. On a non-client side the packet is dropped without any effect.
     */
    public static void handle(S2CResearchDataPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Client-only handling; skipped anywhere that is not a client.
            if (FMLEnvironment.dist.isClient()) {
                ClientResearchCache.acceptDefinition(msg.kind, msg.id, msg.json);
            }
        });
    }
}
