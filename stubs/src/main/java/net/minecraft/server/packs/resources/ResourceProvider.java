// Stand-in for Minecraft's ResourceProvider: looks a resource up by id.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);

    default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** The resource as UTF-8 text. */
    default BufferedReader openAsReader(ResourceLocation id) throws IOException {
        return new BufferedReader(new InputStreamReader(getResourceOrThrow(id).open(), StandardCharsets.UTF_8));
    }
}
