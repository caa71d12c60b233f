// Stand-in for Minecraft's Resource: a file of a resource pack that can be opened.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(IoSupplier<InputStream> streamSupplier) { this.streamSupplier = streamSupplier; }

    public InputStream open() throws IOException { return streamSupplier.get(); }
}
