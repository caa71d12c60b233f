// Stand-in for Minecraft's BlockPlaceContext: a player placing a block against a face.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;

    /** Only the player is read here. */
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) { this.player = player; }

    /** The horizontal way the player looks (north with no player). */
    public Direction getHorizontalDirection() {
        if (player == null) return Direction.NORTH;
        int quarter = Math.floorMod(Math.round(player.getYRot() / 90f), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
    }
}
