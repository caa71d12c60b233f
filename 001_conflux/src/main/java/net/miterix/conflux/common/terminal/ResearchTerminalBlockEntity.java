/*
 * Links a terminal block to its owning team's research data. Pipes reach it through
 * getConfluxMultiHandler. That handler forwards inserts and reads to ConfluxDataStore under the
 * owner's team id and refuses extraction, so the terminal keeps nothing of its own except the
 * owner. With no owner, or on the client, the handler stores nothing and reports zero. openScreen
 * reaches the client screen through a nested class.
 */
package net.miterix.conflux.common.terminal;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.client.ResearchTerminalScreen;
import net.miterix.conflux.common.pipe.ConfluxMultiHandlerCapability;
import net.miterix.conflux.common.pipe.IConfluxMultiHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A research terminal. Data piped into any face goes to the owning team's
 * {@link ConfluxDataStore}, up to the terminal's capacity per type; research spends it from there.
 */
public class ResearchTerminalBlockEntity extends BlockEntity implements ConfluxMultiHandlerCapability.Holder {

    /** Data a terminal holds per available type. */
    public static final long CAPACITY = 1_000_000L;

    @Nullable
    private UUID owner;

    /**
     * Inserts count against the team's total in the shared store, so several terminals of one team
     * share one capacity per type instead of adding theirs together.
     */
    private final IConfluxMultiHandler handler = new IConfluxMultiHandler() {
        @Override
        public long insert(ConfluxDataType type, long amount) {
            ConfluxDataStore store = store();
            // Accepts nothing with no owner, on the client side, or for a zero or negative amount;
            // otherwise the store clamps the amount to capacity.
            return store == null || amount <= 0 ? 0L : store.insert(owner, type, amount, getCapacity(type));
        }

        /** Data spent at a terminal is gone; nothing is pulled back out. */
        @Override
        public long extract(ConfluxDataType type, long amount) {
            return 0L;
        }

        @Override
        public long getStored(ConfluxDataType type) {
            ConfluxDataStore store = store();
            // Reports the team's whole store, not an amount kept at this terminal.
            return store == null ? 0L : store.stored(owner, type);
        }

        @Override
        public long getCapacity(ConfluxDataType type) {
            return ResearchTerminalBlockEntity.this.getCapacity(type);
        }
    };

    public ResearchTerminalBlockEntity(BlockPos pos, BlockState state) {
        // Reads TERMINAL_ENTITY.get(), so the block entity type must be registered before any
        // terminal is made.
        super(ConfluxTerminalRegistry.TERMINAL_ENTITY.get(), pos, state);
    }

    /** Zero for a type that is not available (arcane without Ars Nouveau). */
    public long getCapacity(ConfluxDataType type) {
        return type.isAvailable() ? CAPACITY : 0L;
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID team) {
        owner = team;
        // setChanged marks the block entity for saving, so the new owner survives a reload.
        setChanged();
    }

    @Nullable
    private ConfluxDataStore store() {
        // Null on the client or with no owner; every handler call checks for this.
        return owner != null && level instanceof ServerLevel server ? ConfluxDataStore.get(server) : null;
    }

    @Override
    public IConfluxMultiHandler getConfluxMultiHandler(@Nullable Direction side) {
        // One handler serves all faces, and the null side as well.
        return handler;
    }

    /** Client only (called when the block is used on the client): the research screen for this terminal. */
    public void openScreen() {
        ClientAccess.open(this);
    }

    /** Holds the client classes apart, so verifying this block entity on a server never loads them. */
    private static final class ClientAccess {
        static void open(ResearchTerminalBlockEntity terminal) {
            Minecraft.getInstance().setScreen(new ResearchTerminalScreen(terminal));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag resets the owner to null, so a loaded terminal never keeps an owner from
        // before.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
