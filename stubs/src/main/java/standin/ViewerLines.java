// Stand-in for the game's part: the recipe viewers' lists (recipes, --client): what GT's viewer and EMI show.
package standin;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.gui.viewer.GTViewerVisibility;
import dev.emi.emi.runtime.EmiReloadManager;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Prints every recipe the client's level knows, sorted by id, and whether it is shown in GT's
 * viewer (GT recipes only) and in EMI, with EMI's tooltips.
 */
final class ViewerLines {
    private ViewerLines() {
    }

    /** Each recipe the client knows: shown or hidden in GT's viewer (GT recipes) and in EMI, with EMI's tooltip texts. */
    static void print() {
        List<ResourceLocation> gt = GTViewerVisibility.shown();
        Map<ResourceLocation, List<Component>> emi = new HashMap<>();
        for (EmiReloadManager.Shown s : EmiReloadManager.shown()) emi.put(s.recipe().getId(), s.tooltips());
        List<RecipeHolder<?>> all = Minecraft.getInstance().level.getRecipeManager().getRecipes().stream()
                .sorted(Comparator.comparing(h -> h.id().toString())).toList();
        System.out.println("[viewer] " + all.size() + " recipes; GT viewer lists " + gt.size() + ", EMI " + emi.size());
        for (RecipeHolder<?> h : all) {
            String line = "  " + h.id() + ": " + (h.value() instanceof GTRecipe ? "GT viewer " + (gt.contains(h.id()) ? "shown" : "hidden") + ", " : "")
                    + "EMI " + (emi.containsKey(h.id()) ? "shown" : "hidden");
            List<Component> tips = emi.getOrDefault(h.id(), List.of());
            if (!tips.isEmpty()) line += ", tooltip " + tips.stream().map(c -> "\"" + c.getString() + "\"").collect(Collectors.joining(" "));
            System.out.println(line);
        }
    }
}
