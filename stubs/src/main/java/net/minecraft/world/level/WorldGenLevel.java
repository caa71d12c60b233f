// Stand-in for Minecraft's WorldGenLevel: the level structures and features are placed into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();

    long getSeed();

    /** Generation may write only inside the chunks being generated; here every position is writable. */
    default boolean ensureCanWrite(BlockPos pos) { return true; }
}
