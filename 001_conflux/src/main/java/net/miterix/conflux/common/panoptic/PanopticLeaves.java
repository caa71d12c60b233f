/*
 * Registers one leaf item per discipline through the shared registrate and keeps each in a map
 * keyed by discipline for lookup. All five registrations run in the static initializer, once, when
 * the class is first loaded, which is why an empty init() is enough to trigger them. Each leaf's
 * item id is "panoptic_leaf_" plus its discipline, its English name is set with lang, and its
 * tooltip shows the leaf's lore above a fixed line.
 */
package net.miterix.conflux.common.panoptic;

import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * The leaves shed by the Panoptic Engine's tree, one per discipline, each with its own
 * hover-lore.
 */
public final class PanopticLeaves {

    private PanopticLeaves() {}

    /**
     * Filled only by leaf(); registering the same discipline twice would replace the earlier
     * entry.
     */
    private static final Map<String, ItemEntry<LeafItem>> LEAVES = new HashMap<>();

    public static final ItemEntry<LeafItem> PHOENIX;
    public static final ItemEntry<LeafItem> SCULK;
    public static final ItemEntry<LeafItem> VOID;
    public static final ItemEntry<LeafItem> SEALED_A;
    public static final ItemEntry<LeafItem> SEALED_B;

    static {
        // Sets the registrate's creative tab before the first leaf() call so the registrations
        // that follow are placed in it.
        PhoenixConflux.REGISTRATE.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);
        PHOENIX = leaf("phoenix", "Leaf of Ash",
                "It is warm. It remembers every fire your team has lit.");
        SCULK = leaf("sculk", "Leaf of Echo",
                "It hums back whatever is said near it.");
        VOID = leaf("void", "Leaf of the Null",
                "It weighs nothing, and you have counted it twice.");
        SEALED_A = leaf("sealed_a", "Leaf of Iron Hours",
                "Stamped, numbered, and never late.");
        SEALED_B = leaf("sealed_b", "Leaf of Inversion",
                "It is the colour of the leaf beside it.");
    }

    /**
     * Registers an item that stacks to 64, with an id built from the discipline (for example
     * "panoptic_leaf_void"), and records it in LEAVES under the bare discipline.
     */
    private static ItemEntry<LeafItem> leaf(String discipline, String name, String lore) {
        ItemEntry<LeafItem> entry = PhoenixConflux.REGISTRATE.item(
                        "panoptic_leaf_" + discipline,
                        p -> new LeafItem(p.stacksTo(64), discipline, lore))
                .lang(name)
                .register();
        LEAVES.put(discipline, entry);
        return entry;
    }

    /** The leaf for {@code discipline}, or null for a null or unknown discipline. */
    @Nullable
    public static ItemEntry<LeafItem> of(@Nullable String discipline) {
        return discipline == null ? null : LEAVES.get(discipline);
    }

    /** Forces class loading so the leaves get registered. */
    public static void init() {}

    /** A leaf of the tree: carries its discipline and shows its lore in the tooltip. */
    public static class LeafItem extends Item {

        private final String discipline;
        private final String lore;

        public LeafItem(Properties properties, String discipline, String lore) {
            super(properties);
            this.discipline = discipline;
            this.lore = lore;
        }

        public String discipline() {
            return discipline;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag) {
            // §7 and §8 are Minecraft colour codes (gray and dark gray), and §r resets the
            // formatting at the end of each line.
            tooltip.add(Component.literal("§7" + lore + "§r"));
            tooltip.add(Component.literal("§8Shed by the Panoptic Engine's tree.§r"));
        }
    }
}
