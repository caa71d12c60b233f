// Stand-in for GregTech CEu's MetaMachine: a machine block entity holding its state, traits, owner and tick tasks.
package com.gregtechceu.gtceu.api.machine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.annotations.SaveField;
import com.gregtechceu.gtceu.api.sync_system.annotations.SyncToClient;
import com.gregtechceu.gtceu.common.machine.owner.MachineOwner;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

public class MetaMachine extends BlockEntity {
    // Machines loaded in server levels. The stand-in level runs no block entity tickers, so they tick after each
    // level tick on the game bus.
    private static final Map<Level, Set<MetaMachine>> LOADED = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, e -> {
            Set<MetaMachine> machines = LOADED.get(e.getLevel());
            if (machines != null) List.copyOf(machines).forEach(MetaMachine::serverTick);
        });
    }

    private final List<Object> traits = new ArrayList<>();
    private final List<TickableSubscription> serverTicks = new ArrayList<>();
    private final SyncDataHolder syncDataHolder = new SyncDataHolder();
    @Nullable
    private MachineOwner owner;
    private Direction frontFacing = Direction.NORTH;

    public MetaMachine(BlockEntityCreationInfo info) {
        super(info.type(), info.pos(), info.state());
    }

    /** The machine at pos, or null. */
    @Nullable
    public static MetaMachine getMachine(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MetaMachine machine ? machine : null;
    }

    public boolean isRemote() {
        return level != null && level.isClientSide;
    }

    /** The definition of the machine block this sits in. */
    @Nullable
    public MachineDefinition getDefinition() {
        return getBlockState().getBlock() instanceof MetaMachineBlock block ? block.getDefinition() : null;
    }

    /** The side the machine's front faces. */
    public Direction getFrontFacing() {
        return frontFacing;
    }

    public void setFrontFacing(Direction facing) {
        frontFacing = facing;
    }

    // ── ticking ──

    public TickableSubscription subscribeServerTick(Runnable task) {
        TickableSubscription sub = new TickableSubscription(task);
        serverTicks.add(sub);
        return sub;
    }

    /** Keeps last if it is still subscribed, else subscribes the task anew. */
    public TickableSubscription subscribeServerTick(@Nullable TickableSubscription last, Runnable task) {
        return last != null && last.isStillSubscribed() ? last : subscribeServerTick(task);
    }

    public void serverTick() {
        serverTicks.removeIf(s -> !s.isStillSubscribed());
        for (TickableSubscription sub : List.copyOf(serverTicks)) sub.run();
    }

    /** Game time, the clock machines count periods by. */
    public long getOffsetTimer() {
        // This is plain game time with no per-machine offset, so all machines here count their
        // periods in step, whereas GT adds a random offset per machine.
        return level == null ? 0 : level.getGameTime();
    }

    public SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    // ── owner: set by the machine block when a player places it ──

    @Nullable
    public MachineOwner getOwner() {
        return owner;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return owner == null ? null : owner.getUUID();
    }

    public void setOwner(@Nullable MachineOwner owner) {
        this.owner = owner;
    }

    // ── traits: handlers (tanks, buses...) the machine carries ──

    public void attachTrait(Object trait) {
        traits.add(trait);
    }

    public <T> List<T> getTraits(Class<T> type) {
        return traits.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** What a probe shows of the machine (its recipe and progress); nothing by default. */
    public String status() {
        return "";
    }

    /** A click on the machine; nothing happens by default. */
    public InteractionResult onUse(ExtendedUseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public void onLoad() {
        if (level == null || level.isClientSide) return;
        LOADED.computeIfAbsent(level, l -> new LinkedHashSet<>()).add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        Set<MetaMachine> machines = LOADED.get(level);
        if (machines != null && machines.remove(this)) {
            onUnload();
        }
    }

    /** Runs when the machine leaves its level. */
    public void onUnload() {}

    // ── saved fields: GT's sync system saves and loads each @SaveField field under its name ──

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (Field f : saveFields()) {
            try {
                Object v = f.get(this);
                // Only long, int and float values are written, and a @SaveField of any other type
                // is passed over, whereas GT's sync system also saves other kinds of fields, such
                // as item and fluid handlers.
                if (v instanceof Long l) tag.putLong(f.getName(), l);
                else if (v instanceof Integer i) tag.putInt(f.getName(), i);
                else if (v instanceof Float x) tag.putFloat(f.getName(), x);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (Field f : saveFields()) {
            if (!tag.contains(f.getName(), Tag.TAG_ANY_NUMERIC)) continue;
            try {
                if (f.getType() == long.class) f.setLong(this, tag.getLong(f.getName()));
                else if (f.getType() == int.class) f.setInt(this, tag.getInt(f.getName()));
                else if (f.getType() == float.class) f.setFloat(this, tag.getFloat(f.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private List<Field> saveFields() {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = getClass(); c != MetaMachine.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(SaveField.class) || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    // ── the client's copies: a client holds its own machine for each one in the level it shows ──

    private static final Map<MetaMachine, MetaMachine> CLIENT_COPIES = new WeakHashMap<>();

    /**
     * GT's client sync, in one process: each machine loaded in the shown level gets a copy in the client's level,
     * loaded there (onLoad on the client side) and kept in step with its synced fields; copies of machines gone, or
     * of a level no longer shown, are unloaded.
     */
    public static void syncClient(Level shown, Level client) {
        Set<MetaMachine> machines = LOADED.getOrDefault(shown, Set.of());
        CLIENT_COPIES.entrySet().removeIf(e -> {
            boolean gone = !machines.contains(e.getKey()) || e.getValue().level != client;
            if (gone) e.getValue().onUnload();
            return gone;
        });
        for (MetaMachine machine : machines) {
            MetaMachine copy = CLIENT_COPIES.get(machine);
            boolean fresh = copy == null && machine.getDefinition() != null;
            if (fresh) {
                copy = machine.getDefinition().createMetaMachine(new BlockEntityCreationInfo(machine.getType(),
                        machine.getBlockPos(), machine.getBlockState()));
                copy.setLevel(client);
                CLIENT_COPIES.put(machine, copy);
            }
            if (copy == null) continue;
            machine.syncTo(copy);
            if (fresh) copy.onLoad();
        }
    }

    /** What GT sends the client: the front and the @SyncToClient fields. */
    protected void syncTo(MetaMachine copy) {
        copy.frontFacing = frontFacing;
        for (Class<?> c = getClass(); c != MetaMachine.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(SyncToClient.class) || Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    // This copies the reference, so a mutable object in a synced field is shared
                    // by the server machine and its client copy, whereas GT serializes the value
                    // and sends it to the client.
                    f.set(copy, f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
