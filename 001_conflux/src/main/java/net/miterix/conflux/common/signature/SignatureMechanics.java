package net.miterix.conflux.common.signature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Code mechanics registered per signature id. Registration is additive: an id without
 * mechanics is a pure data signature.
 */
public final class SignatureMechanics {

    private static final Map<String, List<SignatureMechanic>> BY_ID = new HashMap<>();

    private SignatureMechanics() {}

    public static void register(String signatureId, SignatureMechanic mechanic) {
        // Mechanics run in registration order. Registering the same mechanic twice runs it twice
        // per second.
        BY_ID.computeIfAbsent(signatureId, k -> new ArrayList<>()).add(mechanic);
    }

    static List<SignatureMechanic> of(String signatureId) {
        // Unknown ids share an immutable empty list, so callers must only iterate it.
        return BY_ID.getOrDefault(signatureId, List.of());
    }
}
