// Stand-in for Minecraft's Inventory: main slots, armour and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36), armor = slots(4), offhand = slots(1);

    private static List<ItemStack> slots(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.EMPTY)); }
}
