// Stand-in for Minecraft's LevelRenderer: the packed light at a block.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LevelRenderer {
    private LevelRenderer() {}

    /** There is no light engine here: no block light, and full sky light at or above the column's top. */
    public static int getLightColor(Level level, BlockPos pos) {
        boolean open = pos.getY() >= level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        return LightTexture.pack(0, open ? 15 : 0);
    }
}
