// Stand-in for GregTech CEu's ItemRecipeCapability: item content, held as sized ingredients.
package com.gregtechceu.gtceu.api.capability.recipe;

import java.util.List;

import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.api.recipe.gui.ViewerEntry;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class ItemRecipeCapability extends RecipeCapability<SizedIngredient> {
    public static final ItemRecipeCapability CAP = new ItemRecipeCapability();

    private ItemRecipeCapability() {
        super("item");
    }

    /** The content's stacks, as one viewer entry. */
    public List<ViewerEntry> toViewerEntries(Content content) {
        List<ItemStack> stacks = List.of(of(content.content()).getItems());
        return List.of(new ViewerEntry(() -> stacks));
    }
}
