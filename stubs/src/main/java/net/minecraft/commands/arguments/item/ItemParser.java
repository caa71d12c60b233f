// Stand-in for Minecraft's ItemParser: an item id with an optional [..] component list (only an empty one is read).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemParser {
    /**
     * The registries are ignored, and items are looked up in BuiltInRegistries.ITEM. The game
     * looks items up in the given provider.
     */
    public ItemParser(HolderLookup.Provider registries) {}

    public record ItemResult(Holder<Item> item, DataComponentPatch components) {}

    /** Items come from the item registry; component values have no readers here, so a named one fails. */
    public ItemResult parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != '[' && r.peek() != ' ') r.skip();
        String s = r.getString().substring(start, r.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(s);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) {
            r.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + s + "'");
        }
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            while (r.canRead() && r.peek() == ' ') r.skip();
            if (!r.canRead() || r.peek() != ']') throw new CommandSyntaxException("Unknown item component '" + r.getRemaining() + "'");
            r.skip();
        }
        return new ItemResult(new Holder.Reference<>(ResourceKey.create(Registries.ITEM, id), item), DataComponentPatch.EMPTY);
    }
}
