// Stand-in for GregTech CEu's MultiblockPartMachine: a part (hatch, bus...) that joins the controllers whose structure holds it.
package com.gregtechceu.gtceu.api.machine.multiblock.part;

import java.util.ArrayList;
import java.util.List;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;

public class MultiblockPartMachine extends MetaMachine {
    private final List<MultiblockControllerMachine> controllers = new ArrayList<>();

    public MultiblockPartMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    public List<MultiblockControllerMachine> getControllers() {
        return controllers;
    }

    public void addedToController(MultiblockControllerMachine controller) {
        if (!controllers.contains(controller)) controllers.add(controller);
    }

    public void removedFromController(MultiblockControllerMachine controller) {
        controllers.remove(controller);
    }
}
