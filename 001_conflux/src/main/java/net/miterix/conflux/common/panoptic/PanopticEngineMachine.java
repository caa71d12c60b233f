package net.miterix.conflux.common.panoptic;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableFluidTank;
import com.gregtechceu.gtceu.api.misc.EnergyContainerList;
import com.gregtechceu.gtceu.api.sync_system.annotations.SaveField;
import com.gregtechceu.gtceu.api.sync_system.annotations.SyncToClient;
import com.gregtechceu.gtceu.common.machine.owner.MachineOwner;
import com.gregtechceu.gtceu.common.machine.owner.PlayerOwner;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.client.PanopticWorldRenderer;
import net.miterix.conflux.common.hatch.ConfluxDataHatchPartMachine;
import net.miterix.conflux.common.research.WorldResearchData;
import net.talmetro.wiki.util.TeamUtils;

import org.jetbrains.annotations.Nullable;

/**
 * The Panoptic Engine controller. It mirrors its owning team's tree state for the client, pays
 * out leaves or power once the tree is complete, takes offerings from its hatches and opens the
 * Panoptic screen on right-click.
 */
public class PanopticEngineMachine extends WorkableElectricMultiblockMachine {

    private static final int REFRESH_TICKS = 20;

    /** The tree's growth, mirrored from {@link PanopticData}. */
    @SaveField
    @SyncToClient
    private float growth = 0f;

    /** The team's tree shape seed. */
    @SaveField
    @SyncToClient
    private long treeSeed = 0L;

    /** The team's discipline as a small synced index (see {@link #indexOf}). */
    @SaveField
    @SyncToClient
    private int disciplineIndex = 3;

    /**
     * Server-side only and neither saved nor synced. After a load it stays false, pausing rewards
     * and mode switches, until the first refresh sets it.
     */
    private boolean complete = false;

    /** The smoothed growth drawn on the client. Never saved or synced. */
    private float shownGrowth = -1f;
    private long lastShownNanos = 0L;

    // What a completed tree gives back, chosen by the player:
    //
    //   LEAVES: one leaf of the team's discipline per leaf period, inserted into an output item
    //   hatch only if it fits there.
    //
    //   POWER: a fixed amount of EU every tick into the output energy hatches.

    /** The leaf-mode delivery period: one leaf per minute. */
    private static final int LEAF_PERIOD_TICKS = 1200;

    /** Leaves of the tree's discipline consumed to switch modes. */
    private static final int LEAVES_TO_CHANGE_MODE = 8;

    /** EU added to the output energy hatches each tick in power mode. */
    private static final long POWER_PER_TICK = GTValues.V[9] * 16;

    /** LEAVES: a leaf of the discipline, paid to the output hatch, once per period. */
    public static final int MODE_LEAVES = 0;

    /** POWER: energy every tick into the output energy hatches. */
    public static final int MODE_POWER = 1;

    /** The chosen reward mode. */
    @SaveField
    @SyncToClient
    private int mode = MODE_LEAVES;

    /** Ticks toward the next leaf. */
    @SaveField
    private int leafClock = 0;

    public PanopticEngineMachine(BlockEntityCreationInfo holder) {
        super(holder);
        // Registered in this order, so within one tick reward sees the completion a refresh in the
        // same tick has just read.
        subscribeServerTick(this::refresh);
        subscribeServerTick(this::reward);
    }

    private void refresh() {
        if (isRemote() || !isFormed() || !(getLevel() instanceof ServerLevel level)) return;
        // Runs once every 20 ticks, so completion, growth and discipline can lag the saved data by
        // up to that long.
        if (getOffsetTimer() % REFRESH_TICKS != 0) return;
        // Without an owner nothing is refreshed, and the machine keeps its last saved values.
        UUID team = team();
        if (team == null) return;

        // Completion comes from the world research flag, not from PanopticData's own complete
        // field, so reward and mode switching follow the flag.
        complete = WorldResearchData.get(level).hasFlag(team, PanopticData.COMPLETE_FLAG);

        PanopticData data = PanopticData.get(level);
        float g = data.growth(team);
        long seed = data.team(team).seed;
        int disc = indexOf(PanopticService.discipline(level, team));
        // Each field is marked for client sync only when it changed.
        if (g != growth) { growth = g; getSyncDataHolder().markClientSyncFieldDirty("growth"); }
        if (seed != treeSeed) { treeSeed = seed; getSyncDataHolder().markClientSyncFieldDirty("treeSeed"); }
        if (disc != disciplineIndex) {
            disciplineIndex = disc;
            getSyncDataHolder().markClientSyncFieldDirty("disciplineIndex");
        }
        // setChanged runs on every refresh, whether or not anything changed.
        setChanged();
    }

