// Stand-in for Minecraft's WorldGenLevel: the level structures are placed into.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
}
