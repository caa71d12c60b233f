// Stand-in for Minecraft's ResourceManager: finds resources by id, or all under a folder.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);

    /** Every resource whose path starts with folder/ and whose id passes the filter, by id. None unless overridden. */
    default Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) { return Map.of(); }

    /** Stand-in: resources read from the classpath under root, as root/namespace/path (e.g. assets/minecraft/x.png). */
    static ResourceManager classpath(String root) {
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation id) {
                URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
                return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
            }

            /** Walks root in every classpath folder and jar: root/namespace/folder/... */
            @Override
            public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
                try {
                    Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
                    while (roots.hasMoreElements()) {
                        URL url = roots.nextElement();
                        Stream<String> names;
                        if (url.getProtocol().equals("jar")) {
                            JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                            names = jar.stream().map(java.util.zip.ZipEntry::getName).filter(n -> n.startsWith(root + "/") && !n.endsWith("/"))
                                    .map(n -> n.substring(root.length() + 1));
                        } else {
                            Path base = Path.of(url.toURI());
                            try (Stream<Path> walk = Files.walk(base)) {
                                names = walk.filter(Files::isRegularFile)
                                        .map(p -> base.relativize(p).toString().replace('\\', '/')).toList().stream();
                            }
                        }
                        names.forEach(n -> {
                            int slash = n.indexOf('/');
                            if (slash < 0 || !n.startsWith(folder + "/", slash + 1)) return;
                            ResourceLocation id = ResourceLocation.tryParse(n.substring(0, slash) + ":" + n.substring(slash + 1));
                            // The map keeps the id first listed, but its resource is looked up
                            // again by id, so it opens the class loader's first match for that
                            // path whichever root listed it; names that are not valid ids are
                            // dropped.
                            if (id != null && filter.test(id)) getResource(id).ifPresent(r -> out.putIfAbsent(id, r));
                        });
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (URISyntaxException e) {
                    throw new IllegalStateException(e);
                }
                return out;
            }
        };
    }
}
