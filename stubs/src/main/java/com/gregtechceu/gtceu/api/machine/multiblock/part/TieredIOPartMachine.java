// Stand-in for GregTech CEu's TieredIOPartMachine: a part of a voltage tier that moves things one way.
package com.gregtechceu.gtceu.api.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;

public class TieredIOPartMachine extends MultiblockPartMachine {
    protected final int tier;
    protected final IO io;

    public TieredIOPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info);
        this.tier = tier;
        this.io = io;
    }
}
