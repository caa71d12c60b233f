/*
 * Runs a once-per-second server tick that picks a research job from the input bus, generates a
 * truth-table puzzle seeded by the research id, reads the 7×9 board of logic blocks near the
 * controller and checks the built circuit against the table. Each pass ends in say(), which stores
 * status text, target name, table text and row counts in fields that buildUI syncs to the client
 * HUD. Inputs, power and output are touched only after the circuit is solved, the output fits and
 * the full cost is available, in that order, so a failed pass changes nothing but the HUD fields.
 */
package net.miterix.conflux.common.puzzle;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.IntSyncValue;
import brachy.modularui.value.sync.PanelSyncManager;
import brachy.modularui.value.sync.StringSyncValue;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.misc.EnergyContainerList;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.api.registry.registrate.entry.GTRecipeTypeEntry;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;
import com.gregtechceu.gtceu.common.data.item.GTDataComponents;
import com.gregtechceu.gtceu.utils.ResearchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.talmetro.wiki.ui.hud.HudModel;
import net.talmetro.wiki.ui.hud.HudTheme;
import net.talmetro.wiki.ui.hud.MachineHud;

/**
 * The logic bench, a GregTech multiblock. Put a data stick, orb or module and the item to
 * research in the input bus and power in the input hatch. The scanner reads the placed board.
 * When it is solved, the research item of the matching Research Station or Scanner recipe is
 * written into the output bus.
 *
 * This machine does not define recipes. Failed attempts draw no power. Power is only charged
 * for the completed research write.
 */
public class LogicBenchMachine extends WorkableElectricMultiblockMachine {

    /**
     * Size of the grid readBoard builds and hands to BoardScanner: 7 rows by 9 columns, 63 cells,
     * each fetched through BoardGeometry.at(row, col).
     */
    public static final int ROWS = 7;
    public static final int COLS = 9;

    /**
     * benchTick resets cooldown to this after each scan, so at 20 ticks per second a scan runs
     * once a second.
     */
    private static final int SCAN_INTERVAL = 20; // one second
    /**
     * Fixed EU cost of one research write, taken in full by drawPower and shown in the HUD POWER
     * cell.
     */
    private static final long EU_PER_RESEARCH = 163840L;

    // How far around the controller the board ports are searched for.
    private static final int RADIUS = 12;

    /**
     * Starts at 0, so the first formed tick decrements it to -1 and scans at once; afterwards it
     * counts down from SCAN_INTERVAL and the scan runs on the tick it reaches 0.
     */
    private int cooldown;

    // For the HUD. Recomputed server side and synced to the client.
    private String status = "";
    private String target = "";
    /**
     * notes() splits this back into one HUD line per row, and an empty string hides the BUILD THIS
     * section.
     */
    private String tableText = ""; // the truth table, newline separated
    /**
     * These two drive the SOLVED badge and the truth table bar; rowsTotal 0 means no puzzle and
     * keeps the bar at 0 instead of dividing by zero.
     */
    private int rowsRight;
    private int rowsTotal;

    public LogicBenchMachine(BlockEntityCreationInfo info) {
        super(info);
        subscribeServerTick(this::benchTick);
    }

    /**
     * researchId seeds the puzzle, itemName is shown as the HUD target, level sets the difficulty,
     * inputs are consumed and output is inserted on success.
     */
    private record Job(String researchId, String itemName, int level,
                       List<SizedIngredient> inputs, ItemStack output) {}

