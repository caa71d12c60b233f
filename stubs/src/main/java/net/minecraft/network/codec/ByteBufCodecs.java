// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs this project calls.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, b) -> buf.writeByte(b), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    /** A long in 7-bit groups, low group first, up to ten bytes. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, v) -> {
        long value = v;
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }, buf -> {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i == 10) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
    });
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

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

    /** A VarInt count, then the elements; more than maxSize fails both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        // Size failures throw IllegalStateException; the game throws netty's EncoderException or
        // DecoderException.
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalStateException(list.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(codec.decode(buf));
            return out;
        });
    }

    /** A VarInt byte length, then UTF-8; strings over maxLength characters fail both ways. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        // Length failures throw IllegalStateException too, where the game throws EncoderException
        // on write and DecoderException on read.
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
