/*
 * Registers the board blocks of the logic bench through the shared registrate, each a LogicBlock
 * tied to one fixed BoardScanner.Cell, and maps any block back to its cell. The static fields
 * register when the class initializes, which init() forces; cellOf is what the bench calls for
 * every position it reads.
 */
package net.miterix.conflux.common.puzzle;

import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.miterix.conflux.PhoenixConflux;

/**
 * The building blocks of the logic bench board, one per kind of {@link BoardScanner.Cell}.
 */
public final class LogicBlocks {

    static {
        // Static initializers run in textual order, so this tab is set before any field below
        // registers its block and item.
        PhoenixConflux.REGISTRATE.creativeModeTab(() -> PhoenixConflux.PHOENIX_CREATIVE_TAB);
    }

    public static final BlockEntry<LogicBlock> WIRE = logic(
        "logic_wire", "Signal Wire", BoardScanner.Cell.WIRE);
    public static final BlockEntry<LogicBlock> INPUT_A = logic(
        "logic_input_a", "Logic Input A", BoardScanner.Cell.IN_A);
    public static final BlockEntry<LogicBlock> INPUT_B = logic(
        "logic_input_b", "Logic Input B", BoardScanner.Cell.IN_B);
    public static final BlockEntry<LogicBlock> INPUT_C = logic(
        "logic_input_c", "Logic Input C", BoardScanner.Cell.IN_C);
    public static final BlockEntry<LogicBlock> OUTPUT = logic(
        "logic_output", "Logic Output", BoardScanner.Cell.OUT);
    public static final BlockEntry<LogicBlock> GATE_IN = logic(
        "logic_gate_in", "Gate Input", BoardScanner.Cell.GATE_IN);
    public static final BlockEntry<LogicBlock> GATE_OUT = logic(
        "logic_gate_out", "Gate Output", BoardScanner.Cell.GATE_OUT);
    public static final BlockEntry<LogicBlock> NOT = logic(
        "logic_not", "NOT Gate Core", BoardScanner.Cell.NOT);
    public static final BlockEntry<LogicBlock> AND = logic(
        "logic_and", "AND Gate Core", BoardScanner.Cell.AND);
    public static final BlockEntry<LogicBlock> OR = logic(
        "logic_or", "OR Gate Core", BoardScanner.Cell.OR);
    public static final BlockEntry<LogicBlock> XOR = logic(
        "logic_xor", "XOR Gate Core", BoardScanner.Cell.XOR);

    /**
     * Every board block shares iron-block base properties, destroy time 2 and blast resistance 6,
     * the pickaxe tag, a plain block item and the given English name.
     */
    private static BlockEntry<LogicBlock> logic(String id, String name, BoardScanner.Cell cell) {
        return PhoenixConflux.REGISTRATE.block(id, p -> new LogicBlock(p, cell))
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.strength(2.0F, 6.0F))
            .tag(BlockTags.MINEABLE_WITH_PICKAXE)
            .lang(name)
            .simpleItem()
            .register();
    }

    /** The cell a block is, or {@link BoardScanner.Cell#EMPTY} for anything else. */
    public static BoardScanner.Cell cellOf(Block block) {
        // Any block that is not a LogicBlock, air included, reads as EMPTY, so unrelated blocks on
        // the board count as blank cells.
        return block instanceof LogicBlock logic ? logic.cell() : BoardScanner.Cell.EMPTY;
    }

    /** Force class init during registration. */
    public static void init() {}

    /**
     * No instances; the class only holds registrations.
     */
    private LogicBlocks() {}
}
