/*
 * Hands EMI a filter that removes recipes and a decorator for the recipes that remain, both taken
 * from ConfluxEmiRefresh.
 */
package net.miterix.conflux.client;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

/** EMI's entry to recipe visibility: hides what ConfluxEmiRefresh hides and marks the rest. */
@EmiEntrypoint
public final class ConfluxEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        registry.removeRecipes(ConfluxEmiRefresh::hide);
        registry.addRecipeDecorator(ConfluxEmiRefresh::decorate);
    }
}
