/*
 * Returns a fixed text description of each known dimension's physics for a dimension id string,
 * while the per-dimension setup hook does nothing.
 */
package net.miterix.conflux.common.dimension.physics;

/**
 * Maps dimension IDs to descriptions of their environmental physics rules.
 */
public class DimensionPhysicsPresets {

    /** Per-dimension physics setup hook; currently performs no work. */
    public static void initializeDimensionPhysics(String dimensionId) {
    }

    public static String getPhysicsDescription(String dimensionId) {
        // Matching is exact and case-sensitive, and a null id throws NullPointerException from the
        // switch rather than reaching the default.
        return switch (dimensionId) {
            case "phoenix"  -> "Thermal updrafts over active volcanoes, and lava falls that run down the plateaus";
            case "sculk"    -> "Slow descent into cenotes, bouncy fungus caps, thermals over the canyon ribs";
            case "void"     -> "Low gravity on floating islands, weightless geodes, a shallow well in impact craters";
            case "sealed_a" -> "A haul road that carries you down the pit, steam lifts up the cooling towers, walkways on overpasses";
            case "sealed_b" -> "Geysers that launch you, slick basalt columns, rising heat over the canyons";
            // Any other id, such as "Phoenix", gets this fallback.
            default         -> "No special physics";
        };
    }
}
