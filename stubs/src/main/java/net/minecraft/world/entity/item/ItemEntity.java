// Stand-in for Minecraft's ItemEntity: a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    /**
     * Unlike Minecraft's, gives no random initial motion.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        setPos(x, y, z);
        this.item = item;
        bbWidth = bbHeight = 0.25f;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }
}
