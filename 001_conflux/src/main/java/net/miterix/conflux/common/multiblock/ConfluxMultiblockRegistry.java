/*
 * Registers two GregTech multiblock controllers through the mod's registrate and keeps their
 * entries in public static fields. init() must run once during mod setup; until then both fields
 * stay null. The Panoptic Engine's block pattern is assembled from PanopticEngineShape when
 * GregTech asks for it. The Logic Bench's pattern is written out inline. Both use GregTech's dummy
 * recipe type and a robust or solid casing model with a GregTech overlay.
 */
package net.miterix.conflux.common.multiblock;

import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.pattern.FactoryBlockPattern;
import com.gregtechceu.gtceu.api.pattern.Predicates;
import com.gregtechceu.gtceu.api.pattern.TraceabilityPredicate;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;
import com.gregtechceu.gtceu.common.data.GTBlocks;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.hatch.ConfluxPartAbility;
import net.miterix.conflux.common.panoptic.PanopticEngineMachine;
import net.miterix.conflux.common.panoptic.PanopticEngineShape;
import net.miterix.conflux.common.puzzle.LogicBenchMachine;

/**
 * The Conflux GregTech multiblocks: the Panoptic Engine (shape from {@link PanopticEngineShape})
 * and the Logic Bench. Neither runs recipes; their controllers tick on their own.
 */
public final class ConfluxMultiblockRegistry {

    private ConfluxMultiblockRegistry() {}

    /**
     * These stay null until init() has run.
     */
    public static MachineEntry<MultiblockMachineDefinition> PANOPTIC_ENGINE;
    public static MachineEntry<MultiblockMachineDefinition> LOGIC_BENCH;

    public static void init() {
        var reg = PhoenixConflux.REGISTRATE;
        // This must run before the register calls, so that both controllers land in this tab.
        reg.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);

        // NON_Y_AXIS lets the controller face any horizontal direction but not up or down, and the
        // pattern turns with it.
        PANOPTIC_ENGINE = reg.multiblock("panoptic_engine", PanopticEngineMachine::new)
                .langValue("Panoptic Engine")
                .rotationState(RotationState.NON_Y_AXIS)
                .recipeType(GTRecipeTypes.DUMMY_RECIPES)
                .appearanceBlock(GTBlocks.CASING_TUNGSTENSTEEL_ROBUST)
                .tooltips(Component.literal("Grows your team's Panoptic tree from offerings."),
                        Component.literal("§7Once complete it pays out leaves or power.§r"))
                .pattern(def -> {
                    // The pattern lambda receives the machine definition, so the controller cell
                    // below matches this machine's own block.
                    FactoryBlockPattern p = FactoryBlockPattern.start();
                    // One aisle per z. The shape lists rows from the top down and GT reads an
                    // aisle's strings from the bottom up, so each slice is reversed.
                    for (String[] slice : PanopticEngineShape.slices()) {
                        String[] up = new String[slice.length];
                        // Example: a slice {"top", "mid", "bot"} becomes {"bot", "mid", "top"}, so
                        // the shape's first listed row ends up as the highest layer.
                        for (int i = 0; i < slice.length; i++) up[i] = slice[slice.length - 1 - i];
                        p.aisle(up);
                    }
                    // Every letter used in the shape needs a predicate here. H is the controller,
                    // C is plain robust tungstensteel casing and G is laminated glass; the pad
                    // letters E, M, D and F also accept casing.
                    return p.where('H', Predicates.controller(Predicates.blocks(def.getBlock())))
                            .where('C', engineCasing())
                            .where('G', Predicates.blocks(GTBlocks.CASING_LAMINATED_GLASS.get()))
                            // The pad under the controller: power out (or in), maintenance,
                            // Conflux data in, and fluid offerings in / leaves out.
                            .where('E', engineCasing().or(Predicates.abilities(PartAbility.OUTPUT_ENERGY,
                                    PartAbility.INPUT_ENERGY)))
                            .where('M', engineCasing().or(Predicates.abilities(PartAbility.MAINTENANCE)))
                            .where('D', engineCasing().or(Predicates.abilities(ConfluxPartAbility.CONFLUX_DATA_INPUT)))
                            .where('F', engineCasing().or(Predicates.abilities(PartAbility.IMPORT_FLUIDS,
                                    PartAbility.EXPORT_ITEMS)))
                            .where(' ', Predicates.any())
                            .build();
                })
                .workableCasingModel(gt("block/casings/solid/machine_casing_robust_tungstensteel"),
                        gt("block/multiblock/fusion_reactor"))
                .register();

        LOGIC_BENCH = reg.multiblock("logic_bench", LogicBenchMachine::new)
                .langValue("Logic Bench")
                .rotationState(RotationState.NON_Y_AXIS)
                .recipeType(GTRecipeTypes.DUMMY_RECIPES)
                .appearanceBlock(GTBlocks.CASING_STEEL_SOLID)
                .tooltips(Component.literal("Solves research by the logic board built around it."),
                        Component.literal("§7Needs a data item and the item to research in its input bus.§r"))
                // A hollow 3×3×3 of steel casing, controller on the front face; buses and the
                // energy hatch take any casing's place.
                .pattern(def -> FactoryBlockPattern.start()
                        .aisle("CCC", "CCC", "CCC")
                        .aisle("CCC", "C#C", "CCC")
                        .aisle("CSC", "CCC", "CCC")
                        .where('S', Predicates.controller(Predicates.blocks(def.getBlock())))
                        .where('C', Predicates.blocks(GTBlocks.CASING_STEEL_SOLID.get()).setMinGlobalLimited(14)
                                .or(Predicates.abilities(PartAbility.IMPORT_ITEMS).setMaxGlobalLimited(2))
                                .or(Predicates.abilities(PartAbility.EXPORT_ITEMS).setMaxGlobalLimited(2))
                                .or(Predicates.abilities(PartAbility.INPUT_ENERGY).setMaxGlobalLimited(2))
                                .or(Predicates.abilities(PartAbility.MAINTENANCE).setExactLimit(1)))
                        .where('#', Predicates.air())
                        .build())
                .workableCasingModel(gt("block/casings/solid/machine_casing_solid_steel"),
                        gt("block/multiblock/research_station"))
                .register();
    }

    /** A fresh predicate per use, so or-ing parts onto one cell does not change another. */
    private static TraceabilityPredicate engineCasing() {
        return Predicates.blocks(GTBlocks.CASING_TUNGSTENSTEEL_ROBUST.get());
    }

    private static ResourceLocation gt(String path) {
        // Every model path resolves in the gtceu namespace. For example,
        // "block/multiblock/research_station" becomes gtceu:block/multiblock/research_station.
        return ResourceLocation.fromNamespaceAndPath("gtceu", path);
    }
}
