/*
 * Holds the latest signature list received from the server for client-side reading; each accept
 * swaps in a whole new unmodifiable list and clear resets it to empty.
 */
package net.miterix.conflux.common.signature;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client-side copy of the synced signatures. */
@OnlyIn(Dist.CLIENT)
public final class ClientSignatureCache {

    private static List<S2CSignaturePacket.Entry> entries = List.of();

    private ClientSignatureCache() {}

    public static void accept(List<S2CSignaturePacket.Entry> next) {
        // List.copyOf throws on a null list or null element.
        entries = List.copyOf(next);
    }

    public static List<S2CSignaturePacket.Entry> entries() {
        return entries;
    }

    public static void clear() {
        entries = List.of();
    }
}
