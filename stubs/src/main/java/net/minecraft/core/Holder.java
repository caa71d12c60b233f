// Stand-in for Minecraft's Holder: a registry value, here always bound to its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** A holder named by its registry key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
