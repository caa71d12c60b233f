// Stand-in for GregTech CEu's BlockPattern: matches a structure around its controller for a front facing.
package com.gregtechceu.gtceu.api.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.pattern.util.RelativeDirection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class BlockPattern {
    private final TraceabilityPredicate[][][] cells; // [aisle][string][char]
    private final RelativeDirection charDir, stringDir, aisleDir;
    private int ca = -1, cr, cc; // the controller's cell

    public BlockPattern(TraceabilityPredicate[][][] cells, RelativeDirection charDir, RelativeDirection stringDir,
                        RelativeDirection aisleDir) {
        this.cells = cells;
        this.charDir = charDir;
        this.stringDir = stringDir;
        this.aisleDir = aisleDir;
        for (int a = 0; a < cells.length; a++)
            for (int r = 0; r < cells[a].length; r++)
                for (int c = 0; c < cells[a][r].length; c++)
                    if (cells[a][r][c].isController()) { ca = a; cr = r; cc = c; }
        if (ca < 0) throw new IllegalStateException("Pattern has no controller cell");
    }

    /** Where cell (a, r, c) stands with the controller at origin facing front. */
    private BlockPos cellPos(BlockPos origin, Direction front, int a, int r, int c) {
        BlockPos cs = charDir.step(front), ss = stringDir.step(front), as = aisleDir.step(front);
        int da = a - ca, dr = r - cr, dc = c - cc;
        return origin.offset(cs.getX() * dc + ss.getX() * dr + as.getX() * da,
                cs.getY() * dc + ss.getY() * dr + as.getY() * da, cs.getZ() * dc + ss.getZ() * dr + as.getZ() * da);
    }

    /** The multiblock parts of the structure if it stands around the controller at origin facing front, else null. */
    @Nullable
    public List<MultiblockPartMachine> match(Level level, BlockPos origin, Direction front) {
        Map<TraceabilityPredicate.Simple, Integer> counts = new HashMap<>();
        List<MultiblockPartMachine> parts = new ArrayList<>();
        for (int a = 0; a < cells.length; a++) {
            for (int r = 0; r < cells[a].length; r++) {
                for (int c = 0; c < cells[a][r].length; c++) {
                    BlockPos pos = cellPos(origin, front, a, r, c);
                    TraceabilityPredicate.Simple hit = null;
                    for (TraceabilityPredicate.Simple s : cells[a][r][c].alternatives) {
                        if (s.test.test(level, pos)) { hit = s; break; }
                    }
                    if (hit == null) return null;
                    counts.merge(hit, 1, Integer::sum);
                    if (MetaMachine.getMachine(level, pos) instanceof MultiblockPartMachine part) parts.add(part);
                }
            }
        }
        for (TraceabilityPredicate[][] aisle : cells)
            for (TraceabilityPredicate[] row : aisle)
                for (TraceabilityPredicate cell : row)
                    for (TraceabilityPredicate.Simple s : cell.alternatives) {
                        int n = counts.getOrDefault(s, 0);
                        if (s.minGlobal >= 0 && n < s.minGlobal || s.maxGlobal >= 0 && n > s.maxGlobal) return null;
                    }
        return parts;
    }

    /**
     * GT's auto-build (the terminal's): each cell the placed blocks do not yet satisfy gets the first block an
     * alternative names, taken from the player's inventory, or free in creative; cells it can't fill stay as they are.
     * The controller's cell is left alone. Returns the blocks placed.
     */
    public int autoBuild(Player player, Level level, BlockPos origin, Direction front) {
        int placed = 0;
        for (int a = 0; a < cells.length; a++) {
            for (int r = 0; r < cells[a].length; r++) {
                for (int c = 0; c < cells[a][r].length; c++) {
                    BlockPos pos = cellPos(origin, front, a, r, c);
                    TraceabilityPredicate cell = cells[a][r][c];
                    if (cell.isController() || cell.alternatives.stream().anyMatch(s -> s.test.test(level, pos))) continue;
                    Block block = cell.alternatives.stream().filter(s -> s.candidates.length > 0)
                            .map(s -> s.candidates[0]).findFirst().orElse(null);
                    if (block == null || !level.getBlockState(pos).canBeReplaced() || !take(player, block)) continue;
                    level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
                    placed++;
                }
            }
        }
        return placed;
    }

    /** One of the block's items from the player's inventory; a creative player needs none. */
    private static boolean take(Player player, Block block) {
        if (player.isCreative()) return true;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() == block.asItem()) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
