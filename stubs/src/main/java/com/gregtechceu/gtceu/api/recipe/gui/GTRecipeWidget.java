// Stand-in for GregTech CEu's recipe widget: the part of a recipe's page that conditions write their text lines into.
package com.gregtechceu.gtceu.api.recipe.gui;

import brachy.modularui.widget.ParentWidget;

public class GTRecipeWidget {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final ParentWidget<?> textComponents = new ParentWidget();
}
