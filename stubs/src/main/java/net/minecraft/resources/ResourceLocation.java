// Stand-in for Minecraft's ResourceLocation: a namespace:path id, parsed and checked as in the game.
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> ByteBufCodecs.STRING_UTF8.encode(buf, id.toString()), buf -> parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Bad ids throw IllegalArgumentException here with one shared message; the game throws
            // ResourceLocationException, naming the namespace or the path.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; throws on bad characters. */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id)
                : fromNamespaceAndPath(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }

    /** As parse, but null for a malformed id. */
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** As parse, as a result. */
    public static DataResult<ResourceLocation> read(String id) {
        try {
            return DataResult.success(parse(id));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + id + " " + e.getMessage());
        }
    }

    private static boolean validNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    public ResourceLocation withPath(String newPath) { return fromNamespaceAndPath(namespace, newPath); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    /** By path, then namespace. */
    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

}
