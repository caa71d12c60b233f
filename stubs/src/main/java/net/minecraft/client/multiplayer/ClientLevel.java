// Stand-in for Minecraft's ClientLevel: the client's copy of a level.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level shown;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        shown = null;
    }

    /** Stand-in: the client's copy of a level in the same process, kept in step by sharing its blocks and entities. */
    public ClientLevel(Level shown) {
        super(shown, true);
        this.shown = shown;
    }

    /** The level this copy shows, or null. */
    public Level shown() { return shown; }

    @Override
    public long getGameTime() { return shown == null ? super.getGameTime() : shown.getGameTime(); }

    /** Stand-in for the recipes the server sends: a copy in the same process sees the shown level's. */
    @Override
    public RecipeManager getRecipeManager() { return shown == null ? super.getRecipeManager() : shown.getRecipeManager(); }

    @Override
    public List<? extends Player> players() { return shown == null ? super.players() : shown.players(); }
}
