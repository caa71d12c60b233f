package net.miterix.conflux.common.research;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.BiConsumer;

import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.api.ConfluxApi;

import org.jetbrains.annotations.Nullable;

/**
 * Grants a node's research rewards. Two reward kinds, so a node can mix them:
 * <ul>
 *   <li>{@code type:"item"}/{@code value:"<item spec>"} — the item is added to the player's inventory, or dropped
 *       if it doesn't fit.</li>
 *   <li>{@code type:"archive"}/{@code value:"<entry>"} — passed to {@link ConfluxApi#archiveUnlocker}, if one is
 *       set.</li>
 * </ul>
 */
public final class ConfluxRewards {

    private ConfluxRewards() {}

    /**
     * Parses an item-reward string into a stack: an item spec with an optional trailing {@code "*N"} count. With
     * registries the spec may carry components ({@code "modid:path[...] *N"}); without them it must be a bare item id.
     * Returns {@link ItemStack#EMPTY} if it can't be resolved; count defaults to 1.
     */
    public static ItemStack parse(String value) {
        return parse(value, null);
    }

    public static ItemStack parse(String value, @Nullable HolderLookup.Provider registries) {
        String v = value.trim();
        int count = 1;
        // "minecraft:diamond *3" yields a count of 3.
        int star = v.lastIndexOf('*');
        // Without a component list, lastIndexOf(']') is -1, so any '*' qualifies.
        if (star > v.lastIndexOf(']')) { // a '*' after any component list is the count multiplier
            try {
                // Zero or negative counts become 1. If the text after '*' isn't a number, the
                // count stays 1 and the '*' stays in the spec, which then fails to resolve.
                count = Math.max(1, Integer.parseInt(v.substring(star + 1).trim()));
                v = v.substring(0, star).trim();
            } catch (NumberFormatException ignored) {}
        }
        if (registries != null) {
            try {
                var res = new ItemParser(registries).parse(new StringReader(v));
                return new ItemStack(res.item(), count, res.components());
            } catch (CommandSyntaxException e) {
                PhoenixConflux.LOGGER.warn("[Conflux] Bad item reward '{}': {}", value, e.getMessage());
                return ItemStack.EMPTY;
            }
        }
        // Without registries no components can be parsed, so anything but a plain item id yields
        // EMPTY.
        ResourceLocation id = ResourceLocation.tryParse(v);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == null ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    public static void give(ServerPlayer player, ResearchNode node) {
        for (ResearchUnlock unlock : node.unlocks) {
            if ("archive".equals(unlock.type())) {
                BiConsumer<ServerPlayer, String> unlocker = ConfluxApi.archiveUnlocker;
                // Archive rewards are skipped silently when no unlocker is set.
                if (unlocker != null) unlocker.accept(player, unlock.value());
                continue;
            }
            if (!"item".equals(unlock.type())) continue;
            ItemStack template = parse(unlock.value(), player.registryAccess());
            if (template.isEmpty()) {
                PhoenixConflux.LOGGER.warn("[Conflux] Unknown reward item '{}' on node {}", unlock.value(), node.id);
                continue;
            }
            // Hand out counts above the item's max stack size in several stacks of at most that size.
            int remaining = template.getCount();
            while (remaining > 0) {
                // A count of 100 for an item that stacks to 64 is given as 64, then 36.
                int take = Math.min(remaining, template.getMaxStackSize());
                ItemStack stack = template.copyWithCount(take);
                // The name is read before add(), which can shrink the stack to empty when it fits.
                String name = stack.getHoverName().getString();
                // Whatever add() leaves in the stack is dropped at the player.
                if (!player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false);
                // The message reports the amount handed out, whether it went to the inventory or
                // the ground.
                player.displayClientMessage(Component.literal("§6[Conflux] §7Reward: §f" + take + "x " + name), false);
                remaining -= take;
            }
        }
    }
}
