package net.miterix.conflux.common.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.miterix.conflux.ConfluxDataType;

import org.jetbrains.annotations.Nullable;

/**
 * How the pipe network sees a destination: a single-type data handler, a
 * multi-type handler, or both.
 *
 * <p>
 * When both are present the single handler takes precedence and the multi
 * handler is not used.</p>
 */
public final class ConfluxEndpoint {

    @Nullable
    private final IConfluxDataHandler single;
    @Nullable
    private final IConfluxMultiHandler multi;

    private ConfluxEndpoint(@Nullable IConfluxDataHandler single, @Nullable IConfluxMultiHandler multi) {
        this.single = single;
        this.multi = multi;
    }

    @Nullable
    public static ConfluxEndpoint find(Level level, BlockPos pos, Direction side) {
        BlockEntity be = level.getBlockEntity(pos);
        // Pipe segments are never destinations, so a network never delivers into its own cables.
        if (be == null || be instanceof ConfluxPipeBlockEntity) {
            return null;
        }
        IConfluxDataHandler single = ConfluxDataCapability.find(be, side);
        IConfluxMultiHandler multi = ConfluxMultiHandlerCapability.find(be, side);
        // An endpoint always has at least one handler.
        if (single == null && multi == null) {
            return null;
        }
        return new ConfluxEndpoint(single, multi);
    }

    /**
     * Whether {@code type} is worth sending here. A plural handler answers yes
     * to anything and sorts it out when the insert happens.
     */
    public boolean accepts(ConfluxDataType type) {
        if (single != null) {
            // A single handler of another type rejects the data even when a multi handler is also
            // present.
            return single.getDataType() == type;
        }
        return multi != null;
    }

    /**
     * Offers {@code amount} of {@code type}, returns what was taken.
     */
    public long insert(ConfluxDataType type, long amount) {
        if (single != null) {
            return single.getDataType() == type ? single.insert(amount) : 0L;
        }
        // The multi handler may take less than offered, or nothing.
        return multi != null ? multi.insert(type, amount) : 0L;
    }
}
