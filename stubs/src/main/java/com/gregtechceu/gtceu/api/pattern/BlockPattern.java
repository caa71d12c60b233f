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
import net.minecraft.world.level.Level;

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

    /** The multiblock parts of the structure if it stands around the controller at origin facing front, else null. */
    @Nullable
    public List<MultiblockPartMachine> match(Level level, BlockPos origin, Direction front) {
        BlockPos cs = charDir.step(front), ss = stringDir.step(front), as = aisleDir.step(front);
        Map<TraceabilityPredicate.Simple, Integer> counts = new HashMap<>();
        List<MultiblockPartMachine> parts = new ArrayList<>();
        for (int a = 0; a < cells.length; a++) {
            for (int r = 0; r < cells[a].length; r++) {
                for (int c = 0; c < cells[a][r].length; c++) {
                    int da = a - ca, dr = r - cr, dc = c - cc;
                    BlockPos pos = origin.offset(cs.getX() * dc + ss.getX() * dr + as.getX() * da,
                            cs.getY() * dc + ss.getY() * dr + as.getY() * da, cs.getZ() * dc + ss.getZ() * dr + as.getZ() * da);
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
}
