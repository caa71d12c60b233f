package net.miterix.conflux.common.signature;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * An optional code hook into the signature tick. It runs once per second on the server for
 * each team whose discipline has the signature, with the signature's current definition.
 * Mechanics are registered through {@link SignatureMechanics}.
 */
public interface SignatureMechanic {
    /**
     * A no-op by default. It runs after that second's ambient advance for the same signature.
     */
    default void onSecond(ServerLevel level, UUID team, SignatureDefinition definition) {}
}
