/*
 * Builds large decorative structures through a DecorPen, one public static method per structure,
 * all drawn in coordinates around the origin with the floor layer at y = -1 and p.foot(x, z, -2,
 * …) beneath it. Every builder first calls p.carve over its volume, then walks x/z loops whose
 * ends are clamped to p.bx1()..p.bx2() and p.bz1()..p.bz2(), lays the floor, and adds walls,
 * details and chests. Several steps write to the same positions, so the order of steps decides
 * which block each position ends with. Blocks come from the pen's DecorPalette, and variation
 * comes from comparing p.at(...) with fixed thresholds. mazeChoice and mazeOpen serve
 * mirrorCitadel, and gear serves foundrySpine.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BlastFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Large decorative structures drawn with a {@link DecorPen}, clipped to the pen's bounds.
 */
public final class GreatBuilders {

    /**
     * Only static builders live here, so no instance is ever made.
     */
    private GreatBuilders() {}

    /**
     * Shared block used to hollow out shells, doors and passages.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * Raises a loop's start to the pen's lower bound, the counterpart of the Math.min used on each
     * loop's end.
     */
    private static int clampMin(int v, int min) { return Math.max(v, min); }

    /** A hollow creature skeleton: spine, ribs, skull and forelegs on an elliptical floor. */
    public static void ashTitan(DecorPen p) {
        DecorPalette pal = p.pal;
        BlockState bone = Blocks.BONE_BLOCK.defaultBlockState();
        // Clear the working volume.
        p.carve(-38, 0, -19, 38, 24, 19);
        // Sanded ellipse floor.
        for (int x = clampMin(-38, p.bx1()); x <= Math.min(38, p.bx2()); x++) {
            for (int z = clampMin(-19, p.bz1()); z <= Math.min(19, p.bz2()); z++) {
                // 1369 = 37² and 324 = 18², so the floor is an ellipse with half-widths 37 in x
                // and 18 in z; at x = 38, e = 1444/1369 > 1 and the cell is skipped.
                double e = (x * x) / 1369.0 + (z * z) / 324.0;
                if (e > 1.0) continue;
                p.foot(x, z, -2, pal.wall);
                p.set(x, -1, z, p.at(x, 0, z) < 0.35 ? pal.dark
                        : p.at(x, 1, z) < 0.5 ? pal.floor : pal.wallAlt);
            }
        }
        // Spine.
        for (int x = clampMin(-24, p.bx1()); x <= Math.min(24, p.bx2()); x++) {
            // Positions where p.at(x, 9, 0) is below 0.05 get no spine block.
            if (p.at(x, 9, 0) < 0.05) continue; // a few gaps
            for (int y = 2; y <= 3; y++) p.set(x, y, 0, bone);
            // At every x divisible by 3 (-24, -21, … 24) a vertebra three wide in z and four tall
            // (y 1..4) is added.
            if (Math.floorMod(x, 3) == 0)
                for (int dz = -1; dz <= 1; dz++)
                    for (int y = 1; y <= 4; y++) p.set(x, y, dz, bone);
        }
        // Ribs.
        for (int rx = -20; rx <= 20; rx += 4) {
            // Rib radius shrinks toward the ends: rx = 0 gives 5 + 6.5 = 11.5, and rx = ±20 gives
            // 5 + 6.5·(1/6) ≈ 6.08.
            double rr = 5.0 + 6.5 * (1.0 - Math.abs(rx) / 24.0);
            for (int t = 0; t <= 64; t++) {
                if (p.at(rx, t, 5) < 0.045) continue;
                // t runs 0..64 over a half turn, so each rib is an arch from +z down through the
                // top to −z; for rx = 0, t = 0 gives z = round(11.5·1.4) = 16 and t = 32 gives y =
                // 3 + round(13.2) = 16.
                double th = (t / 64.0) * Math.PI;
                int z = (int) Math.round(Math.cos(th) * rr * 1.4);
                int y = 3 + (int) Math.round(Math.sin(th) * rr * 1.15);
                if (y > 22) continue;
                p.set(rx, y, z, bone);
                p.set(rx + 1, y, z, bone);
                // t = 0, 9, … 63 puts eight accent blocks one above the rib line.
                if (t % 9 == 0) p.set(rx, y + 1, z, pal.accent); // accent marks
            }
        }
        // Disarticulated skull.
        int sx = -29;
        // The skull box spans x = -38..-20 and z = -9..9 before clamping.
        int x0 = clampMin(sx - 9, p.bx1());
        int x1 = Math.min(sx + 9, p.bx2());
        int z0 = clampMin(-9, p.bz1());
        int z1 = Math.min(9, p.bz2());
        for (int x = x0; x <= x1; x++)
        for (int y = 0; y <= 15; y++)
        for (int z = z0; z <= z1; z++) {
            // Ellipsoid centred at (sx, 7.5, 0) with half-axes 8.5 in x and 7.5 in y and z.
            double dx = (x - sx) / 8.5, dy = (y - 7.5) / 7.5, dz = z / 7.5;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Cells with d up to 0.78 become air, and cells between 0.78 and 1.0 form the shell.
            if (d > 1.0) continue;
            // Bone shell around a hollow interior.
            p.set(x, y, z, d > 0.78 ? (p.at(x, y, z) < 0.1 ? pal.wallAlt : bone) : AIR);
        }
        // Eye sockets.
        for (int side = -1; side <= 1; side += 2) {
            for (int dx = 0; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) {
                // Together with the next line this clears x = sx-8..sx-6 (−37..−35), y 9..10, at z
                // = ±3 on each side.
                p.set(sx - 8 + dx, 9 + dy, side * 3, AIR);
                p.set(sx - 7 + dx, 9 + dy, side * 3, AIR);
            }
            p.set(sx - 5, 9, side * 3, pal.accent);
        }
        // Jaw + teeth.
        for (int dz = -4; dz <= 4; dz += 2) { p.set(sx - 8, 1, dz, bone); p.set(sx - 8, 2, dz, bone); p.set(sx - 8, 3, dz, pal.fence); }
        // Foramen magnum doorway + loot.
        p.set(sx - 7, 0, 0, AIR); p.chest(sx + 2, 0, 0, Direction.EAST); p.chest(sx + 2, 0, 2, Direction.EAST);
        // Forelegs.
        for (int side = -1; side <= 1; side += 2) {
            int zz = side * 15;
            // Each foreleg is two stacked lines from (8, y, ±15) out to x = 27, widening two
            // blocks outward in z.
            p.line(8, 0, zz, 27, 3, zz + side * 2, bone);
            p.line(8, 1, zz, 27, 4, zz + side * 2, bone);
            // The foot runs from x = 26 to 31, followed by two toe blocks at its end.
            p.line(26, 3, zz + side * 2, 31, 3, zz + side * 3, bone);
            p.set(31, 4, zz + side * 3, bone); p.set(31, 3, zz + side * 4, bone);
        }
    }

