// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs this project calls.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);

    /** A VarInt length, then the bytes. */
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, a) -> {
        VarInt.write(buf, a.length);
        buf.writeBytes(a);
    }, buf -> {
        int n = VarInt.read(buf);
        if (n > buf.readableBytes()) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed");
        byte[] a = new byte[n];
        buf.readBytes(a);
        return a;
    });

    private ByteBufCodecs() {}

    /** A VarInt byte length, then UTF-8; strings over maxLength characters fail both ways. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
            if (n < 0 || n > buf.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + n);
            byte[] bytes = new byte[n];
            buf.readBytes(bytes);
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
            return s;
        });
    }
}
