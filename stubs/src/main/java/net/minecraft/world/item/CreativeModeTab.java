// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory (never drawn here).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private CreativeModeTab() {}

    public static Builder builder() { return new Builder(); }

    /** Title and icon are for drawing the tab, which nothing does here. */
    public static class Builder {
        public Builder title(Component title) { return this; }

        public Builder icon(Supplier<ItemStack> icon) { return this; }

        public CreativeModeTab build() { return new CreativeModeTab(); }
    }
}
