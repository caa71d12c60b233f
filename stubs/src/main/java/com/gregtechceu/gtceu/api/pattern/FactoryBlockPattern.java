// Stand-in for GregTech CEu's FactoryBlockPattern: builds a BlockPattern from aisles of strings and a char legend.
package com.gregtechceu.gtceu.api.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.pattern.util.RelativeDirection;

public class FactoryBlockPattern {
    private final RelativeDirection charDir, stringDir, aisleDir;
    private final List<String[]> aisles = new ArrayList<>();
    private final Map<Character, TraceabilityPredicate> legend = new HashMap<>();

    private FactoryBlockPattern(RelativeDirection charDir, RelativeDirection stringDir, RelativeDirection aisleDir) {
        this.charDir = charDir;
        this.stringDir = stringDir;
        this.aisleDir = aisleDir;
        legend.put(' ', Predicates.any());
    }

    /** Chars run right, strings up, aisles toward the front (the controller's last aisle is the front face). */
    public static FactoryBlockPattern start() {
        return start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.FRONT);
    }

    public static FactoryBlockPattern start(RelativeDirection charDir, RelativeDirection stringDir, RelativeDirection aisleDir) {
        return new FactoryBlockPattern(charDir, stringDir, aisleDir);
    }

    /**
     * Empty aisles and rows of differing width are accepted here, unlike GregTech CEu's
     * FactoryBlockPattern, which throws IllegalArgumentException for them.
     */
    public FactoryBlockPattern aisle(String... aisle) {
        aisles.add(aisle);
        return this;
    }

    public FactoryBlockPattern where(char symbol, TraceabilityPredicate predicate) {
        legend.put(symbol, predicate);
        return this;
    }

    public BlockPattern build() {
        TraceabilityPredicate[][][] cells = new TraceabilityPredicate[aisles.size()][][];
        for (int a = 0; a < cells.length; a++) {
            String[] rows = aisles.get(a);
            cells[a] = new TraceabilityPredicate[rows.length][];
            for (int r = 0; r < rows.length; r++) {
                cells[a][r] = new TraceabilityPredicate[rows[r].length()];
                for (int c = 0; c < rows[r].length(); c++) {
                    TraceabilityPredicate p = legend.get(rows[r].charAt(c));
                    if (p == null) throw new IllegalStateException("Pattern symbol '" + rows[r].charAt(c) + "' has no predicate");
                    cells[a][r][c] = p;
                }
            }
        }
        return new BlockPattern(cells, charDir, stringDir, aisleDir);
    }
}