    /** A vaulted nave with glass windows, column rows, a sculk spiral altar and scattered catalysts. */
    public static void listeningCathedral(DecorPen p) {
        DecorPalette pal = p.pal;
        // Clear the working volume.
        p.carve(-16, 0, -28, 16, 34, 28);
        // Interior loops stop one block inside the carved ±16 × ±28 volume.
        int x0 = clampMin(-15, p.bx1()), x1 = Math.min(15, p.bx2());
        int z0 = clampMin(-27, p.bz1()), z1 = Math.min(27, p.bz2());
        // Checkered floor with a central aisle.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            p.foot(x, z, -2, pal.wall);
            // The aisle is five blocks wide (|x| ≤ 2).
            boolean aisle = Math.abs(x) <= 2;
            // Outside the aisle the parity of x + z gives a checkerboard, and & 1 also works for
            // negative sums.
            p.set(x, -1, z, aisle ? (p.at(x, 0, z) < 0.35 ? pal.accent : pal.dark)
                    : (((x + z) & 1) == 0 ? pal.floor : pal.wall));
        }
        // Lancet walls and vault.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Side walls are two blocks thick (|x| = 14 and 15), and end walls cover z = ±26 and
            // ±27.
            boolean side = Math.abs(x) == 14 || Math.abs(x) == 15;
            boolean end = Math.abs(z) >= 26;
            // Parabolic vault height: x = 0 gives roof 19 + 11 = 30, x = ±10 gives 19 +
            // round(0.556·11) = 25, and x = ±15 gives 19.
            double vr = 1.0 - (x / 15.0) * (x / 15.0);
            int roof = 19 + (int) Math.round(vr * 11);
            if (side || end) {
                int h = side ? 19 : 22;
                for (int y = 0; y < h; y++) {
                    // Windows sit only in the inner layer |x| = 14, at z ≡ 3 mod 6, from y 6 to
                    // 14, so the outer layer stays solid.
                    boolean window = side && Math.floorMod(z, 6) == 3 && y >= 6 && y <= 14 && Math.abs(x) == 14;
                    // The door is cut only into the negative-z end: seven wide (|x| ≤ 3) and eight
                    // tall (y 0..7).
                    boolean door = end && z < 0 && Math.abs(x) <= 3 && y <= 7;
                    if (door) p.set(x, y, z, AIR);
                    else p.set(x, y, z, window ? pal.glass
                            : (p.at(x, y, z) < 0.14 ? pal.wallAlt : pal.wall));
                }
            }
            // Skylights are five-wide glass strips where z ≡ 4 mod 8 (−20, −12, −4, 4, 12, 20).
            boolean sky = Math.floorMod(z, 8) == 4 && Math.abs(x) <= 2;
            for (int y = roof; y <= roof + 1; y++)
                p.set(x, y, z, sky ? pal.glass : (Math.floorMod(z, 6) == 0 ? pal.pillar : pal.wall));
            // Interior columns are emptied from the floor to just under the roof, so the columns,
            // altar and catalysts have to be placed after this loop.
            if (!side && !end) for (int y = 0; y <= roof - 1; y++) p.set(x, y, z, AIR);
        }
        // Chorus columns.
        for (int z = -24; z <= 20; z += 6)
        for (int side = -1; side <= 1; side += 2) {
            int px = side * 9;
            // Columns stand at x = ±9 for z = -24, -18, … 18, with lighter bands at y = 5, 11 and
            // 17.
            for (int y = 0; y < 20; y++) p.set(px, y, z, y % 6 == 5 ? pal.wallAlt : pal.pillar);
            p.set(px, 20, z, pal.light);
        }
        // Spiral altar and sculk ring.
        int ez = 18;
        for (int y = 0; y <= 24; y++) {
            // Two strands offset by π spiral around (0, ez) with radius 2.2; at y = 0 they sit at
            // x = 2 and x = -2.
            double a = y * 0.55;
            for (int k = 0; k < 2; k++) {
                int x = (int) Math.round(Math.cos(a + k * Math.PI) * 2.2);
                int z = ez + (int) Math.round(Math.sin(a + k * Math.PI) * 2.2);
                p.set(x, y, z, pal.accent);
                // At y = 0, 5, 10, 15 and 20 the strand block is a sculk catalyst.
                p.set(x, y, z + 0, y % 5 == 0 ? Blocks.SCULK_CATALYST.defaultBlockState() : pal.accent);
            }
            p.set(0, y, ez, pal.dark);
        }
        // Eight blocks on a radius-5 ring at 45° steps, e.g. k = 1 gives (round(3.54), 18 +
        // round(3.54)) = (4, 22), alternating catalyst and shrieker.
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * k / 4.0;
            int x = (int) Math.round(Math.cos(a) * 5.0), z = ez + (int) Math.round(Math.sin(a) * 5.0);
            p.set(x, 0, z, k % 2 == 0 ? Blocks.SCULK_CATALYST.defaultBlockState() : Blocks.SCULK_SHRIEKER.defaultBlockState());
        }
        // Scattered sculk catalysts under the vault.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
            if (Math.abs(x) >= 3 && Math.abs(x) <= 13 && p.at(x, 5, z) < 0.012) {
                // Repeats the vault formula from the wall loop and has to stay in step with it so
                // the catalyst lands directly under the roof.
                int roof = 19 + (int) Math.round((1.0 - (x / 15.0) * (x / 15.0)) * 11);
                p.set(x, roof - 1, z, Blocks.SCULK_CATALYST.defaultBlockState());
            }
        p.chest(-4, 0, ez - 2, Direction.EAST); p.chest(4, 0, ez - 2, Direction.WEST);
    }

    /** A five-terrace stepped archive with bookshelf parapets and connecting stairs. */
    public static void mycelialArchive(DecorPen p) {
        DecorPalette pal = p.pal;
        // Each terrace level i has half-width 28 − 5i and top surface 6i + 5.
        int terraces = 5;
        p.carve(-30, 0, -30, 30, 36, 30);
        int x0 = clampMin(-30, p.bx1()), x1 = Math.min(30, p.bx2());
        int z0 = clampMin(-30, p.bz1()), z1 = Math.min(30, p.bz2());
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Square rings, using the larger of |x| and |z| as the distance.
            int edge = Math.max(Math.abs(x), Math.abs(z));
            int lv = -1;
            // lv ends as the highest level whose half-width still covers edge; with thresholds 28,
            // 23, 18, 13, 8, edge = 20 gives lv = 1, and edge 29 or 30 gives -1 and is skipped.
            for (int i = 0; i < terraces; i++) if (edge <= 28 - 5 * i) lv = i;
            if (lv < 0) continue;
            // Tops are at 5, 11, 17, 23 and 29; lv = 1 gives 11.
            int top = 6 * lv + 5;
            // Terraces sit on solid podiums.
            p.foot(x, z, -2, pal.wall);
            // Each column is filled solid from y = -1 up to its terrace top.
            for (int y = -1; y < top; y++) p.set(x, y, z, p.at(x, y, z) < 0.12 ? pal.wallAlt : pal.wall);
            p.set(x, top, z, ((x + z) % 4 == 0) ? pal.accent : pal.floor);
            // Only the outermost ring of each level carries a parapet.
            boolean onEdge = edge == 28 - 5 * lv;
            // The three-wide lane on the positive-z side lines up with the stairs at x = -1..1.
            boolean door = Math.abs(x) <= 1 && z > 0; // gap for the stair lane
            if (onEdge && !door) for (int y = top + 1; y <= top + 3; y++)
                p.set(x, y, z, Math.floorMod(x + z, 4) == 0 ? pal.pillar
                        : (y == top + 2 && p.at(x, y, z) < 0.35 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        : Blocks.BOOKSHELF.defaultBlockState()));
            if (onEdge && !door && Math.floorMod(x + z, 8) == 0) p.set(x, top + 4, z, pal.light);
        }
        // Stairs stitch the terraces together.
        for (int i = 1; i < terraces; i++) {
            // Stairs climb from level i-1 toward the centre; for i = 1 the five steps run from z =
            // 28, y = 6 down-lane up to z = 24, y = 10, one below the upper top of 11.
            int lowerTop = 6 * (i - 1) + 5;
            for (int k = 1; k <= 5; k++) {
                int z = 28 - 5 * i + k;
                int y = lowerTop + (6 - k);
                for (int x = -1; x <= 1; x++) {
                    // Fills under each step down to the lower terrace so the stair is not
                    // floating.
                    for (int below = lowerTop + 1; below < y; below++) p.set(x, below, z, pal.wall);
                    p.set(x, y, z, pal.stair(Direction.NORTH));
                    // Clears three blocks of headroom above each step, including through parapet
                    // or podium blocks.
                    for (int above = 1; above <= 3; above++) p.set(x, y + above, z, AIR);
                }
            }
        }
        for (int i = 0; i < terraces; i++) { // loot on every terrace, a second chest on alternating ones
            // e = 26, 21, 16, 11, 6 puts each chest two blocks in from its terrace corner,
            // standing on the terrace top.
            int top = 6 * i + 5, e = 28 - 5 * i - 2;
            p.chest(e, top + 1, e, Direction.NORTH);
            // Levels 0, 2 and 4 get a second chest at the opposite corner.
            if (i % 2 == 0) p.chest(-e, top + 1, -e, Direction.SOUTH);
        }
        // With five terraces the highest top is 29, so glow goes at 30 and light at 31 in the
        // centre.
        p.set(0, 6 * (terraces - 1) + 6, 0, pal.glow); p.set(0, 6 * (terraces - 1) + 7, 0, pal.light);
    }

    /** A round hall under a glass dome with meridian ribs, a glowing line floor and an orrery. */
    public static void unlitAtlas(DecorPen p) {
        DecorPalette pal = p.pal;
        // Clear the working volume.
        p.carve(-24, 0, -24, 24, 42, 24);
        int x0 = clampMin(-24, p.bx1()), x1 = Math.min(24, p.bx2());
        int z0 = clampMin(-24, p.bz1()), z1 = Math.min(24, p.bz2());
        // Outer lower storey and solid foundations.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Columns where MegaBuilders.dist(x, z) is above 21.5 get no floor or wall.
            double d = MegaBuilders.dist(x, z); if (d > 21.5) continue;
            p.foot(x, z, -2, pal.wall);
            p.set(x, -1, z, p.at(x, 0, z) < 0.025 ? pal.accent : pal.dark);
            // Columns between 19.5 and 21.5 form the outer wall, y 0..8, with a pillar course on
            // top.
            if (d > 19.5) {
                // The door on the positive-z side is five wide and six tall, leaving y 6..8 as a
                // lintel.
                boolean door = z > 0 && Math.abs(x) <= 2;
                for (int y = 0; y <= 8; y++) if (door && y <= 5) p.set(x, y, z, AIR);
                else p.set(x, y, z, y == 8 ? pal.pillar : (p.at(x, y, z) < 0.15 ? pal.wallAlt : pal.wall));
            }
        }
        // Constellation floor: fixed glowing line segments.
        for (int c = 0; c < 6; c++) {
            // Six fixed segments; c = 0 runs from (round(5.73), round(1.77)) = (6, 2) to
            // (round(3.27), round(7.30)) = (3, 7).
            double a1 = c * 1.05 + 0.3, a2 = a1 + 0.85;
            // Radii vary through the remainders: c = 1 gives r1 = 6 + 7 = 13, and c = 2 gives r1 =
            // 6 + 14 % 11 = 9.
            double r1 = 6 + (c * 7 % 11), r2 = 8 + (c * 5 % 9);
            p.line((int)Math.round(Math.cos(a1) * r1), -1, (int)Math.round(Math.sin(a1) * r1),
                    (int)Math.round(Math.cos(a2) * r2), -1, (int)Math.round(Math.sin(a2) * r2), pal.glow);
        }
        // Glass dome with meridian ribs and an open slot on the east side.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
        for (int y = 9; y <= 32; y++) {
            // Dome shell centred at (0, 9, 0), between radius 20.5 and 22.
            double d = Math.sqrt(x * x + (y - 9.0) * (y - 9.0) + z * z);
            if (d > 22.0 || d < 20.5) continue;
            double az = Math.atan2(z, x);
            // az is rounded to the nearest 15° step, only even steps count, and the block must lie
            // within 0.9 of that meridian's arc, giving a rib every 30°.
            boolean rib = Math.floorMod((int)Math.round(az / (Math.PI / 12)), 2) == 0
                    && Math.abs(az - Math.round(az / (Math.PI / 12)) * (Math.PI / 12)) * d < 0.9;
            // The slot lies on the positive-x side, five wide in z, where (y - 9)/|x| is between
            // 0.55 and 1.15, i.e. between about 29° and 49° of elevation.
            boolean slot = x > 0 && Math.abs(z) <= 2 && (y - 9.0) / Math.max(1.0, Math.abs(x)) > 0.55
                    && (y - 9.0) / Math.max(1.0, Math.abs(x)) < 1.15;
            if (!slot) p.set(x, y, z, rib ? pal.pillar : pal.glass);
        }
        // Orrery under the dome.
        p.line(0, 5, 0, 15, 21, 0, pal.pillar); p.line(0, 6, 0, 15, 22, 0, pal.wallAlt);
        p.line(15, 21, 0, 18, 24, 0, pal.glow);
        // Only the set is inside the loop, so the post runs y -1..4 and the dark sphere is drawn
        // once, then refilled with the smaller glow sphere.
        for (int y = -1; y <= 4; y++) p.set(0, y, 0, pal.pillar); p.sphere(0, 15, 0, 3, 3, 3, pal.dark);
        p.sphere(0, 15, 0, 2, 2, 2, pal.glow);
        BlockState[] worlds = {pal.accent, pal.wall, pal.wallAlt, pal.glass, pal.light};
        for (int i = 0; i < worlds.length; i++) {
            // Five bodies at radii 7, 9.2, 11.4, 13.6 and 15.8, each 1.26 rad further round.
            double a = i * 1.26 + 0.5, r = 7.0 + i * 2.2;
            // Heights cycle 13, 15, 17, 13, 15 through i % 3.
            p.sphere(Math.cos(a) * r, 15 + (i % 3) * 2 - 2, Math.sin(a) * r, 1.4, 1.4, 1.4, worlds[i]);
        }
        p.chest(-6, 0, -8, Direction.SOUTH); p.chest(6, 0, -8, Direction.SOUTH);
    }

    /** A long foundry hall with a railed central walkway, blast furnaces, gears and hollow shafts. */
    public static void foundrySpine(DecorPen p) {
        DecorPalette pal = p.pal;
        // Clear the working volume.
        p.carve(-47, 0, -15, 47, 32, 15);
        int x0 = clampMin(-47, p.bx1()), x1 = Math.min(47, p.bx2());
        // z stops at ±14, one inside the carved ±15.
        int z0 = clampMin(-14, p.bz1()), z1 = Math.min(14, p.bz2());
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            p.foot(x, z, -2, pal.wall);
            // Dark centre strip, striped floor elsewhere.
            p.set(x, -1, z, Math.abs(z) <= 1 ? pal.dark : (Math.floorMod(x, 6) < 3 ? pal.floor : pal.wall));
        }
        for (int x = x0; x <= x1; x++) {
            // The walkway runs along z = 0 at floor level, with fences two blocks out on each
            // side.
            p.set(x, 0, 0, pal.slab); // central walkway with rails on both sides
            p.set(x, 0, -2, pal.fence); p.set(x, 0, 2, pal.fence);
        }
        // x = -44, -36, … 44 gives twelve frames; each pair of columns at z = ±9 is bridged at y =
        // 14 with a light hung below the middle.
        for (int x = -44; x <= 44; x += 8) { // buttresses and cross gantries
            for (int side = -1; side <= 1; side += 2) {
                int z = side * 9;
                for (int y = 0; y <= 14; y++)
                    p.set(x, y, z, y == 14 ? pal.pillar : ((y % 5 == 4) ? pal.wallAlt : pal.pillar));
            }
            p.line(x, 14, -9, x, 14, 9, pal.pillar); p.set(x, 13, 0, pal.light);
        }
        // Continuous beams tie the frame tops together along the whole clipped length.
        for (int x = x0; x <= x1; x++) { p.set(x, 14, -9, pal.pillar); p.set(x, 14, 9, pal.pillar); }
        for (int x = -42; x <= 42; x += 5) { // furnace line
            // x = -42, -37, … 38 gives seventeen furnaces at z = 6 facing north toward the
            // walkway.
            p.set(x, 0, 6, (BlockState) Blocks.BLAST_FURNACE.defaultBlockState().setValue(BlastFurnaceBlock.FACING, Direction.NORTH));
            p.set(x, 1, 6, pal.wall); p.set(x, 2, 6, pal.dark);
        }
        // Gear train along the hall.
        int[] gearX = {-30, -4, 22};
        // g % 2 gives radii 3, 4 and 3, all centred at height 8.
        for (int g = 0; g < gearX.length; g++) gear(p, gearX[g], 8, 3 + g % 2);
        for (int s = 0; s < 3; s++) { // hollow round shafts with banded walls
            // Shafts sit at (36, 10), (40, 12) and (44, 10) and are drawn after the buttresses at
            // x = 36 and 44, replacing the blocks where they overlap.
            int sx = 36 + s * 4, sz = 10 + (s % 2) * 2;
            for (int y = 0; y <= 28; y++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > 2.4) continue;
                // The ring is d in (1.4, 2.4]: (1, 1) at 1.41 is wall and (2, 1) at 2.24 is wall,
                // so the hollow core is the plus of five cells with d ≤ 1; accent bands at y = 5,
                // 11, 17 and 23.
                p.set(sx + dx, y, sz + dz, d > 1.4 ? ((y % 6 == 5) ? pal.accent : pal.dark) : AIR);
            }
        }
        p.chest(-44, 0, -6, Direction.EAST); p.chest(44, 0, -6, Direction.WEST);
    }

    /**
     * Draws in the x–y plane centred at (cx, cy), always three blocks thick at z = 7..9 whatever
     * the caller's layout.
     */
    private static void gear(DecorPen p, int cx, int cy, int radius) {
        DecorPalette pal = p.pal;
        // radius 3 gives a rim at 7 and radius 4 gives 8.
        int r = radius + 4;
        // The scan reaches r + 2 so it covers teeth out to r + 1.6.
        for (int dz = -1; dz <= 1; dz++) for (int dx = -(r + 2); dx <= r + 2; dx++) for (int dy = -(r + 2); dy <= r + 2; dy++) {
            double d = Math.sqrt(dx * dx + dy * dy);
            boolean ring = d >= r - 1.2 && d <= r;
            double a = Math.atan2(dy, dx);
            // Teeth sit at even 30° steps, i.e. every 60° (six teeth), each within 1.1 of arc
            // width.
            boolean tooth = d > r && d <= r + 1.6
                    && Math.floorMod((int)Math.round(a / (Math.PI / 6)), 2) == 0
                    && Math.abs(a - Math.round(a / (Math.PI / 6)) * (Math.PI / 6)) * d < 1.1;
            // Spokes follow both axes and both diagonals, eight in all, inside the rim.
            boolean spoke = d < r && (dx == 0 || dy == 0 || Math.abs(Math.abs(dx) - Math.abs(dy)) == 0);
            boolean hub = d <= 1.5;
            if (ring || tooth || spoke || hub)
                p.set(cx + dx, cy + dy, dz + 8, hub ? pal.accent : pal.pillar);
        }
    }

    /** Per-cell maze choice: 0 opens the east side, 1 opens the south side; the last row and column are forced. */
    private static int mazeChoice(DecorPen p, int cx, int cz) {
        // The column check comes first, so the corner cell (14, 14) returns 1.
        if (cx == 14) return 1;
        if (cz == 14) return 0;
        // The second argument is fixed at 77, so the choice depends only on the cell.
        return p.at(cx, 77, cz) < 0.5 ? 0 : 1;
    }

    /**
     * a and b are neighbouring cells on a 15 × 15 grid with indices 0..14; any index outside that
     * range is beyond the outer wall.
     */
    private static boolean mazeOpen(DecorPen p, int ax, int az, int bx, int bz) {
        boolean aOut = ax < 0 || ax > 14 || az < 0 || az > 14;
        boolean bOut = bx < 0 || bx > 14 || bz < 0 || bz > 14;
        if (!aOut && !bOut) {
            // The centre cell is open on all sides.
            if ((ax == 7 && az == 7) || (bx == 7 && bz == 7)) return true;
            // The shared wall belongs to the lower-index cell: cells (3, 5) and (4, 5) are open
            // when mazeChoice(3, 5) is 0.
            int lx = Math.min(ax, bx), lz = Math.min(az, bz);
            if (ax != bx) return mazeChoice(p, lx, lz) == 0;
            return mazeChoice(p, lx, lz) == 1;
        }
        // Outer walls only open at the middle of each side.
        int ix = aOut ? bx : ax;
        int iz = aOut ? bz : az;
        // On the boundary, a wall between x-neighbours opens only at row z = 7, and one between
        // z-neighbours only at column x = 7, giving one gate per side.
        return ax != bx ? iz == 7 : ix == 7;
    }

    /** A walled maze with glass mirror panels, a central plaza and four glass pylons. */
    public static void mirrorCitadel(DecorPen p) {
        DecorPalette pal = p.pal;
        p.carve(-31, 0, -31, 31, 14, 31);
        int x0 = clampMin(-30, p.bx1()), x1 = Math.min(30, p.bx2());
        int z0 = clampMin(-30, p.bz1()), z1 = Math.min(30, p.bz2());
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Shifts to 0..60 so that integer division gives non-negative cell indices.
            int ux = x + 30, uz = z + 30;
            p.foot(x, z, -2, pal.wall);
            // The floor checkers in 4 × 4 blocks by cell parity.
            p.set(x, -1, z, (((ux / 4 + uz / 4) & 1) == 0) ? pal.floor : pal.wallAlt);
            // Wall lines fall on multiples of 4 (0, 4, … 60), leaving three-block cell interiors;
            // x = -2 gives ux = 28, the line between cells 6 and 7.
            boolean vx = ux % 4 == 0, vz = uz % 4 == 0;
            if (!vx && !vz) continue;
            // Wall lines between 4-block cells; each segment asks the maze whether it is open.
            boolean open;
            // Crossings of two wall lines are always solid posts.
            if (vx && vz) open = false;
            else if (vx) { int cz = uz / 4, cxr = ux / 4; open = mazeOpen(p, cxr - 1, cz, cxr, cz); }
            else { int cx = ux / 4, czr = uz / 4; open = mazeOpen(p, cx, czr - 1, cx, czr); }
            if (open) continue; // passage
            boolean post = vx && vz;
            // Some wall segments get glass mirror panels.
            boolean mirror = !post && p.at(x, 2, z) < 0.22;
            // Walls are seven blocks tall with a cap at y = 7: light on posts, wallAlt elsewhere.
            for (int y = 0; y < 7; y++)
                p.set(x, y, z, post ? pal.pillar : (mirror && y >= 1 && y <= 5 ? pal.glass : pal.wall));
            p.set(x, 7, z, post ? pal.light : pal.wallAlt);
        }
        // The raised plaza sits at y = 0 out to radius 4.5, with an accent centre out to 3.2.
        for (int x = Math.max(-5, p.bx1()); x <= Math.min(5, p.bx2()); x++)
        for (int z = Math.max(-5, p.bz1()); z <= Math.min(5, p.bz2()); z++) {
            double d = MegaBuilders.dist(x, z);
            if (d <= 4.5) p.set(x, 0, z, d <= 3.2 ? pal.accent : pal.floor);
        }
        for (int k = 0; k < 4; k++) {
            double a = Math.PI * k / 2.0 + Math.PI / 4.0;
            // At 45°, 135°, 225° and 315°, 4·0.707 rounds to 3, giving pylons at (±3, ±3).
            int px = (int)Math.round(Math.cos(a) * 4), pz = (int)Math.round(Math.sin(a) * 4);
            for (int y = 1; y <= 5; y++) p.set(px, y, pz, pal.glass);
            p.set(px, 6, pz, pal.light);
        }
        // Each chest stands on the plaza and faces the centre.
        p.chest(2, 1, 0, Direction.WEST); p.chest(-2, 1, 0, Direction.EAST);
        p.chest(0, 1, 2, Direction.NORTH); p.chest(0, 1, -2, Direction.SOUTH);
    }

    /** A hollow banded dome with four gates, a central pool and a ring of pillars. */
    public static void breathingVault(DecorPen p) {
        DecorPalette pal = p.pal;
        p.carve(-26, 0, -26, 26, 28, 26);
        int x0 = clampMin(-26, p.bx1()), x1 = Math.min(26, p.bx2());
        int z0 = clampMin(-26, p.bz1()), z1 = Math.min(26, p.bz2());
        // The dome shell lies between 3D radius 20 and 23.6 from the origin.
        double inner = 20.0, outer = 23.6;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            double dh = MegaBuilders.dist(x, z);
            if (dh <= 24) { p.foot(x, z, -2, pal.wall); p.set(x, -1, z, p.at(x, 0, z) < 0.3 ? pal.dark : pal.accent); }
            // Dome shell: hollow inside, banded and ridged outside.
            for (int y = 0; y <= 25; y++) {
                // d is 3D distance, while dh is horizontal distance.
                double d = Math.sqrt(x * x + y * y + z * z);
                if (d > outer) continue;
                if (d < inner) { p.set(x, y, z, AIR); continue; }
                double elevation = Math.atan2(y, dh), az = Math.atan2(z, x);
                // Gates run along both axes, five wide and seven tall (y ≤ 6), past 14 blocks out.
                boolean gate = y <= 6 && ((Math.abs(x) <= 2 && Math.abs(z) > 14) || (Math.abs(z) <= 2 && Math.abs(x) > 14));
                // The gate is cut only where d is below 23.4, leaving any block in the outermost
                // 0.2 of the shell in place.
                if (gate && d < outer - 0.2) { p.set(x, y, z, AIR); continue; }
                // Bands are 0.2 rad of elevation tall and alternate dark and glow.
                int band = (int)Math.floor(elevation / 0.2);
                // Sixteen ridges at 22.5° steps, each within 0.8 blocks of horizontal arc.
                boolean ridge = Math.abs(az - Math.round(az / (Math.PI / 8)) * (Math.PI / 8)) * dh < 0.8;
                // Order of choice: shroomlight, then ridge pillar, then wallAlt, then band colour.
                BlockState b = ((band & 1) == 0) ? pal.dark : pal.glow;
                if (p.at(x, y, z) < 0.03) b = Blocks.SHROOMLIGHT.defaultBlockState();
                else if (ridge) b = pal.pillar;
                else if (p.at(x, y, z) < 0.2) b = pal.wallAlt;
                // In the outer 1.2 of the shell a ridge is always a pillar, even where shroomlight
                // was chosen.
                p.set(x, y, z, d > outer - 1.2 && d <= outer && ridge ? pal.pillar : b);
            }
        }
        for (int x = Math.max(-9, p.bx1()); x <= Math.min(9, p.bx2()); x++)
        for (int z = Math.max(-9, p.bz1()); z <= Math.min(9, p.bz2()); z++) {
            double d = MegaBuilders.dist(x, z);
            // Liquid inside radius 6.5 over a dark bed; the ring out to 8.0 gets an accent floor
            // and a kerb at y = 0.
            if (d <= 6.5) { p.set(x, -1, z, pal.liquid); p.set(x, -2, z, pal.dark); }
            else if (d <= 8.0) { p.set(x, -1, z, pal.accent); p.set(x, 0, z, pal.wall); }
        }
        for (int k = 0; k < 6; k++) {
            double a = Math.PI * k / 3.0 + 0.5;
            // k = 0 at 0.5 rad gives (round(12.29), round(6.71)) = (12, 7); the others follow at
            // 60° steps.
            int px = (int)Math.round(Math.cos(a) * 14), pz = (int)Math.round(Math.sin(a) * 14);
            for (int y = 0; y <= 14; y++) p.set(px, y, pz, y % 5 == 4 ? pal.wallAlt : pal.pillar);
            p.set(px, 15, pz, pal.light);
        }
        p.chest(0, 0, 11, Direction.NORTH); p.chest(11, 0, 0, Direction.WEST); p.chest(-11, 0, 0, Direction.EAST);
    }

    /** A round ring gate with five pillars, each built from a different theme palette. */
    public static void convergenceGate(DecorPen p) {
        DecorPalette pal = p.pal;
        // Clear the working volume.
        p.carve(-17, 0, -17, 17, 28, 17);
        int x0 = clampMin(-17, p.bx1()), x1 = Math.min(17, p.bx2());
        int z0 = clampMin(-17, p.bz1()), z1 = Math.min(17, p.bz2());
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            double d = MegaBuilders.dist(x, z); if (d > 16) continue;
            p.foot(x, z, -2, pal.wall); p.set(x, -1, z, d <= 5.5 ? pal.accent : (((int)d & 1) == 0 ? pal.floor : pal.wall));
        }
        for (int dz = -1; dz <= 0; dz++) for (int x = x0; x <= x1; x++) for (int y = 0; y <= 26; y++) {
            // The ring stands in the x–y plane at z = -1..0, centred at height 13, between radius
            // 10 and 12.4.
            double d = Math.sqrt(x * x + (y - 13.0) * (y - 13.0));
            if (d < 10.0 || d > 12.4) continue;
            // Marks fall on even 18° steps, so the outer part alternates glow and pillar segments.
            double a = Math.atan2(y - 13.0, x); boolean mark = Math.floorMod((int)Math.round(a / (Math.PI / 10)), 2) == 0;
            p.set(x, y, dz, d > 11.2 && mark ? pal.glow : pal.pillar);
        }
        String[] themes = {"phoenix", "sculk", "void", "sealed_a", "sealed_b"};
        for (int i = 0; i < themes.length; i++) {
            // Each pillar uses the blocks of its own theme palette rather than p.pal.
            DecorPalette t = DecorPalette.of(themes[i]);
            // Angles spread evenly from 0.12π to 0.88π across the positive-z side.
            double a = Math.PI * (0.12 + 0.76 * i / 4.0);
            // i = 0 gives (round(11.16), 2 + round(4.05)) = (11, 6), and i = 2 at π/2 gives (0,
            // 13).
            int px = (int)Math.round(Math.cos(a) * 12), pz = 2 + (int)Math.round(Math.sin(a) * 11);
            p.disc(px, 0, pz, 2.2, t.wall);
            for (int y = 1; y <= 9; y++) p.set(px, y, pz, y % 3 == 0 ? t.accent : t.pillar);
            p.set(px, 10, pz, t.glow); p.set(px, 11, pz, t.light);
        }
        p.chest(-3, 0, 4, Direction.SOUTH); p.chest(3, 0, 4, Direction.SOUTH);
    }
}
