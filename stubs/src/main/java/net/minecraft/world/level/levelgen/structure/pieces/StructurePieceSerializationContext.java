// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading a piece may look up.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

/**
 * Holds only registry access. The game's context also carries the resource manager and the
 * structure template manager.
 */
public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
