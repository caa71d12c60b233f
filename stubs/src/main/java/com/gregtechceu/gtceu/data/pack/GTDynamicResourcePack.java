// Stand-in for GregTech CEu's GTDynamicResourcePack: client resources made at run time, kept in memory by id.
package com.gregtechceu.gtceu.data.pack;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class GTDynamicResourcePack {
    private static final Set<String> NAMESPACES = ConcurrentHashMap.newKeySet();
    private static final Map<ResourceLocation, String> DATA = new ConcurrentHashMap<>();

    private GTDynamicResourcePack() {}

    /** Makes the pack serve this namespace too. */
    public static void addNamespace(String namespace) {
        NAMESPACES.add(namespace);
    }

    public static void addResource(ResourceLocation location, String json) {
        DATA.put(location, json);
    }

    /** The resource at location, or null (also for a namespace the pack does not serve). */
    public static String getResource(ResourceLocation location) {
        return NAMESPACES.contains(location.getNamespace()) ? DATA.get(location) : null;
    }
}
