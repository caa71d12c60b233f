// Stand-in for Minecraft's Player: a named entity with an inventory and a permission level.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Stand-in: the command permission level (0 to 4), set by the host. */
    public int permissionLevel;
    private final String name;
    private final Inventory inventory = new Inventory();

    public Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
}
