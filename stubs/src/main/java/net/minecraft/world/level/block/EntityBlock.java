// Stand-in for Minecraft's EntityBlock: marks a block whose states have a block entity.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
