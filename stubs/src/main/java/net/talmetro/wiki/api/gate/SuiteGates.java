// Stand-in for the wiki mod's SuiteGates: gate ids "prefix:rest" answered by the mod registered under the prefix.
package net.talmetro.wiki.api.gate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public final class SuiteGates {

    private SuiteGates() {}

    private static final Map<String, BiPredicate<String, ServerPlayer>> RESOLVERS = new ConcurrentHashMap<>();
    private static final Map<String, Function<String, Component>> DESCRIBERS = new ConcurrentHashMap<>();

    public static void registerResolver(String prefix, BiPredicate<String, ServerPlayer> resolver) {
        RESOLVERS.put(prefix, resolver);
    }

    public static void registerDescriber(String prefix, Function<String, Component> describer) {
        DESCRIBERS.put(prefix, describer);
    }

    /** Whether the player passes the gate; a gate with no resolver for its prefix is closed. */
    public static boolean test(String gateId, ServerPlayer player) {
        int c = gateId.indexOf(':');
        if (c < 0) return false;
        BiPredicate<String, ServerPlayer> r = RESOLVERS.get(gateId.substring(0, c));
        return r != null && r.test(gateId.substring(c + 1), player);
    }

    /** Text for the gate, or null when its prefix or the gate itself is unknown. */
    @Nullable
    public static Component describe(String gateId) {
        int c = gateId.indexOf(':');
        if (c < 0) return null;
        Function<String, Component> d = DESCRIBERS.get(gateId.substring(0, c));
        return d == null ? null : d.apply(gateId.substring(c + 1));
    }
}
