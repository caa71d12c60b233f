package net.miterix.conflux.common.research;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The recipe-gating check for crafting. Two kinds of gate feed it:
 * <ul>
 * <li><em>Direct</em> — derived from {@code flag} unlocks ({@link ResearchTreeRegistry#getGatedRecipes()}); names the
 * exact recipe id, so blocking is a direct id lookup.</li>
 * <li><em>Rules</em> — {@link GatedRecipeRule}s that gate a recipe by its id / result and apply only to the
 * disciplines in their scope; the recipe is blocked if any applying rule blocks it.</li>
 * </ul>
 * A player in creative mode may always craft a gated recipe; otherwise it requires the relevant flag(s).
 */
public final class ConfluxRecipeGate {

    private ConfluxRecipeGate() {}

    /** Whether {@code player} is blocked from crafting {@code holder}. */
    public static boolean blocks(ServerPlayer player, RecipeHolder<?> holder) {
        // Creative players skip both the direct table and the rules.
        if (player.isCreative()) return false;
        if (blocks(player, holder.id())) return true; // direct: flag-derived gated recipes
        final List<GatedRecipeRule> rules = GatedRecipeRegistry.INSTANCE.getRules();
        // With no rules, only the direct table can block, and that was already checked above.
        if (rules.isEmpty()) return false;

        final UUID team = ResearchTeamHelper.getTeamId(player);
        final WorldResearchData data = WorldResearchData.get(player.serverLevel());
        final String discipline = data.getDiscipline(team);

        ItemStack result = null; // resolved lazily, only if some rule applies
        for (final GatedRecipeRule rule : rules) {
            // Rules that don't cover crafting, or whose scope excludes the team's discipline, are
            // skipped before the result is resolved.
            if (!rule.crafting() || !rule.inScope(discipline)) continue;
            if (result == null) result = holder.value().getResultItem(player.serverLevel().registryAccess());
            // A rule blocks only when it names this recipe (by id or result) and its flag check
            // fails for the team. The first such rule decides.
            if (rule.namesCraftingRecipe(holder.id(), result)
                    && rule.blocks(discipline, flag -> data.hasFlag(team, flag))) return true;
        }
        return false;
    }

    /**
     * Id-only block check, for callers that only have a {@code ResourceLocation}.
     * Direct-table lookups only — rule gates require the full recipe.
     */
    public static boolean blocks(ServerPlayer player, ResourceLocation recipeId) {
        final String flag = ResearchTreeRegistry.INSTANCE.getGatedRecipes().get(recipeId);
        // Ids absent from the direct table are never blocked here.
        if (flag == null || player.isCreative()) return false;
        return !WorldResearchData.get(player.serverLevel()).hasFlag(ResearchTeamHelper.getTeamId(player), flag);
    }
}
