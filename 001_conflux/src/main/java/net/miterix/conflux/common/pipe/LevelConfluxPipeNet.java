/*
 * Stores every Conflux pipe net of one server level as that level's saved data. `getOrCreate`
 * builds a fresh holder, or rebuilds one from the saved tag, under `DATA_ID`. The base class calls
 * `createNetInstance` whenever it needs a new net, and each net is bound to this holder.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class LevelConfluxPipeNet extends LevelPipeNet<ConfluxPipeData, ConfluxPipeNet> {

    /**
     * Saved data is read and written under this key, so changing it makes existing worlds load an
     * empty network.
     */
    private static final String DATA_ID = "phoenix_conflux_pipe_net";

    /**
     * Create-or-get the network for this level, loaded from saved data
     * on first access.
     */
    public static LevelConfluxPipeNet getOrCreate(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        () -> new LevelConfluxPipeNet(level),
                        (tag, registries) -> new LevelConfluxPipeNet(level, tag, registries),
                        null),
                DATA_ID);
    }

    public LevelConfluxPipeNet(ServerLevel level) {
        super(level);
    }

    /**
     * Used by the factory when saved data already exists for `DATA_ID`.
     */
    public LevelConfluxPipeNet(ServerLevel level, CompoundTag tag, HolderLookup.Provider registries) {
        super(level, tag, registries);
    }

    @Override
    protected ConfluxPipeNet createNetInstance() {
        return new ConfluxPipeNet(this);
    }
}
