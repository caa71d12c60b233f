/*
 * Builds the stock of the spawn chest. A fixed list of item ids is looked up in the item registry,
 * and only the ids that resolve to a real item are kept. A written book, assembled from a fixed
 * array of page texts, is then appended after them. Each call to contents() produces a new list of
 * new stacks. fill() empties a container and copies that list into its slots from 0 upward,
 * dropping whatever does not fit.
 */
package net.miterix.conflux.common.dimension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Everything in the spawn chest: the manuals of other mods, when they are
 * installed, followed by a written guide to the Conflux.
 */
public final class EtherealSpawnChest {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private EtherealSpawnChest() {}

    /**
     * The order here is the order of the chest slots. An id whose mod is absent is skipped rather
     * than placed as an empty stack.
     */
    private static final String[] ITEMS = {
            "phantasia:phantasia_manual",
            "phoenix_archive:lore_tablet",
            "phoenix_chronicles:chronicle_book",
            "ars_nouveau:worn_notebook",
            "integrateddynamics:on_the_dynamics_of_integration"
    };

    /**
     * Each string becomes exactly one book page, in array order. Within a page, "\n\n" leaves a
     * blank line between paragraphs.
     */
    private static final String[] GUIDE_PAGES = {
            // 1 — title page
            "GUIDE TO THE CONFLUX\n\nEverything the screens of the threshold say, to read again whenever you like.\n\n"
                    + "Your first choice is free. You make it once, so read first.",

            // 2 — how a screen works
            "HOW TO READ THE SCREENS\n\nClick a button, or an icon with an outline, to use it. "
                    + "Use the arrows to turn the page, or right-click anywhere else on a screen to go to the next one.",

            // 3-4 — research
            "THE CONFLUX\n\nA body of knowledge that grows as you work, and a place that answers to it.\n\n"
                    + "Your team has one Conflux. Whatever one of you researches, all of you have.",

            "RESEARCH\n\nEach discipline is a tree. Finishing a node opens new recipes, machines or abilities for your whole team.\n\n"
                    + "Some things stay locked until the Conflux teaches them.",

            // 5-6 — data
            "DATA\n\nResearch is paid in five kinds of data: Material (iron), Biological (slime), "
                    + "Energetic (redstone), Computational (comparator) and Arcane (amethyst, only with Ars Nouveau).",

            "MAKING DATA\n\nData-producer machines make it. Spend it at a research terminal, on the nodes of your path.\n\n"
                    + "Each discipline leans on different kinds, so what you build first depends on what you choose.",

            // 7-10 — the disciplines
            "THE PHOENIX\n\nRebirth through consumption. Fire, heat and raw energy: forges, reactors, reactions that burn hot.\n\n"
                    + "It opens through Ember Awakening and you commit at The Pyre.",

            "THE PHOENIX\n\nChoose it if you want power and speed, and do not mind handling a lot of heat.\n\n"
                    + "Changing your mind costs energetic and material data.",

            "THE SCULK\n\nA network that remembers every death that fed it. Not a parasite: a library.\n\n"
                    + "Living systems: growth, sensing, signals, and information that spreads.",

            "THE SCULK\n\nIt opens through First Contact and you commit at The Joining.\n\n"
                    + "Choose it if you like patient, sprawling builds and machines that sense and respond. "
                    + "Changing costs biological and material data.",

            // 11-12 — the void
            "THE VOID\n\nBefore the first thing there was the space between things. It was patient.\n\n"
                    + "Space and computation: storage, distance, odd geometry and the arcane.",

            "THE VOID\n\nIt opens through First Silence and you commit at The Inversion.\n\n"
                    + "Choose it if you like logistics, dimensions and precise control. Changing costs computational and arcane data.",

            // 13-14 — committing and switching
            "COMMITTING\n\nEvery path has a commitment node: The Pyre, The Joining, The Inversion. "
                    + "Researching it commits you, and the research after it is built on that.",

            "CHANGING YOUR PATH\n\nYou can abandon it at a research terminal. It costs research data, and ten times "
                    + "as much once you have committed, and you lose the research of the path you leave.",

            // 15 — after the choice
            "AFTER YOU CHOOSE\n\nYou are taken to the realm of your discipline. Your quest book has a chapter for "
                    + "your path, and the first quests tell you where to begin.\n\nReturn here with /conflux dimension return.",

            // 16-17 — the HUD bar and the star map
            "THE HUD BAR\n\nOpen your inventory: a row of small buttons runs along the top. "
                    + "Quest book, map, research and the star map.\n\nDrag them where you like. "
                    + "The settings button at the end hides, resizes or resets them.",

            "CONTINUUM\n\nA map of the sky that is really there: stars, clouds and black holes you can fly to.\n\n"
                    + "Open the star map from the HUD bar, pick a body, and send a mission there."
    };

    /**
     * Creates a new book stack on every call, so stacks handed to different chests never share one
     * instance.
     */
    private static ItemStack guide() {
        List<Filterable<Component>> pages = new ArrayList<>();
        for (String page : GUIDE_PAGES) {
            // passThrough supplies only the raw text, with no separate filtered variant, so every
            // reader sees the same page.
            pages.add(Filterable.passThrough(Component.literal(page)));
        }
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // The book has a fixed title and author, and generation 0 marks it as an original copy. It
        // is flagged resolved because the pages are literal text with nothing to resolve when it
        // is opened.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Guide to the Conflux"),
                "The Conflux", 0, pages, true));
        return book;
    }

    /** Every stack, in chest order. Items of mods that are not installed are left out. */
    public static List<ItemStack> contents() {
        List<ItemStack> stacks = new ArrayList<>();
        for (String id : ITEMS) {
            // The item registry returns air for an unknown id instead of null. That is why the
            // test below compares against AIR.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            if (item != Items.AIR) {
                stacks.add(new ItemStack(item));
            }
        }
        // The guide always comes last, so it is the only stack when none of the listed mods is
        // installed.
        stacks.add(guide());
        return stacks;
    }

    /** Replace the contents of a chest, stopping when it is full. */
    public static void fill(Container chest) {
        // The chest is cleared first so that no stack from an earlier fill survives in slots
        // beyond the new contents.
        chest.clearContent();
        int slot = 0;
        for (ItemStack stack : contents()) {
            // The size is checked before every write so that setItem never receives an index past
            // the end. For example, with all five mods installed there are six stacks; a
            // three-slot container gets the first three, and the remaining items and the guide are
            // dropped.
            if (slot >= chest.getContainerSize()) {
                break;
            }
            // The post-increment writes to the current slot and then moves to the next, so the
            // stacks occupy consecutive slots starting at 0.
            chest.setItem(slot++, stack);
        }
    }
}
