/*
 * A fixed table of decor relic kinds, each with a string id, a footprint half-size on X and Z, a
 * build height above and depth below its origin, and a slope limit. Placement reads these numbers
 * to filter spots and size the piece box. theme() groups kinds into palette themes, and byId maps
 * saved or configured ids back to constants.
 */
package net.miterix.conflux.common.structure;

public enum DecorKind {
    // ── Phoenix (fire) ──
    CINDER_FORGE("cinder_forge", 12, 10, 12, 4, 3),
    BURNT_GROVE("burnt_grove", 16, 16, 12, 3, 5),
    PHOENIX_NEST("phoenix_nest", 14, 14, 18, 3, 4),
    /**
     * Slope limits above 5, as here and on SOUL_BRIDGE, are capped to 5 by decor placement, so in
     * practice they act as 5.
     */
    FUMAROLE_FIELD("fumarole_field", 18, 18, 10, 6, 6),
    // ── Sculk ──
    ECHO_WELL("echo_well", 8, 8, 8, 34, 2),
    SUNKEN_LIBRARY("sunken_library", 14, 10, 10, 6, 2),
    LISTENING_POST("listening_post", 14, 14, 18, 4, 4),
    // ── Void (end) ──
    GRAVITY_ARCH("gravity_arch", 16, 16, 40, 2, 6),
    VOIDGLASS_OBSERVATORY("voidglass_observatory", 11, 11, 24, 4, 3),
    NULL_GARDEN("null_garden", 16, 16, 26, 2, 6),
    // ── Sealed A ──
    DEAD_FACTORY("dead_factory", 17, 11, 16, 6, 3),
    PYLON_FIELD("pylon_field", 19, 19, 24, 4, 5),
    SILO_BUNKER("silo_bunker", 10, 10, 8, 22, 3),
    // ── Sealed B ──
    SOUL_BRIDGE("soul_bridge", 28, 10, 14, 16, 12),
    SHIFTWARD_GATE("shiftward_gate", 9, 6, 16, 3, 3),
    BONE_AMPHITHEATRE("bone_amphitheatre", 16, 16, 10, 3, 3),
    // ── Epic relics ──
    PYRE_COLOSSUS("pyre_colossus", 41, 41, 50, 22, 4),
    INVERTED_SPIRE("inverted_spire", 35, 35, 80, 4, 4),
    TUMBLER_VAULT("tumbler_vault", 31, 31, 20, 24, 4),
    ASH_TITAN("ash_titan", 39, 20, 24, 3, 4),
    LISTENING_CATHEDRAL("listening_cathedral", 17, 29, 34, 3, 3),
    MYCELIAL_ARCHIVE("mycelial_archive", 31, 31, 36, 3, 4),
    UNLIT_ATLAS("unlit_atlas", 25, 25, 42, 3, 3),
    FOUNDRY_SPINE("foundry_spine", 48, 16, 32, 3, 4),
    MIRROR_CITADEL("mirror_citadel", 32, 32, 14, 3, 3),
    BREATHING_VAULT("breathing_vault", 27, 27, 28, 6, 4),
    CONVERGENCE_GATE("convergence_gate", 18, 18, 28, 3, 3),
    // ── Small utility relics ──
    LANDMARK("landmark", 8, 8, 42, 3, 5),
    MERCHANT_CAMP("merchant_camp", 9, 9, 8, 2, 3);

    public final String id;
    /** Footprint half-extents around the piece origin. */
    public final int radiusX, radiusZ;
    /** Build envelope above and below the origin. */
    public final int up, down;
    /** Maximum surface spread allowed for placement. */
    public final int maxSlope;

    /**
     * Arguments run id, radiusX, radiusZ, up, down, maxSlope. CINDER_FORGE therefore spans 25 by
     * 21 blocks around its origin (12 and 10 on each side), reaches 12 up and 4 down, and allows a
     * spread of 3.
     */
    DecorKind(String id, int radiusX, int radiusZ, int up, int down, int maxSlope) {
        this.id = id;
        this.radiusX = radiusX;
        this.radiusZ = radiusZ;
        this.up = up;
        this.down = down;
        this.maxSlope = maxSlope;
    }

    public String theme() {
        return switch (this) {
            case CINDER_FORGE, BURNT_GROVE, PHOENIX_NEST, FUMAROLE_FIELD,
                    PYRE_COLOSSUS, ASH_TITAN -> "phoenix";
            case ECHO_WELL, SUNKEN_LIBRARY, LISTENING_POST,
                    LISTENING_CATHEDRAL, MYCELIAL_ARCHIVE -> "sculk";
            case GRAVITY_ARCH, VOIDGLASS_OBSERVATORY, NULL_GARDEN,
                    INVERTED_SPIRE, UNLIT_ATLAS -> "void";
            case DEAD_FACTORY, PYLON_FIELD, SILO_BUNKER, TUMBLER_VAULT,
                    FOUNDRY_SPINE -> "sealed_a";
            case SOUL_BRIDGE, SHIFTWARD_GATE, BONE_AMPHITHEATRE,
                    MIRROR_CITADEL, BREATHING_VAULT -> "sealed_b";
            // LANDMARK and MERCHANT_CAMP land here and have no fixed theme.
            default -> null;
        };
    }

    /**
     * A linear scan over all constants. An unknown id yields null, which decor placement treats as
     * no spot and piece loading replaces with LANDMARK.
     */
    public static DecorKind byId(String id) {
        for (DecorKind k : values()) if (k.id.equals(id)) return k;
        return null;
    }
}