    /** The controller owner as a team id; a player owner maps to their team, or themselves without one. */
    @Nullable
    private UUID team() {
        MachineOwner owner = getOwner();
        if (owner == null) return null;
        if (owner instanceof PlayerOwner) {
            // Player owners map to their team id, or their own id without a team. Any other
            // owner's id is used as the team directly.
            return TeamUtils.getTeamIdOrPlayerFallback(owner.getUUID());
        }
        return owner.getUUID();
    }

    /** Map a discipline to a small synced index. Any unknown value (or null) becomes the default (3). */
    private static int indexOf(@Nullable String discipline) {
        // Must stay the exact inverse of getDiscipline. Index 3 stands for no discipline, so no
        // name maps to it.
        if (discipline == null) return 3;
        return switch (discipline) {
            case "phoenix" -> 0;
            case "sculk" -> 1;
            case "void" -> 2;
            case "sealed_a" -> 4;
            case "sealed_b" -> 5;
            default -> 3;
        };
    }

    // --- the payment ---------------------------------------------------------------------

    private void reward() {
        if (isRemote() || !isFormed() || !complete) return;

        if (mode == MODE_POWER) {
            // A flat amount into however many output energy hatches the structure has.
            List<IEnergyContainer> out = new ArrayList<>();
            for (IRecipeHandler<?> h : getCapabilitiesFlat(IO.OUT, EURecipeCapability.CAP)) {
                if (h instanceof IEnergyContainer e) out.add(e);
            }
            // The whole amount goes to EnergyContainerList to spread across the hatches. With no
            // output energy hatch nothing is produced. Power mode never advances leafClock.
            if (!out.isEmpty()) new EnergyContainerList(out).changeEnergy(POWER_PER_TICK);
            return;
        }

        // LEAVES: once per period, a leaf of the tree's discipline.
        if (++leafClock < LEAF_PERIOD_TICKS) return;
        // With no leaf item for the discipline the clock is not reset, so a leaf is paid on the
        // first tick one becomes available.
        ItemEntry<PanopticLeaves.LeafItem> prize = PanopticLeaves.of(getDiscipline());
        if (prize == null) return;
        ItemStack leaf = new ItemStack(prize.get());
        for (IRecipeHandler<?> handler : getCapabilitiesFlat(IO.OUT, ItemRecipeCapability.CAP)) {
            if (!(handler instanceof IItemHandlerModifiable items)) continue;
            // Simulate first: the leaf only lands if it fits.
            if (ItemHandlerHelper.insertItemStacked(items, leaf.copy(), true).isEmpty()) {
                ItemHandlerHelper.insertItemStacked(items, leaf, false);
                // The clock restarts only after a leaf has actually landed.
                leafClock = 0;
                setChanged();
                return;
            }
        }
        // No room: hold the clock at full rather than zeroing, so the leaf is paid as soon as
        // there is space instead of restarting the whole period.
        leafClock = LEAF_PERIOD_TICKS;
    }

