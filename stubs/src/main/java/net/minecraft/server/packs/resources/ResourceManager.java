// Stand-in for Minecraft's ResourceManager: finds resources by id.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    /** Stand-in: resources read from the classpath under root, as root/namespace/path (e.g. assets/minecraft/x.png). */
    static ResourceManager classpath(String root) {
        return id -> {
            URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
