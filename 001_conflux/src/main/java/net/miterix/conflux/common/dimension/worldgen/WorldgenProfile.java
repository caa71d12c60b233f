/*
 * Holds plain value classes for the realm decoration code. TreeConfig pairs a tree style name with
 * its height range and its weight.
 */
package net.miterix.conflux.common.dimension.worldgen;

/**
 * Value types shared by the realm decoration layers.
 */
public final class WorldgenProfile {

    private WorldgenProfile() {}

    /**
     * One tree entry of a biome kit: a {@link TreeBuilder} style, its height range (inclusive)
     * and how often it grows, as a share of the kit's tree budget.
     */
    public static final class TreeConfig {
        /**
         * All fields are final, so a TreeConfig never changes after construction and one instance
         * can be shared between kits.
         */
        public final String treeType;
        public final int minHeight;
        public final int maxHeight;
        public final float frequency;

        public TreeConfig(String treeType, int minHeight, int maxHeight, float frequency) {
            this.treeType = treeType;
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
            this.frequency = frequency;
        }
    }
}
