package net.miterix.conflux.common.hatch;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.LongSyncValue;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.machine.feature.IMuiMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.sync_system.annotations.SaveField;
import com.gregtechceu.gtceu.api.sync_system.annotations.SyncToClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.pipe.ConfluxDataCapability;
import net.miterix.conflux.common.pipe.ConfluxMultiHandlerCapability;
import net.miterix.conflux.common.pipe.IConfluxDataHandler;
import net.miterix.conflux.common.pipe.IConfluxMultiHandler;
import net.talmetro.wiki.ui.hud.Heroes;
import net.talmetro.wiki.ui.hud.HudModel;
import net.talmetro.wiki.ui.hud.HudTheme;
import net.talmetro.wiki.ui.hud.MachineHud;

import org.jetbrains.annotations.Nullable;

/**
 * Conflux Data Input/Output Hatch. It holds stored amounts of each of the five Conflux
 * data types and shows them in its own machine screen.
 *
 * <p>It is either an INPUT hatch (accepting data from pipes) or an OUTPUT hatch (pushing
 * its data into neighbouring pipes each tick). The IO is a constructor parameter so each
 * is its own registered machine. Both kinds hold all five types; they differ only in
 * direction.
 */
public class ConfluxDataHatchPartMachine extends TieredIOPartMachine
        implements ConfluxMultiHandlerCapability.Holder, IMuiMachine {

    /** Per data type, per hatch: the most data it holds. */
    public static final long CAPACITY = 64_000L;

    /** The most data an OUTPUT hatch sends a single neighbour per type per tick. */
    public static final long PUSH_RATE = 4_096L;

    private final IO io;

    // Stored per data type as saved and client-synced fields.
    @SaveField
    @SyncToClient
    private long material = 0;

    @SaveField
    @SyncToClient
    private long biological = 0;

    @SaveField
    @SyncToClient
    private long energetic = 0;

    @SaveField
    @SyncToClient
    private long computational = 0;

    @SaveField
    @SyncToClient
    private long arcane = 0;

    private final IConfluxMultiHandler handler;
    @Nullable
    private TickableSubscription tickSub;

    public ConfluxDataHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        this.io = io;
        this.handler = buildHandler();
    }

    // ── Visible storage ────────────────────────────────────────────────

    /** This hatch's INPUT/OUTPUT direction (fixed at placement). */
    public IO getIo() {
        return io;
    }

    /** What is held of {@code type}. */
    public long stored(ConfluxDataType type) {
        // This switch expression must cover every data type, so adding one fails to compile until
        // it is listed here.
        return switch (type) {
            case MATERIAL -> material;
            case BIOLOGICAL -> biological;
            case ENERGETIC -> energetic;
            case COMPUTATIONAL -> computational;
            case ARCANE -> arcane;
        };
    }

    private void set(ConfluxDataType type, long value) {
        switch (type) {
            case MATERIAL -> material = value;
            case BIOLOGICAL -> biological = value;
            case ENERGETIC -> energetic = value;
            case COMPUTATIONAL -> computational = value;
            case ARCANE -> arcane = value;
        }

        // The dirty key is the enum constant's name in lower case, so it must equal the field
        // name. MATERIAL gives "material". Renaming either side stops that field from syncing.
        getSyncDataHolder().markClientSyncFieldDirty(type.name().toLowerCase(Locale.ROOT));
        this.setChanged();
    }

    // ── Per-quantity storage (each quantity has its own balance) ──────────

    /**
     * Adds up to {@code amount} of {@code type}, clamped to capacity, returning how much was actually written.
     */
    public long deposit(ConfluxDataType type, long amount) {
        // Clamps to the room left, never below zero. A negative amount, or a store already at or
        // over capacity, accepts 0. With 60,000 held, a request of 10,000 accepts 4,000.
        long accept = Math.max(0L, Math.min(amount, CAPACITY - stored(type)));

        // Nothing is marked dirty or saved when nothing changes.
        if (accept > 0L) {
            set(type, stored(type) + accept);
        }
        return accept;
    }

    /**
     * Removes up to {@code amount} of {@code type}, returning how much was actually taken.
     */
    public long withdraw(ConfluxDataType type, long amount) {
        // Takes at most what is held, never below zero. With 1,000 held, a request of 4,096 takes
        // 1,000.
        long take = Math.max(0L, Math.min(amount, stored(type)));

        if (take > 0L) {
            set(type, stored(type) - take);
        }
        return take;
    }

    private IConfluxMultiHandler buildHandler() {
        return new IConfluxMultiHandler() {

            // An OUTPUT hatch refuses every pipe insert and returns 0.
            @Override
            public long insert(ConfluxDataType type, long amount) {
                // Only an INPUT hatch accepts data from a pipe.
                return io == IO.IN ? deposit(type, amount) : 0L;
            }

            // This always returns 0, so no neighbour can pull data out through the handler.
            @Override
            public long extract(ConfluxDataType type, long amount) {
                // Extraction is not exposed; OUTPUT data leaves only via the tick push.
                return 0L;
            }

            @Override
            public long getStored(ConfluxDataType type) {
                return stored(type);
            }

            @Override
            public long getCapacity(ConfluxDataType type) {
                return CAPACITY;
            }
        };
    }

    /**
     * The same handler is returned for every side, including a null side.
     */
    @Override
    @Nullable
    public IConfluxMultiHandler getConfluxMultiHandler(@Nullable Direction side) {
        return handler;
    }

    // ── Output hatch pushes into the pipes touching it ─────────────

    @Override
    public void onLoad() {
        super.onLoad();

        // Only OUTPUT hatches push, and only on the server. Passing the old tickSub back lets it
        // be reused rather than doubled.
        if (io == IO.OUT && !isRemote()) {
            tickSub = subscribeServerTick(tickSub, this::sendOn);
        }
    }

    /** Sends the data it holds into the neighbours touching it (other hatches excluded).
     * Each handler reports what it accepted and only that leaves here, so the amount held
     * is left untouched when nothing can take it. */
    private void sendOn() {
        // Both checks are repeated here because the tick can run before a level is attached.
        if (getLevel() == null || isRemote()) return;

        BlockPos self = getBlockPos();

        for (Direction side : Direction.values()) {
            BlockEntity neighbour = getLevel().getBlockEntity(self.relative(side));
            // Other Conflux hatches are skipped, so data never passes directly from hatch to
            // hatch.
            if (neighbour == null || (Object) neighbour instanceof ConfluxDataHatchPartMachine) continue;

            // A single-type handler only takes the type it was built for.
            IConfluxDataHandler single = ConfluxDataCapability.find(neighbour, side.getOpposite());
            // Else the multi handler.
            IConfluxMultiHandler multi = single == null
                    ? ConfluxMultiHandlerCapability.find(neighbour, side.getOpposite()) : null;

            // A single-type handler wins. The multi handler is looked up only when there is none.
            if (single == null && multi == null) continue;

            for (ConfluxDataType type : ConfluxDataType.values()) {
                // The held amount is re-read for each neighbour, so later sides see what earlier
                // sides already took.
                long held = stored(type);
                if (held <= 0L) continue;

                // The limit applies per neighbour, not per tick. With 10,000 held and six
                // neighbours that accept everything, 4,096 + 4,096 + 1,808 leaves in one tick.
                long budget = Math.min(held, PUSH_RATE);
                // A single-type handler built for another type gets nothing.
                long accepted = single != null
                        ? (single.getDataType() == type ? single.insert(budget) : 0L)
                        : multi.insert(type, budget);

                // Only what was accepted leaves the held amount.
                if (accepted > 0L) withdraw(type, accepted);
            }
        }
    }

    // ── GUI ────────────────────────────────────────────────────────────

    @Override
    public ModularPanel<?> buildUI(PosGuiData data, PanelSyncManager syncManager, UISettings settings) {
        // Sync the five stored amounts to the client so the screen shows them.
        syncManager.syncValue("material", 0, new LongSyncValue(() -> material, v -> material = v));
        syncManager.syncValue("biological", 0, new LongSyncValue(() -> biological, v -> biological = v));
        syncManager.syncValue("energetic", 0, new LongSyncValue(() -> energetic, v -> energetic = v));
        syncManager.syncValue("computational", 0, new LongSyncValue(() -> computational, v -> computational = v));
        syncManager.syncValue("arcane", 0, new LongSyncValue(() -> arcane, v -> arcane = v));

        // Actions sent from the screen are ignored.
        return MachineHud.build(this, data, syncManager, settings, (id, v) -> {}, this::hudModel);
    }

    private HudModel hudModel() {
        boolean in = io == IO.IN;

        return HudModel.of("Conflux Data " + (in ? "Input" : "Output") + " Hatch")
                .theme(HudTheme.DATA)
                .formed(() -> true)
                .hero(Heroes.dataFlow(Heroes.eased(() -> {
                    // The hero bar shows the fullest type's fill. With 16,000 of 64,000 held, it
                    // shows 0.25.
                    long most = 0;
                    for (ConfluxDataType t : ConfluxDataType.values()) {
                        most = Math.max(most, stored(t));
                    }
                    return most / (float) CAPACITY;
                }), 3, 0xFFFFC44D, HudTheme.DATA.accent()), 30)
                .badge(() -> in ? new HudModel.Badge("INPUT", 0xFF00E5CC)
                        : new HudModel.Badge("OUTPUT", 0xFFB08CFF))
                .subtitle(() -> in ? "Feeds data to the machine" : "Sends the machine's data on")
                .cells(() -> {
                    // The cells follow the enum order of the data types.
                    List<HudModel.Cell> cells = new ArrayList<>();
                    for (ConfluxDataType type : ConfluxDataType.values()) {
                        cells.add(HudModel.cell(type.displayName.toUpperCase(Locale.ROOT),
                                String.format(Locale.ROOT, "%,d", stored(type)),
                                "of " + String.format(Locale.ROOT, "%,d", CAPACITY),
                                0xFFFFC44D));
                    }
                    return cells;
                })
                .notes(() -> List.of(HudModel.line(in
                        ? "Pipe data in. Holds all five types."
                        : "Pipe data out. Holds all five types.", 0xFF6A9BAA)));
    }
}