    private void benchTick() {
        // Only the server scans; the client gets results through the synced fields. An unformed
        // machine returns before the countdown, so cooldown stays frozen.
        if (isRemote() || getLevel() == null || !isFormed()) return;
        // Do not scan the whole board every tick. One second is fast enough for the HUD.
        if (--cooldown > 0) return;
        cooldown = SCAN_INTERVAL;

        List<IItemHandlerModifiable> in = handlers(IO.IN);
        Job job = findJob(in);
        if (job == null) {
            say("Put a data stick, orb or module and the item to research in the input bus.",
                "", "", 0, 0);
            return;
        }

        // The seed depends only on researchId, so the same research yields the same puzzle on
        // every scan and a partly built board stays valid between passes.
        LogicPuzzle puzzle = LogicPuzzle.generate(job.researchId().hashCode() * 31L + 0x51ED,
            job.level());
        String table = tableText(puzzle);

        // Null means a port is missing or BoardGeometry rejected the port layout; the table is
        // still sent so the player sees what to build.
        BoardScanner.Cell[][] board = readBoard();
        if (board == null) {
            say("The ports are not where they belong. Rebuild the board.", job.itemName(),
                table, 0, puzzle.table().length);
            return;
        }

        BoardScanner.Result scan = BoardScanner.scan(board, puzzle.inputs());
        int right = scan.ok() ? rowsRight(puzzle, scan.circuit()) : 0;
        // Only the first problem the scanner reports is shown.
        if (!scan.ok()) {
            say(scan.problems().get(0), job.itemName(), table, 0, puzzle.table().length);
            return;
        }

        // solvedBy also checks that the circuit is valid and has matching input and output counts;
        // right only feeds the progress message.
        if (!puzzle.solvedBy(scan.circuit())) {
            say("The circuit is built, but " + right + " of " + puzzle.table().length
                + " rows are right.", job.itemName(), table, right, puzzle.table().length);
            return;
        }

        // Solved. The research item needs an output slot before input/power are used.
        List<IItemHandlerModifiable> out = handlers(IO.OUT);
        // Checked before power is drawn, so a full bus costs no EU; it passes only if a single
        // handler accepts the whole stack.
        if (!canInsert(out, job.output())) {
            say("The output bus is full.", job.itemName(), table, right, puzzle.table().length);
            return;
        }
        // drawPower is all or nothing: on false no EU was removed and the pass repeats on the next
        // scan.
        if (!drawPower()) {
            say("Solved. Waiting for power.", job.itemName(), table,
                right, puzzle.table().length);
            return;
        }

        // Only now are the inputs and output changed.
        for (SizedIngredient ingredient : job.inputs()) take(in, ingredient);
        // The ingredients were confirmed present by jobFor earlier in this same tick. The copy
        // keeps the stack held in the job unchanged by insertion.
        insert(out, job.output().copy());
        // Rows right is reported as the full total, which turns the HUD badge to SOLVED.
        say("Solved. Research written.", job.itemName(), table, puzzle.table().length,
            puzzle.table().length);
    }

    /**
     * Writes the HUD fields and calls setChanged only when status, target or a row count differs,
     * so a steady state marks nothing; the table text is written with them but not compared.
     */
    private void say(String status, String target, String table, int right, int total) {
        if (status.equals(this.status)
            && target.equals(this.target)
            && right == rowsRight
            && total == rowsTotal) return;
        this.status = status;
        this.target = target;
        this.tableText = table;
        this.rowsRight = right;
        this.rowsTotal = total;
        setChanged();
    }

    /**
     * Handlers that are not modifiable item handlers are dropped, so only these take part in
     * matching, taking and inserting.
     */
    private List<IItemHandlerModifiable> handlers(IO io) {
        List<IItemHandlerModifiable> out = new ArrayList<>();
        for (IRecipeHandler<?> handler : getCapabilitiesFlat(io, ItemRecipeCapability.CAP)) {
            if (handler instanceof IItemHandlerModifiable slots) out.add(slots);
        }
        return out;
    }

