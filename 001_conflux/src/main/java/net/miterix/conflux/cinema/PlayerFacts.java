/*
 * Answers the Facts questions that cutscene conditions ask, reading each one live from a single
 * ServerPlayer: entity tags, flags and seen marks through CutsceneProgress, advancements, carried
 * items, dimension and permission level. It keeps no state besides the player, so each answer
 * reflects the moment it is asked.
 */
package net.miterix.conflux.cinema;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.miterix.conflux.cinema.spec.Facts;

public record PlayerFacts(ServerPlayer player) implements Facts {

    @Override
    public boolean tag(String tag) {
        return player.getTags().contains(tag);
    }

    @Override
    public boolean flag(String flag) {
        return CutsceneProgress.flag(player, flag);
    }

    @Override
    public boolean seen(ResourceLocation cutscene) {
        return CutsceneProgress.seen(player, cutscene);
    }

    @Override
    public boolean advancement(ResourceLocation advancement) {
        AdvancementHolder holder = player.server.getAdvancements().get(advancement);
        // An advancement id the server does not know yields false.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Override
    public boolean hasItem(ResourceLocation item) {
        // An item id missing from the registry yields false without scanning.
        Item wanted = BuiltInRegistries.ITEM.getOptional(item).orElse(null);
        if (wanted == null) {
            return false;
        }
        // The main inventory, offhand and armour are checked in turn, and the first match returns.
        for (var stack : player.getInventory().items) {
            if (stack.is(wanted)) {
                return true;
            }
        }
        for (var stack : player.getInventory().offhand) {
            if (stack.is(wanted)) {
                return true;
            }
        }
        for (var stack : player.getInventory().armor) {
            if (stack.is(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ResourceLocation dimension() {
        return player.level().dimension().location();
    }

    @Override
    public int permission() {
        // Returns the highest level held, counting down from 4. A level-2 operator fails 4 and 3
        // and gets 2, and a player with none gets 0.
        for (int level = 4; level > 0; level--) {
            if (player.hasPermissions(level)) {
                return level;
            }
        }
        return 0;
    }
}
