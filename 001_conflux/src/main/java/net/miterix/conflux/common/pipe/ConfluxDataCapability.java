package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.capability.GTCapability;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * The Conflux data capability: the only thing the pipe network traverses. Any
 * block exposing it is a sink for the pipe type carrying its data type.
 */
public final class ConfluxDataCapability {

    /**
     * A sided capability, so a holder may hand out a different handler per face, or none.
     */
    public static final BlockCapability<IConfluxDataHandler, Direction> DATA = BlockCapability.createSided(
            PhoenixConflux.id("conflux_data"),
            IConfluxDataHandler.class);

    private ConfluxDataCapability() {}

    /**
     * The handler a block entity exposes on one side, or null when it has none
     * or is not in a level.
     */
    @Nullable
    public static IConfluxDataHandler find(BlockEntity be, Direction side) {
        // A block entity that is not yet in a level has no capability lookup, so it yields null.
        if (be.getLevel() == null) {
            return null;
        }
        return be.getLevel().getCapability(DATA, be.getBlockPos(), be.getBlockState(), be, side);
    }

    public static void register(RegisterCapabilitiesEvent event) {
        // Only blocks already in the registry when this event fires get a provider.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Pipes expose their cover container as the coverable capability.
            if (block instanceof ConfluxPipeBlock) {
                event.registerBlock(GTCapability.CAPABILITY_COVERABLE,
                        (level, pos, state, be, side) -> be instanceof ConfluxPipeBlockEntity pipe ?
                                pipe.getCoverContainer() : null,
                        block);
            }
            // GT machines and pipes may hand out the data capability.
            if (block instanceof MetaMachineBlock || block instanceof ConfluxPipeBlock) {
                // A block whose entity does not implement Holder resolves to null, so being a
                // machine block alone exposes no data handler.
                event.registerBlock(DATA,
                        (level, pos, state, be, side) -> be instanceof ConfluxDataCapability.Holder h ?
                                h.getConfluxDataHandler(side) : null,
                        block);
            }
        }
    }

    /**
     * Anything that hands out the Conflux data capability.
     */
    public interface Holder {
        @Nullable
        IConfluxDataHandler getConfluxDataHandler(@Nullable Direction side);
    }
}
