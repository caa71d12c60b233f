// Stand-in for EMI's EmiReloadManager: rebuilds EMI's recipe lists.
package dev.emi.emi.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeDecorator;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.DrawableWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class EmiReloadManager {
    private static final List<EmiPlugin> PLUGINS = new ArrayList<>();
    private static List<Shown> shown = List.of();

    private EmiReloadManager() {}

    /** A recipe EMI lists, with the tooltip texts its decorated widgets carry. */
    public record Shown(EmiRecipe recipe, List<Component> tooltips) {}

    /** A game recipe as EMI lists it: its id and result. */
    private record Listed(RecipeHolder<?> holder, List<EmiStack> outputs) implements EmiRecipe {
        public ResourceLocation getId() { return holder.id(); }
        public List<EmiStack> getOutputs() { return outputs; }
        public int getDisplayWidth() { return 118; }
        public RecipeHolder<?> getBackingRecipe() { return holder; }
    }

    /** Stand-in: the loader (the Host) hands over each class its scan found with @EmiEntrypoint. */
    public static void found(Class<?> plugin) {
        try {
            PLUGINS.add((EmiPlugin) plugin.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("EMI plugin needs a public no-argument constructor: " + plugin.getName(), e);
        }
    }

    /** Lists every recipe the client knows, less those a plugin removes, each with the plugins' decorations. */
    public static void reloadRecipes() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        List<Predicate<EmiRecipe>> removed = new ArrayList<>();
        List<EmiRecipeDecorator> decorators = new ArrayList<>();
        EmiRegistry registry = new EmiRegistry() {
            public void removeRecipes(Predicate<EmiRecipe> predicate) { removed.add(predicate); }
            public void addRecipeDecorator(EmiRecipeDecorator decorator) { decorators.add(decorator); }
        };
        PLUGINS.forEach(p -> p.register(registry));
        List<Shown> out = new ArrayList<>();
        for (RecipeHolder<?> holder : mc.level.getRecipeManager().getRecipes()) {
            EmiRecipe recipe = new Listed(holder, List.of(EmiStack.of(holder.value().getResultItem(mc.level.registryAccess()))));
            if (removed.stream().anyMatch(p -> p.test(recipe))) continue;
            List<Component> tips = new ArrayList<>();
            WidgetHolder widgets = new WidgetHolder() {
                // The widget is returned but never kept or drawn, unlike EMI, which shows added
                // widgets on the recipe.
                public DrawableWidget addDrawable(int x, int y, int w, int h, DrawableWidget.DrawableWidgetConsumer c) {
                    return new DrawableWidget(x, y, w, h, c);
                }
                // Only the text is kept and the area is ignored, where EMI shows the tooltip while
                // the mouse is over that area.
                public void addTooltipText(List<Component> text, int x, int y, int w, int h) { tips.addAll(text); }
            };
            decorators.forEach(d -> d.decorateRecipe(recipe, widgets));
            out.add(new Shown(recipe, tips));
        }
        shown = List.copyOf(out);
    }

    /** The recipes EMI lists since its last reload. */
    public static List<Shown> shown() {
        return shown;
    }
}
