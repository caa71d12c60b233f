/*
 * Registers the assembler recipes for the Conflux data pipes and the two bridge hatches. `init`
 * first adds one LV pipe recipe per data type, then hands each hatch array to `hatch`. `hatch`
 * builds a single IV recipe that consumes one pipe of every data type, so it depends on the same
 * `ConfluxRegistry.PIPES` entries the pipe recipes produce.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.data.tag.TagPrefix;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.GTMaterials;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;
import com.gregtechceu.gtceu.data.recipe.CustomTags;

import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.world.item.ItemStack;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.ConfluxRegistry;
import net.miterix.conflux.common.hatch.ConfluxHatches;

/**
 * Assembler recipes for the Conflux pipe blocks and the bridge hatches.
 */
public final class ConfluxPipeRecipes {

    private ConfluxPipeRecipes() {}

    public static void init(RecipeOutput provider) {
        // One data pipe recipe per data type, told apart by circuit number.
        for (var type : ConfluxDataType.values()) {
            // Every pipe recipe takes the same plates and wire, so only the circuit number tells
            // them apart: the first data type gets circuit 1, the second circuit 2, and so on.
            GTRecipeTypes.ASSEMBLER_RECIPES
                    .recipeBuilder("conflux_" + type.id() + "_data_pipe")
                    .inputItems(TagPrefix.plate, GTMaterials.Steel, 2)
                    .inputItems(TagPrefix.wireFine, GTMaterials.Copper, 4)
                    .circuitMeta(type.ordinal() + 1)
                    .outputItems(new ItemStack(ConfluxRegistry.PIPES.get(type).get(), 4))
                    .duration(100)
                    .EUt(GTValues.VA[GTValues.LV])
                    .save(provider);
        }

        // Hatches are made at IV.
        hatch(provider, "conflux_data_input_hatch",  ConfluxHatches.DATA_INPUT);
        hatch(provider, "conflux_data_output_hatch", ConfluxHatches.DATA_OUTPUT);
    }

    private static void hatch(RecipeOutput provider, String id, MachineEntry<MachineDefinition>[] entries) {
        // The array is indexed by voltage tier and only the IV slot is used; a null array or an
        // empty IV slot skips the recipe silently.
        var machine = entries == null ? null : entries[GTValues.IV];
        if (machine == null) return;

        var builder = GTRecipeTypes.ASSEMBLER_RECIPES
                .recipeBuilder(id)
                .inputItems(GTMachines.HULL[GTValues.IV].asStack())
                .inputItems(CustomTags.IV_CIRCUITS, 2);
        // One pipe of each data type is an ingredient, so adding a data type also changes this
        // recipe.
        for (var type : ConfluxDataType.values()) {
            builder = builder.inputItems(ConfluxRegistry.PIPES.get(type).get(), 1);
        }
        // Runs for 300 ticks at the IV tier's voltage.
        builder.outputItems(machine.asStack())
                .duration(300)
                .EUt(GTValues.VA[GTValues.IV])
                .save(provider);
    }
}
