// Stand-in for Minecraft's LevelHeightAccessor: a vertical build range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** The number of block layers. */
    int getHeight();

    /** One above the top layer. */
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

}
