package net.miterix.conflux.client;

import com.gregtechceu.gtceu.api.recipe.gui.viewer.GTViewerVisibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.miterix.conflux.ConfluxConfigs;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.GatedRecipeRule;
import net.miterix.conflux.common.research.ResearchTreeRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Researched-recipe visibility — describing a {@link GatedRecipeRule} and hiding its
 * recipe when the player is outside its discipline (unless the opt-in override is on).
 *
 * <p>The hidden/not-hidden signal feeds {@link ConfluxViewerRules}, a {@link GTViewerVisibility}
 * rule, and the viewer is refreshed when the discipline changes ({@link #onDisciplineMaybeChanged}).
 */
public final class ConfluxRecipeVisibility {

    private ConfluxRecipeVisibility() {
    }

    /** Discipline + override state the viewer was last built for (rebuild when it changes). */
    private static String builtFor = "";

    /**
     * Encodes everything that decides which recipes are hidden: override, node count, discipline,
     * and the indices of in-scope hiding rules. For example, "hide;42;void;0,3,". A null
     * discipline appends "null".
     */
    private static String signature(@Nullable String discipline) {
        StringBuilder sb = new StringBuilder();
        sb.append(showOthers() ? "show;" : "hide;")
                .append(ResearchTreeRegistry.INSTANCE.getAllNodes().size()).append(';')
                .append(discipline).append(';');
        List<GatedRecipeRule> rules = GatedRecipeRegistry.INSTANCE.getRules();
        // Indices depend on rule order, so reordering the rules also forces a rebuild.
        for (int i = 0; i < rules.size(); i++) {
            GatedRecipeRule r = rules.get(i);
            if (r.hides() && r.inScope(discipline)) sb.append(i).append(',');
        }
        return sb.toString();
    }

    /** The client-only opt-in: off hides out-of-discipline gated recipes. */
    private static boolean showOthers() {
        ConfluxConfigs cfg = ConfluxConfigs.INSTANCE;
        return cfg != null && cfg.showOtherDisciplineRecipes;
    }

    /**
     * Tooltip lines describing any discipline gating that applies to a recipe whose
     * outputs (and, for a crafting recipe, stated id) are the given ones. Empty when
     * the recipe is ungated. Lines are pre-coloured (header, grey detail).
     *
     * @param id            the recipe id when known, else null
     * @param outputs       the recipe's outputs
     * @param craftingRecipe true to match a crafting recipe by its stated id, else by item output
     */
    public static List<Component> describe(@Nullable ResourceLocation id, List<ItemStack> outputs,
                                           boolean craftingRecipe) {
        List<Component> out = new ArrayList<>();
        for (GatedRecipeRule rule : GatedRecipeRegistry.INSTANCE.getRules()) {
            // Rules with neither an only nor an except list have nothing to describe, so they add
            // no tooltip line.
            if (rule.onlyDisciplines().isEmpty() && rule.exceptDisciplines().isEmpty()) continue;
            if (!matches(rule, id, outputs, craftingRecipe)) continue;
            // The header is added once, before the first matching rule's line.
            if (out.isEmpty()) out.add(Component.literal("§dDiscipline recipe"));
            // When both lists are set, the only list wins and the except list is not shown.
            String who = !rule.onlyDisciplines().isEmpty()
                    ? String.join(", ", rule.onlyDisciplines())
                    : String.join(", ", rule.exceptDisciplines());
            boolean closes = !rule.onlyDisciplines().isEmpty();
            String text;
            // An empty flag selects the plain "Closed to"/"Only for" wording; any flag selects the
            // "Needs research" wording.
            if (rule.flag().isEmpty()) {
                text = closes ? "Closed to: " + who : "Only for: " + who;
            } else {
                text = closes ? "Needs research for: " + who
                        : "Needs research, except for: " + who;
            }
            out.add(Component.literal("§7" + text));
        }
        return out;
    }

    private static boolean matches(GatedRecipeRule rule, @Nullable ResourceLocation id,
                                   List<ItemStack> outputs, boolean craftingRecipe) {
        if (craftingRecipe) {
            // A stated crafting id match is enough on its own; outputs are checked only if it
            // fails.
            if (id != null && rule.namesCraftingId(id)) return true;
            for (ItemStack o : outputs) {
                // Without an id, the placeholder minecraft:none is passed so matching by output
                // can still run.
                if (rule.namesCraftingRecipe(id == null ? ResourceLocation.withDefaultNamespace("none") : id, o)) return true;
            }
            return false;
        }
        if (id != null && rule.recipeIds().contains(id)) return true;
        for (ItemStack o : outputs) {
            if (o.isEmpty()) continue;
            if (rule.outputItems().contains(BuiltInRegistries.ITEM.getKey(o.getItem()))) return true;
            for (TagKey<Item> tag : rule.outputTags()) {
                if (o.is(tag)) return true;
            }
        }
        return false;
    }

    /**
     * Whether a recipe is hidden for the player's current discipline: it matches a
     * hiding rule in scope for that discipline and the opt-in show-others override is off.
     *
     * @param id            the recipe id when known, else null
     * @param outputs       the recipe's outputs
     * @param craftingRecipe true to match a crafting recipe by its stated id
     */
    public static boolean hidden(@Nullable ResourceLocation id, List<ItemStack> outputs, boolean craftingRecipe) {
        // The override short-circuits before the discipline is read, so nothing is hidden while it
        // is on.
        if (showOthers()) return false;
        String discipline = ClientResearchCache.getDisciplineInfo().disciplineId();
        for (GatedRecipeRule rule : GatedRecipeRegistry.INSTANCE.getRules()) {
            if (!rule.hides() || !rule.inScope(discipline)) continue;
            if (craftingRecipe) {
                for (ItemStack o : outputs) {
                    if (rule.namesCraftingRecipe(Objects.requireNonNullElse(id, ResourceLocation.withDefaultNamespace("none")), o)) return true;
                }
                // A crafting recipe with no outputs can still be hidden by its id, checked against
                // an empty stack.
                if (outputs.isEmpty() && id != null && rule.namesCraftingRecipe(id, ItemStack.EMPTY)) return true;
            } else {
                if (id != null && rule.recipeIds().contains(id)) return true;
                for (ItemStack o : outputs) {
                    // Empty stacks are skipped, so they never match an item or tag rule.
                    if (o.isEmpty()) continue;
                    if (rule.outputItems().contains(BuiltInRegistries.ITEM.getKey(o.getItem()))) return true;
                    for (TagKey<Item> tag : rule.outputTags()) if (o.is(tag)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Refresh the recipe viewers iff the effective discipline state changed since the
     * viewer was last built. No-op when nothing changed.
     */
    public static void onDisciplineMaybeChanged() {
        String now = signature(ClientResearchCache.getDisciplineInfo().disciplineId());
        // An equal signature means the viewer already reflects this state, so the refresh is
        // skipped.
        if (now.equals(builtFor)) return;
        builtFor = now;
        GTViewerVisibility.refresh();
        ConfluxEmiRefresh.reloadRecipes();
    }

    /** Mark the viewer as built for the current discipline. */
    public static void builtNow() {
        // Records the state without refreshing, so the next onDisciplineMaybeChanged refreshes
        // only on a real change.
        builtFor = signature(ClientResearchCache.getDisciplineInfo().disciplineId());
    }
}
