// Stand-in for Minecraft's Player: a named entity with an inventory, abilities and a permission level.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Stand-in: the command permission level (0 to 4), set by the host. */
    public int permissionLevel;
    public int experienceLevel;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;

    public Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.profile = new GameProfile(uuid, name);
    }

    public Component getName() { return Component.literal(profile.getName()); }

    public GameProfile getGameProfile() { return profile; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean mayBuild() { return abilities.mayBuild; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** The action-bar or chat line; printed to standard output, the stand-in's chat, marked as which. */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Drops the stack at the player's feet as an item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The item is spawned with no motion and no pickup delay; the game throws it the way the
        // player faces and makes it wait before it can be picked up.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }
}
