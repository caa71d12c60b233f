package net.miterix.conflux.common.puzzle;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A board block whose marker is baked into its {@link BoardScanner.Cell}. No block
 * entity, no tick, nothing runs while it sits in the world. All behaviour lives server-side
 * in {@link LogicBenchMachine}.
 */
public class LogicBlock extends Block {

    /**
     * Fixed when the block is constructed. cellOf reads it to turn a block into a board cell.
     */
    private final BoardScanner.Cell cell;

    public LogicBlock(BlockBehaviour.Properties properties, BoardScanner.Cell cell) {
        super(properties);
        this.cell = cell;
    }

    public BoardScanner.Cell cell() {
        return cell;
    }
}
