/*
 * Encodes each server-to-client packet into a fresh buffer, decodes it back and compares field by
 * field. A buffer with nothing left unread afterwards shows that encoder and decoder move through
 * the same number of bytes.
 */
package net.miterix.conflux.network;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.miterix.conflux.common.signature.S2CSignaturePacket;
import net.miterix.conflux.common.signature.SignatureDefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PacketRoundTripTest {

    @Test
    void familiarityAndSignaturePacketsDecodeAsSent() {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        // A negative centre and a negative level byte check that signed values come back
        // unchanged.
        S2CFamiliarityPacket f = new S2CFamiliarityPacket("phoenixconflux:conflux/sculk", -300, 77, 12, new byte[]{0, 5, 3, -1});
        S2CFamiliarityPacket.STREAM_CODEC.encode(buf, f);
        S2CFamiliarityPacket g = S2CFamiliarityPacket.STREAM_CODEC.decode(buf);
        // The array field is compared on its own, as Java arrays compare by identity in equals.
        assertEquals(List.of(f.dimension(), f.centerX(), f.centerZ(), f.radius()),
                List.of(g.dimension(), g.centerX(), g.centerZ(), g.radius()));
        assertArrayEquals(f.levels(), g.levels());
        assertEquals(0, buf.readableBytes());
        // the dimension is capped at 128 characters
        assertThrows(RuntimeException.class, () -> S2CFamiliarityPacket.STREAM_CODEC.encode(buf,
                new S2CFamiliarityPacket("x".repeat(129), 0, 0, 1, new byte[0])));

        // d1 carries a 1000-character description and a colour with the top bit set, so the int is
        // negative. d2 has empty strings, zeros and no levels.
        var d1 = new SignatureDefinition("t:heat", "phoenix", "Heat", "d".repeat(1000), 0xFFFF8800, "t:icon",
                200, 10, 3, 1.5, List.of(new SignatureDefinition.Level(0, "cold"), new SignatureDefinition.Level(100, "hot")));
        var d2 = new SignatureDefinition("t:calm", "", "", "", 0xFF000000, "", 1, 0, 0, 0, List.of());
        S2CSignaturePacket s = new S2CSignaturePacket(List.of(new S2CSignaturePacket.Entry(d1, 42.5),
                new S2CSignaturePacket.Entry(d2, 0)));
        var sbuf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        S2CSignaturePacket.STREAM_CODEC.encode(sbuf, s);
        // The whole packet is compared at once, relying on record and list equality.
        assertEquals(s, S2CSignaturePacket.STREAM_CODEC.decode(sbuf));
        assertEquals(0, sbuf.readableBytes());
    }
}
