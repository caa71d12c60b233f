// Stand-in for the game's part: the player's crafting grid (craft): items into the 2x2 grid, the result taken.
package standin;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

final class CraftLines {
    private CraftLines() {
    }

    /**
     * "craft <item> [<item>...]" (up to four): one of each from the inventory into the inventory's crafting grid; the
     * matching crafting recipe's result is taken as the result slot does (ItemCraftedEvent, then the ingredients are
     * used up) and goes into the inventory. False if the line is not this one.
     */
    static boolean run(Host host, String line) {
        String[] w = line.split(" ");
        if (!w[0].equals("craft") || w.length < 2 || w.length > 5) return false;
        ServerPlayer player = host.player;
        TransientCraftingContainer grid = new TransientCraftingContainer(2, 2);
        for (int i = 1; i < w.length; i++) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(w[i]));
            ItemStack from = player.getInventory().items.stream().filter(s -> !s.isEmpty() && s.is(item)).findFirst().orElse(null);
            if (from == null) {
                System.out.println("Dev has no " + w[i]);
                returnGrid(player, grid);
                return true;
            }
            grid.setItem(i - 1, from.copyWithCount(1));
            from.shrink(1);
        }
        ServerLevel level = player.serverLevel();
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid.asCraftInput(), level);
        if (recipe.isEmpty()) {
            System.out.println("No crafting recipe takes these");
            returnGrid(player, grid);
            return true;
        }
        // The recipe's stated result is used, where the game's result slot assembles one from the
        // grid, so recipes whose output depends on their inputs may give nothing here.
        ItemStack result = recipe.get().value().getResultItem(level.registryAccess()).copy();
        host.gameBus.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        // The grid is emptied outright, so remainders the game hands back, such as an empty
        // bucket, are lost here.
        grid.clearContent();
        System.out.println("Crafted " + (result.isEmpty() ? "nothing" : result.getCount() + " " + result.getItem())
                + " by " + recipe.get().id());
        if (!result.isEmpty()) player.getInventory().add(result);
        return true;
    }

    private static void returnGrid(ServerPlayer player, TransientCraftingContainer grid) {
        for (int i = 0; i < grid.getContainerSize(); i++) if (!grid.getItem(i).isEmpty()) player.getInventory().add(grid.getItem(i));
    }
}
