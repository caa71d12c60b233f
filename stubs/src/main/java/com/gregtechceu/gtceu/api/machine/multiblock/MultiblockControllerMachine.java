// Stand-in for GregTech CEu's MultiblockControllerMachine: checks its pattern each second and holds the parts found.
package com.gregtechceu.gtceu.api.machine.multiblock;

import java.util.ArrayList;
import java.util.List;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.pattern.BlockPattern;

import net.minecraft.core.Direction;

public class MultiblockControllerMachine extends MetaMachine {
    private final List<MultiblockPartMachine> parts = new ArrayList<>();
    private boolean formed;

    public MultiblockControllerMachine(BlockEntityCreationInfo info) {
        super(info);
        // First in the tick, so the machine's own tasks see this tick's structure.
        subscribeServerTick(() -> {
            if (getOffsetTimer() % 20 == 0) checkPattern();
        });
    }

    public boolean isFormed() {
        return formed;
    }

    public List<MultiblockPartMachine> getParts() {
        return parts;
    }

    /**
     * Matches the definition's pattern around the controller, facing its front first and then the other horizontal
     * sides (the front turns to the side that matched); forms or breaks the structure.
     */
    public void checkPattern() {
        BlockPattern pattern = getDefinition() instanceof MultiblockMachineDefinition m ? m.getPattern() : null;
        if (pattern != null && getLevel() != null) {
            List<Direction> fronts = new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
            fronts.remove(getFrontFacing());
            fronts.add(0, getFrontFacing());
            for (Direction front : fronts) {
                List<MultiblockPartMachine> found = pattern.match(getLevel(), getBlockPos(), front);
                if (found != null) {
                    setFrontFacing(front);
                    onStructureFormed(found);
                    return;
                }
            }
        }
        if (formed) onStructureInvalid();
    }

    /** The structure holds: the parts join this controller. */
    public void onStructureFormed(List<MultiblockPartMachine> found) {
        parts.forEach(p -> p.removedFromController(this));
        parts.clear();
        parts.addAll(found);
        parts.forEach(p -> p.addedToController(this));
        formed = true;
    }

    public void onStructureInvalid() {
        parts.forEach(p -> p.removedFromController(this));
        parts.clear();
        formed = false;
    }

    /** The client also learns whether the structure is formed. */
    @Override
    protected void syncTo(MetaMachine copy) {
        super.syncTo(copy);
        if (copy instanceof MultiblockControllerMachine c) c.formed = formed;
    }
}
