/*
 * Sends one PhysicsImpulse from the server to the client. encode writes its seven numeric parts
 * and the resetFall flag, and the buffer constructor reads them back in the same order. handle
 * queues ClientImpulses.apply on the main thread. Each numeric part is narrowed to float on the
 * wire, so the client only gets float precision, whatever the impulse holds.
 */
package net.miterix.conflux.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.dimension.physics.ClientImpulses;
import net.miterix.conflux.common.dimension.physics.PhysicsImpulse;

public class S2CPhysicsImpulsePacket implements CustomPacketPayload {
    public static final Type<S2CPhysicsImpulsePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2_c_physics_impulse_packet"));

    /**
     * ofMember uses the instance method encode as the writer and the FriendlyByteBuf constructor
     * as the reader.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPhysicsImpulsePacket> STREAM_CODEC =
            StreamCodec.ofMember(S2CPhysicsImpulsePacket::encode, S2CPhysicsImpulsePacket::new);

    private final PhysicsImpulse impulse;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CPhysicsImpulsePacket(PhysicsImpulse impulse) {
        this.impulse = impulse;
    }

    /**
     * Java evaluates constructor arguments left to right, so each readFloat lines up with the
     * PhysicsImpulse parameter in the order encode wrote it. Reordering the reads or the writes on
     * only one side mixes up the values.
     */
    public S2CPhysicsImpulsePacket(FriendlyByteBuf buf) {
        this.impulse = new PhysicsImpulse(
                buf.readFloat(), buf.readFloat(), buf.readFloat(), // dx,dy,dz
                buf.readFloat(),     // capXZ
                buf.readFloat(),     // capUp
                buf.readFloat(),     // setUp
                buf.readFloat(),     // scaleXZ
                buf.readBoolean()    // resetFall
        );
    }

    /**
     * This writes seven 4-byte floats and then a 1-byte boolean, so 29 bytes per packet, in the
     * order the buffer constructor expects.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat((float) impulse.dx());
        buf.writeFloat((float) impulse.dy());
        buf.writeFloat((float) impulse.dz());
        buf.writeFloat((float) impulse.capXZ());
        buf.writeFloat((float) impulse.capUp());
        buf.writeFloat((float) impulse.setUp());
        buf.writeFloat((float) impulse.scaleXZ());
        buf.writeBoolean(impulse.resetFall());
    }

    public static void handle(S2CPhysicsImpulsePacket msg, IPayloadContext ctx) {
        // The apply call is deferred to the main thread, so ClientImpulses is not changed from the
        // network thread.
        ctx.enqueueWork(() -> {
            // Client-only handling; skipped anywhere that is not a client.
            if (!FMLEnvironment.dist.isClient()) return;
            ClientImpulses.apply(msg.impulse);
        });
    }
}