    /**
     * Returns null cheaply when every input slot is empty, before any recipe is read.
     */
    private Job findJob(List<IItemHandlerModifiable> in) {
        boolean any = false;
        for (IItemHandlerModifiable handler : in) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (!handler.getStackInSlot(slot).isEmpty()) any = true;
            }
        }
        if (!any) return null;

        // Research Station recipes are tried before Scanner recipes, and the first recipe whose
        // inputs are all present wins.
        for (GTRecipeTypeEntry type : List.of(GTRecipeTypes.RESEARCH_STATION_RECIPES,
            GTRecipeTypes.SCANNER_RECIPES)) {
            for (var holder : getLevel().getRecipeManager().getAllRecipesFor(type.get())) {
                Job job = jobFor(holder.value(), in);
                if (job != null) return job;
            }
        }
        return null;
    }

    /**
     * A recipe qualifies only if the first item of its first item output carries a research item
     * component and every item input is present in full.
     */
    private static Job jobFor(GTRecipe recipe, List<IItemHandlerModifiable> in) {
        List<Content> outputs =
            recipe.getOutputContents(ItemRecipeCapability.CAP);
        if (outputs.isEmpty()) return null;
        ItemStack output = ItemRecipeCapability.CAP
            .of(outputs.getFirst().content()).getItems()[0];
        ResearchManager.ResearchItem research = output.get(GTDataComponents.RESEARCH_ITEM);
        if (research == null) return null;

        List<SizedIngredient> inputs = new ArrayList<>();
        for (var content : recipe.getInputContents(ItemRecipeCapability.CAP)) {
            SizedIngredient ingredient = ItemRecipeCapability.CAP.of(content.content());
            if (!has(in, ingredient)) return null; // recipe is not craftable this turn
            inputs.add(ingredient);
        }

        // Data modules give the hardest puzzles, orbs the middle ones, sticks the easiest.
        int level = output.is(GTItems.TOOL_DATA_MODULE.get()) ? 3
            : output.is(GTItems.TOOL_DATA_ORB.get()) ? 2 : 1;
        // Use the readable item, not the raw researchId.
        String name = recipe.getInputContents(ItemRecipeCapability.CAP).size() > 1
            ? ItemRecipeCapability.CAP.of(
                recipe.getInputContents(ItemRecipeCapability.CAP).get(1).content())
            .getItems()[0].getHoverName().getString()
            : research.researchId();
        return new Job(research.researchId(), name, level, inputs, output);
    }

    /**
     * Sums matching counts over every slot of every handler, so an ingredient of 4 is met by
     * stacks of 3 and 1 in different slots.
     */
    private static boolean has(List<IItemHandlerModifiable> in, SizedIngredient ingredient) {
        int count = 0;
        for (IItemHandlerModifiable handler : in) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (!stack.isEmpty() && ingredient.ingredient().test(stack)) count += stack.getCount();
            }
        }
        return count >= ingredient.count();
    }

    /**
     * Each extraction asks for at most what is still left, so a slot of 10 for an ingredient of 4
     * keeps 6 and later slots are left alone.
     */
    private static void take(List<IItemHandlerModifiable> in, SizedIngredient ingredient) {
        int left = ingredient.count();
        for (IItemHandlerModifiable handler : in) {
            for (int slot = 0; slot < handler.getSlots() && left > 0; slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (!stack.isEmpty() && ingredient.ingredient().test(stack)) {
                    left -= handler.extractItem(slot, left, false).getCount();
                }
            }
        }
    }

    private static boolean canInsert(List<IItemHandlerModifiable> out, ItemStack stack) {
        for (IItemHandlerModifiable handler : out) {
            // Simulate before charging power. A jammed bus cannot eat the player's EU.
            if (ItemHandlerHelper.insertItemStacked(handler, stack.copy(), true).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Unlike canInsert, whatever one handler does not accept is passed on to the next handler.
     */
    private static void insert(List<IItemHandlerModifiable> out, ItemStack stack) {
        for (IItemHandlerModifiable handler : out) {
            stack = ItemHandlerHelper.insertItemStacked(handler, stack, false);
            if (stack.isEmpty()) return;
        }
    }

    /** Draws the research cost from all energy input hatches together. */
    private boolean drawPower() {
        // Hatches that are not energy containers are ignored; with none at all the cost cannot be
        // paid.
        List<IEnergyContainer> containers = new ArrayList<>();
        for (IRecipeHandler<?> handler : getCapabilitiesFlat(IO.IN, EURecipeCapability.CAP)) {
            if (handler instanceof IEnergyContainer container) containers.add(container);
        }
        if (containers.isEmpty()) return false;

        // Joined into one list so the cost may be split across several hatches whose combined
        // store reaches it.
        EnergyContainerList list = new EnergyContainerList(containers);
        if (list.getEnergyStored() < EU_PER_RESEARCH) return false;
        list.removeEnergy(EU_PER_RESEARCH);
        return true;
    }

    /** Find A/B/OUT, then build the full normalized rectangular grid used by the scanner. */
    private BoardScanner.Cell[][] readBoard() {
        // The search box is 25 wide, 25 deep and 5 high (y from -1 to +3), 3125 positions; if a
        // port kind appears more than once, the last one met in iteration order is kept.
        BlockPos a = null, b = null, o = null;
        BlockPos origin = getBlockPos();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-RADIUS, -1, -RADIUS),
            origin.offset(RADIUS, 3, RADIUS))) {
            BoardScanner.Cell cell = cellAt(pos);
            // immutable() is needed because betweenClosed reuses one mutable position while
            // iterating.
            if (cell == BoardScanner.Cell.IN_A) a = pos.immutable();
            else if (cell == BoardScanner.Cell.IN_B) b = pos.immutable();
            else if (cell == BoardScanner.Cell.OUT) o = pos.immutable();
        }
        if (a == null || b == null || o == null) return null;
        BoardGeometry geometry = BoardGeometry.fromPorts(a, b, o);
        if (geometry == null) return null;

        // Every cell is read, including empty ones, so the scanner always gets a full 7×9 grid.
        BoardScanner.Cell[][] grid = new BoardScanner.Cell[ROWS][COLS];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                grid[r][c] = cellAt(geometry.at(r, c));
            }
        }
        return grid;
    }

    private BoardScanner.Cell cellAt(BlockPos pos) {
        var state = getLevel().getBlockState(pos);
        return LogicBlocks.cellOf(state.getBlock());
    }

    /** How many output rows the built circuit already gets right. */
    private static int rowsRight(LogicPuzzle puzzle, Circuit circuit) {
        // A circuit with a different number of inputs or outputs scores 0; otherwise each input
        // pattern is evaluated and compared with the table entry as a whole int.
        if (circuit.inputs() != puzzle.inputs() || circuit.outputs().length != puzzle.outputs()) return 0;
        int right = 0;
        for (int in = 0; in < puzzle.table().length; in++) {
            if ((circuit.evaluate(in)) == puzzle.table()[in]) right++;
        }
        return right;
    }

    /**
     * In each row input j shows bit j of the row index, so A is the lowest bit: with two inputs,
     * row 2 reads "0 1 | " then the low bit of table[2]. names has three letters, matching
     * generate's 2 or 3 inputs.
     */
    private static String tableText(LogicPuzzle puzzle) {
        StringBuilder sb = new StringBuilder();
        String[] names = {"A", "B", "C"};
        for (int j = 0; j < puzzle.inputs(); j++) sb.append(names[j]).append(' ');
        sb.append("| Q");
        for (int in = 0; in < puzzle.table().length; in++) {
            sb.append('\n');
            for (int j = 0; j < puzzle.inputs(); j++) sb.append((in >> j) & 1).append(' ');
            sb.append("| ").append(puzzle.table()[in] & 1);
        }
        return sb.toString();
    }

    @Override
    public ModularPanel<?> buildUI(PosGuiData guiData, PanelSyncManager syncManager,
                                   UISettings uiSettings) {
        // Each value pairs a getter for the server field with a setter for the client copy, so the
        // HUD suppliers read current values on both sides.
        syncManager.syncValue("status", 0, new StringSyncValue(() -> status, value -> status = value));
        syncManager.syncValue("target", 0, new StringSyncValue(() -> target, value -> target = value));
        syncManager.syncValue("table", 0, new StringSyncValue(() -> tableText, value -> tableText = value));
        syncManager.syncValue("right", 0, new IntSyncValue(() -> rowsRight, value -> rowsRight = value));
        syncManager.syncValue("total", 0, new IntSyncValue(() -> rowsTotal, value -> rowsTotal = value));
        return MachineHud.build(this, guiData, syncManager, uiSettings, (id, value) -> {}, this::hudModel);
    }

    private HudModel hudModel() {
        // Badge is SOLVED once rowsTotal is above 0 and every row is right, IDLE while no target
        // is set, otherwise PUZZLE.
        return HudModel.of("Logic Bench")
            .formed(() -> isFormed())
            .theme(HudTheme.DATA)
            .badge(() -> rowsTotal > 0 && rowsRight == rowsTotal
                ? new HudModel.Badge("SOLVED", 0xFF33FF88)
                : target.isEmpty() ? new HudModel.Badge("IDLE", 0xFF6A9BAA)
                : new HudModel.Badge("PUZZLE", 0xFFFFC44D))
            .subtitle(() -> target.isEmpty() ? "Waiting for research" : "Researching " + target)
            .cells(() -> List.of(
                HudModel.cell("ROWS", rowsRight + " / " + rowsTotal, "right", 0xFF33FF88),
                HudModel.cell("POWER", String.format(Locale.ROOT, "%,d EU", EU_PER_RESEARCH), "per research",
                    0xFF00E5CC)))
            .bars(() -> List.of(new HudModel.Bar("Truth table",
                rowsTotal == 0 ? 0f : (float) rowsRight / rowsTotal,
                rowsRight + " / " + rowsTotal, 0xFFB08CFF)))
            .notes(this::notes);
    }

    /**
     * Status line first, then a BUILD THIS heading and one line per table row; without table text
     * only the status appears.
     */
    private List<HudModel.Line> notes() {
        List<HudModel.Line> lines = new ArrayList<>();
        if (!status.isEmpty()) lines.add(HudModel.line(status, 0xFFDCF0F4));
        if (tableText.isEmpty()) return lines;
        lines.add(HudModel.heading("BUILD THIS"));
        for (String row : tableText.split("\n")) lines.add(HudModel.line(row, 0xFF6A9BAA));
        return lines;
    }
}
