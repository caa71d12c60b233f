// Stand-in for NeoForge's ItemAbilities: the tool abilities this project compares with.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    private ItemAbilities() {
    }

    public static final ItemAbility AXE_STRIP = new ItemAbility("axe_strip");
}