    /**
     * Shift-right-click with leaves in the main hand: once the tree is complete, consumes
     * {@link #LEAVES_TO_CHANGE_MODE} leaves of its discipline to toggle the reward mode.
     */
    private InteractionResult changeMode(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof PanopticLeaves.LeafItem leaf)) return InteractionResult.PASS;
        if (!complete) {
            player.displayClientMessage(Component.literal("§cThe Engine has not finished seeing you yet."), true);
            return InteractionResult.CONSUME;
        }
        // getDiscipline can be null, which no leaf's discipline equals, so every leaf is refused
        // then.
        if (!leaf.discipline().equals(getDiscipline())) {
            player.displayClientMessage(Component.literal("§cThe Engine does not know that kind of leaf."), true);
            return InteractionResult.CONSUME;
        }
        // Only the main-hand stack counts here, while the screen path counts the whole pack.
        if (held.getCount() < LEAVES_TO_CHANGE_MODE) {
            player.displayClientMessage(Component.literal("§cIt wants " + LEAVES_TO_CHANGE_MODE + " leaves."), true);
            return InteractionResult.CONSUME;
        }
        held.shrink(LEAVES_TO_CHANGE_MODE);
        mode = mode == MODE_LEAVES ? MODE_POWER : MODE_LEAVES;
        // Restarting the clock means leaf mode begins a full period after every switch.
        leafClock = 0;
        getSyncDataHolder().markClientSyncFieldDirty("mode");
        setChanged();
        player.displayClientMessage(Component.literal(mode == MODE_POWER
                ? "§6The tree turns to power." : "§aThe tree sheds its leaves again."), true);
        return InteractionResult.CONSUME;
    }

    /**
     * The same mode switch, from the screen's button, paid from anywhere in the player's main
     * inventory. Returns a line for the screen to show.
     */
    public String switchModeFromScreen(ServerPlayer player) {
        if (!complete) return "The Engine has not finished seeing you yet.";
        // Counted across the whole pack before anything is taken, so leaves are never spent
        // without producing a switch.
        int have = 0;
        // Only the main inventory list is counted, not armour or the offhand.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof PanopticLeaves.LeafItem leaf
                    && leaf.discipline().equals(getDiscipline())) have += stack.getCount();
        }
        if (have < LEAVES_TO_CHANGE_MODE) {
            return "It wants " + LEAVES_TO_CHANGE_MODE + " of your leaves in your pack. You have "
                    + have + ".";
        }
        int left = LEAVES_TO_CHANGE_MODE;
        // Leaves are taken in slot order. With stacks of 5 and 6, the first gives all 5 and the
        // second gives 3.
        for (ItemStack stack : player.getInventory().items) {
            if (left <= 0) break;
            if (stack.getItem() instanceof PanopticLeaves.LeafItem leaf
                    && leaf.discipline().equals(getDiscipline())) {
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }
        mode = mode == MODE_LEAVES ? MODE_POWER : MODE_LEAVES;
        leafClock = 0;
        getSyncDataHolder().markClientSyncFieldDirty("mode");
        setChanged();
        return mode == MODE_POWER
                ? "The tree turns to power."
                : "The tree sheds its leaves again.";
    }

    /** Leaves a mode switch costs, so the screen can say it before you press. */
    public static int leavesToChangeMode() { return LEAVES_TO_CHANGE_MODE; }

    public int getMode() { return mode; }

    // --- paying offerings ----------------------------------------------------------------

    /**
     * Takes an offering's data from the input data hatches and its fluids from the input tanks.
     * Returns a line describing what is missing (nothing is taken then), or null once it is paid.
     */
    @Nullable
    public String pay(PanopticOffering offering) {
        // A free offering returns at once without looking at any hatch or tank.
        if (offering.isFree()) return null;

        // THE CHECK IS WHOLE. Every requirement is measured before any one of them is taken, so a
        // refused offering costs nothing.
        List<String> missing = new ArrayList<>();
        long[] stored = new long[ConfluxDataType.values().length];
        List<ConfluxDataHatchPartMachine> dataHatches = new ArrayList<>();
        // Only input data hatches count. Their stored amounts are summed per type, so one
        // requirement can be met across several hatches.
        for (MultiblockPartMachine part : getParts()) {
            if (part instanceof ConfluxDataHatchPartMachine hatch && hatch.getIo() == IO.IN) {
                dataHatches.add(hatch);
                for (ConfluxDataType t : ConfluxDataType.values()) {
                    stored[t.ordinal()] += hatch.stored(t);
                }
            }
        }
        for (ConfluxDataType t : ConfluxDataType.values()) {
            long need = offering.data()[t.ordinal()];
            if (need > stored[t.ordinal()]) {
                missing.add(String.format(Locale.ROOT, "%,d more %s",
                        need - stored[t.ordinal()], t.displayName));
            }
        }

        List<NotifiableFluidTank> tanks = new ArrayList<>();
        for (MultiblockPartMachine part : getParts()) {
            for (NotifiableFluidTank tank : part.getTraits(NotifiableFluidTank.class)) {
                // Tanks marked IN and tanks marked BOTH are both drawn from.
                if (tank.handlerIO == IO.IN || tank.handlerIO == IO.BOTH) tanks.add(tank);
            }
        }
        for (PanopticOffering.FluidCost cost : offering.fluids()) {
            Fluid fluid = fluidOf(cost.fluidId());
            int have = 0;
            for (NotifiableFluidTank tank : tanks) {
                // A simulated drain of Integer.MAX_VALUE measures how much of this fluid the tank
                // holds without moving any.
                have += tank.drainInternal(
                        new FluidStack(fluid, Integer.MAX_VALUE), IFluidHandler.FluidAction.SIMULATE).getAmount();
            }
            if (have < cost.millibuckets()) {
                missing.add(String.format(Locale.ROOT, "%,d more mB of %s",
                        cost.millibuckets() - have, new FluidStack(fluid, 1).getHoverName().getString()));
            }
        }
        if (!missing.isEmpty()) return "The Engine lacks " + String.join(", ", missing) + ".";

        // Then the taking, hatch by hatch and tank by tank until each requirement is met.
        for (ConfluxDataType t : ConfluxDataType.values()) {
            long need = offering.data()[t.ordinal()];
            for (ConfluxDataHatchPartMachine hatch : dataHatches) {
                if (need <= 0) break;
                // withdraw reports what it took, so each hatch is asked only for what is still
                // owed.
                need -= hatch.withdraw(t, need);
            }
        }
        for (PanopticOffering.FluidCost cost : offering.fluids()) {
            Fluid fluid = fluidOf(cost.fluidId());
            int need = cost.millibuckets();
            for (NotifiableFluidTank tank : tanks) {
                if (need <= 0) break;
                // Each executing drain asks only for the remainder, so no tank gives more than the
                // cost still needs.
                need -= tank.drainInternal(
                        new FluidStack(fluid, need), IFluidHandler.FluidAction.EXECUTE).getAmount();
            }
        }
        return null;
    }

    // --- lookup --------------------------------------------------------------------------

    /** The Panoptic Engine controller at the given position, or null. */
    @Nullable
    public static PanopticEngineMachine at(Level level, BlockPos pos) {
        return MetaMachine.getMachine(level, pos) instanceof PanopticEngineMachine e ? e : null;
    }

    /** Resolves a fluid id; an invalid or unknown id falls back to water. */
    private static Fluid fluidOf(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        Fluid fluid = key == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(key);
        return fluid == Fluids.EMPTY ? Fluids.WATER : fluid;
    }

    // --- interaction ---------------------------------------------------------------------

    /**
     * Shift-click with leaves switches the reward mode; any other shift-click, or a click on an
     * unformed structure, goes to the default handler. A plain click on the formed Engine sends
     * the player the Panoptic state to open its screen.
     */
    @Override
    public InteractionResult onUse(ExtendedUseOnContext context) {
        // On the client the player is not a ServerPlayer, so a shift-click with leaves falls
        // through to the default handler there.
        if (context.getPlayer().isShiftKeyDown() && isFormed()
                && context.getPlayer() instanceof ServerPlayer shifter
                && shifter.getMainHandItem().getItem() instanceof PanopticLeaves.LeafItem) {
            return changeMode(shifter);
        }
        if (context.getPlayer().isShiftKeyDown()) {
            return super.onUse(context);
        }
        if (!isFormed()) return super.onUse(context);

        if (context.getPlayer() instanceof ServerPlayer player) {
            S2CPanopticStatePacket.send(player, S2CPanopticStatePacket.of(
                    player, getBlockPos(), true, null));
        }
        return InteractionResult.sidedSuccess(isRemote());
    }

    // --- client-side renderer membership -------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Renderer membership exists only on the client, added here and removed in onUnload, so
        // the two must stay paired.
        if (getLevel() != null && getLevel().isClientSide) PanopticWorldRenderer.add(this);
    }

    @Override
    public void onUnload() {
        if (getLevel() != null && getLevel().isClientSide) PanopticWorldRenderer.remove(this);
        super.onUnload();
    }

    // --- what the renderer reads ---------------------------------------------------------

    public float getGrowth() { return growth; }
    public long getTreeSeed() { return treeSeed; }
    @Nullable public String getDiscipline() {
        // Inverse of indexOf. A new discipline needs a case in both, or it reads back as null.
        return switch (disciplineIndex) {
            case 0 -> "phoenix";
            case 1 -> "sculk";
            case 2 -> "void";
            case 4 -> "sealed_a";
            case 5 -> "sealed_b";
            default -> null; // 3 or anything unknown
        };
    }

    /**
     * The growth the tree is drawn at: eases toward {@link #growth} by a fraction proportional to
     * the elapsed time (capped at 0.25 s per call) and snaps once it is close enough.
     */
    public float shownGrowth() {
        long now = System.nanoTime();
        // A value of -1 marks that nothing has been shown yet, so the first call takes growth
        // directly.
        if (shownGrowth < 0f) {
            shownGrowth = growth; // first sight: there is no prior height to come from
        } else {
            // Example: 0.05 s elapsed gives a step of 0.045 of the gap, so a gap of 0.4 closes by
            // 0.018. The 0.25 s cap limits one step to 0.225 of the gap after a long pause.
            float dt = Math.min(0.25f, (now - lastShownNanos) / 1_000_000_000f);
            shownGrowth += (growth - shownGrowth) * Math.min(1f, dt * 0.9f);
            // Snapping within 0.0005 ends the easing instead of letting it creep toward the target
            // forever.
            if (Math.abs(growth - shownGrowth) < 0.0005f) shownGrowth = growth;
        }
        lastShownNanos = now;
        return shownGrowth;
    }
}
