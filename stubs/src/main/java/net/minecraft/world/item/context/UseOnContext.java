// Stand-in for Minecraft's UseOnContext: a player using the held item on a block's face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final BlockHitResult hit;

    public UseOnContext(Player player, BlockHitResult hit) {
        this.player = player;
        this.hit = hit;
    }

    public Player getPlayer() { return player; }

    /**
     * Read from the player, so a null player throws; the game's context stores its own level.
     */
    public Level getLevel() { return player.level(); }

    public BlockPos getClickedPos() { return hit.getBlockPos(); }
}
