// Stand-in for Minecraft's Half: which half of a block a stair sits in.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
