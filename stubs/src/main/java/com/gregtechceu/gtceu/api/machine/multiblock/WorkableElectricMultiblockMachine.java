// Stand-in for GregTech CEu's WorkableElectricMultiblockMachine: a powered multiblock reaching its parts' handlers (no recipe engine here).
package com.gregtechceu.gtceu.api.machine.multiblock;

import java.util.ArrayList;
import java.util.List;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.feature.IMuiMachine;

public class WorkableElectricMultiblockMachine extends MultiblockControllerMachine implements IMuiMachine {

    public WorkableElectricMultiblockMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    /** The handlers of cap on this controller and its parts that move things io's way (BOTH counts for either). */
    public List<IRecipeHandler<?>> getCapabilitiesFlat(IO io, RecipeCapability<?> cap) {
        List<IRecipeHandler<?>> out = new ArrayList<>();
        List<MetaMachine> machines = new ArrayList<>(getParts());
        machines.add(0, this);
        for (MetaMachine m : machines) {
            for (IRecipeHandler<?> h : m.getTraits(IRecipeHandler.class)) {
                if (h.getCapability() == cap && (h.getHandlerIO() == io || h.getHandlerIO() == IO.BOTH)) out.add(h);
            }
        }
        return out;
    }

    /** GT's default machine screen; here an empty panel. */
    @Override
    public ModularPanel<?> buildUI(PosGuiData data, PanelSyncManager syncManager, UISettings settings) {
        return ModularPanel.defaultPanel("multiblock", 176, 166);
    }
}
