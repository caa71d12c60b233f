/*
 * Defines the sided multi-type data capability. At capability registration it binds the capability
 * to each registered block that is a GT machine block or whose class name starts with net.miterix.
 * find resolves the capability for one side of a block entity and yields null outside a level.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * The capability that lets a machine accept more than one data type.
 *
 * <p>
 * Registered against GT machine blocks and against blocks whose class lives
 * under {@code net.miterix.}.</p>
 */
public final class ConfluxMultiHandlerCapability {

    /**
     * Being sided, it lets a machine answer differently on each face or refuse a face.
     */
    public static final BlockCapability<IConfluxMultiHandler, Direction> MULTI_DATA = BlockCapability.createSided(
            PhoenixConflux.id("conflux_multi_data"),
            IConfluxMultiHandler.class);

    private ConfluxMultiHandlerCapability() {}

    @Nullable
    public static IConfluxMultiHandler find(BlockEntity be, Direction side) {
        if (be.getLevel() == null) {
            return null;
        }
        return be.getLevel().getCapability(MULTI_DATA, be.getBlockPos(), be.getBlockState(), be, side);
    }

    public static void register(RegisterCapabilitiesEvent event) {
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof MetaMachineBlock ||
                    block.getClass().getName().startsWith("net.miterix.")) {
                // The provider yields a handler only when the block entity implements Holder, so
                // any other block covered here simply has no capability.
                event.registerBlock(MULTI_DATA,
                        (level, pos, state, be, side) -> be instanceof ConfluxMultiHandlerCapability.Holder h ?
                                h.getConfluxMultiHandler(side) : null,
                        block);
            }
        }
    }

    /**
     * Anything that hands out the multi-type data capability.
     */
    public interface Holder {
        @Nullable
        IConfluxMultiHandler getConfluxMultiHandler(@Nullable Direction side);
    }
}
