package net.miterix.conflux.common.dimension.worldgen;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Builds the signature landforms: create() rolls one instance's parameters at a site, and apply()
 * draws it one 16x16 chunk at a time.
 */
final class SignatureLandforms {

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState MOSS = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState SMOOTH_BASALT = Blocks.SMOOTH_BASALT.defaultBlockState();
    private static final BlockState BONE = Blocks.BONE_BLOCK.defaultBlockState();
    private static final BlockState OBSIDIAN = Blocks.OBSIDIAN.defaultBlockState();
    private static final BlockState CRYING = Blocks.CRYING_OBSIDIAN.defaultBlockState();
    /** Half-width of the pit mine's spiral road. */
    static final double PIT_ROAD_HALF = 5.5;
    /** Turns the pit mine's road makes from rim to floor. */
    private static final double PIT_TURNS = 2.0;

    private SignatureLandforms() {}

    /** Kinds served by this class. */
    static boolean handles(Landforms.Kind kind) {
        // Must list exactly the kinds apply() dispatches; any other kind reaches apply's empty
        // default.
        return switch (kind) {
            case CENOTE, FUNGUS, RIBS, SKY_ISLAND, GEODE, IMPACT,
                 PIT_MINE, TOWERS, OVERPASS, COLUMNS, GEYSER -> true;
            default -> false;
        };
    }

    /** Weighted mean of five ground samples (centre counted twice): the feature's local grade. */
    private static int average(IntBinaryOperator ground, int cx, int cz, int r) {
        // Integer division truncates. Example: centre 70 with arms 68, 72, 70, 74 gives (140 +
        // 284) / 6 = 70.
        return (ground.applyAsInt(cx, cz) * 2
                + ground.applyAsInt(cx + r, cz) + ground.applyAsInt(cx - r, cz)
                + ground.applyAsInt(cx, cz + r) + ground.applyAsInt(cx, cz - r)) / 6;
    }

    /**
     * Returns null when the site is too low. Instance arguments follow the kind, cx and cz: reach,
     * seed, baseY, height, craterRadius, craterDepth, angles, pillars, and variant last. The apply
     * methods read them back by those names; RIBS, for example, keeps arch, rib count and spacing
     * in height, craterRadius and craterDepth.
     */
    static Landforms.Instance create(Landforms.Kind kind, String dimension, int cx, int cz,
                                     RandomSource rnd, long seed, int seaLevel,
                                     IntBinaryOperator ground) {
        int base = average(ground, cx, cz, 14);
        // Sky islands float free of the ground; pit mines need higher ground than the rest,
        // every other feature needs somewhere to stand above the water.
        if (kind != Landforms.Kind.SKY_ISLAND) {
            if (kind == Landforms.Kind.PIT_MINE) {
                // Pit mines need base at least seaLevel + 8, the rest seaLevel + 3. SKY_ISLAND
                // never returns null here.
                if (base < seaLevel + 8) return null;
            } else if (base < seaLevel + 3) {
                return null;
            }
        }

        switch (kind) {
            case CENOTE -> {
                int radius = 11 + rnd.nextInt(8);                // 11..18
                int depth = 24 + rnd.nextInt(10);                // 24..33
                // Water stands five blocks above the floor.
                return new Landforms.Instance(kind, cx, cz, (int) (radius * 1.5) + 6, seed, base,
                    5, radius, depth, null, null, null, 0, 0);
            }
            case FUNGUS -> {
                int n = 3 + rnd.nextInt(3);
                Landforms.Pillar[] stalks = new Landforms.Pillar[n];
                int reach = 0;
                for (int i = 0; i < n; i++) {
                    // Three to five stalks, each offset -18..18 on each axis.
                    int px = cx + rnd.nextInt(37) - 18;
                    int pz = cz + rnd.nextInt(37) - 18;
                    int stalk = 2 + rnd.nextInt(2);              // radius 2..3
                    int top = ground.applyAsInt(px, pz) + 16 + rnd.nextInt(18);
                    stalks[i] = new Landforms.Pillar(px, pz, stalk, top);
                    // The cap spans stalk*4 + 2; two blocks of slack beyond it.
                    reach = Math.max(reach, (int) Math.ceil(Math.hypot(px - cx, pz - cz) + stalk * 4 + 4));
                }
                return new Landforms.Instance(kind, cx, cz, reach, seed, base,
                    0, 0, 0, null, stalks, null, 0, 0);
            }
            case RIBS -> {
                boolean canyon = dimension.equals("sealed_b");
                int n = 5 + rnd.nextInt(4);                      // arches along the axis
                int spacing = 5;                                 // along-axis blocks
                int arch = canyon ? 9 + rnd.nextInt(3) : 7 + rnd.nextInt(5);
                // The axis angle only needs [0, pi) because the row is symmetric end to end.
                double theta = rnd.nextDouble() * Math.PI;
                int length = n * spacing + (canyon ? 34 : 0);
                // Example: 5 arches, spacing 5, canyon: length 59, reach 29 + arch + 8, so 46..48.
                int reach = length / 2 + arch + 8;
                return new Landforms.Instance(kind, cx, cz, reach, seed, base,
                    arch, n, spacing, new double[]{theta}, null, null, 0,
                    canyon ? 1 : 0);
            }
            case SKY_ISLAND -> {
                if (Landforms.isHole(base)) base = seaLevel + 10;   // no ground here: hang the islands off sea level
                int n = 3 + rnd.nextInt(3);                      // islands in the group
                Landforms.Pillar[] islands = new Landforms.Pillar[n];
                int reach = 0;
                for (int i = 0; i < n; i++) {
                    // Three to five islands, each offset -40..40 on each axis.
                    int px = cx + rnd.nextInt(81) - 40;
                    int pz = cz + rnd.nextInt(81) - 40;
                    int radius = 7 + rnd.nextInt(10);            // 7..16
                    int top = base + 38 + rnd.nextInt(30);
                    islands[i] = new Landforms.Pillar(px, pz, radius, top);
                    // The 6 blocks of slack cover the spout column at radius + 1.
                    reach = Math.max(reach, (int) Math.ceil(Math.hypot(px - cx, pz - cz) + radius + 6));
                }
                int base2 = base;
                return new Landforms.Instance(kind, cx, cz, reach, seed, base2, 0, 0, 0,
                    null, islands, null, 0, 0);
            }
            case GEODE -> {
                int r = 11 + rnd.nextInt(6);                     // cavity 11..16
                // The angle picks the doorway's direction.
                return new Landforms.Instance(kind, cx, cz, r + 3, seed, base, r, 0, 0,
                    new double[]{rnd.nextDouble() * Math.PI * 2}, null, null, 0, 0);
            }
            case IMPACT -> {
                int cr = 14 + rnd.nextInt(12);                   // crater 14..25
                int depth = 7 + rnd.nextInt(5);                  // bowl 7..11 deep
                // Example: crater 20 gives reach 46, two beyond the rays' 44.
                int reach = (int) (cr * 2.3);                    // ejecta rays run out to cr * 2.2
                return new Landforms.Instance(kind, cx, cz, reach, seed, base, 0, cr, depth,
                    new double[]{rnd.nextDouble() * Math.PI * 2}, null, null, 0, 0);
            }
            case PIT_MINE -> {
                int r = 36 + rnd.nextInt(15);               // rim 36..50
                int depth = 28 + rnd.nextInt(13);           // 28..40
                // Example: rim 40 gives reach 48, so the apron is the band from 40 to 48.
                int reach = (int) (r * 1.2);                // waste apron tapers to r + 0.2r
                return new Landforms.Instance(kind, cx, cz, reach, seed, base, 0, r, depth,
                    new double[]{rnd.nextDouble() * Math.PI * 2}, null, null, 0, 0);
            }
            case TOWERS -> {
                int cooling = 1 + rnd.nextInt(3);            // 1..3 hyperboloids
                int stacks = 1 + rnd.nextInt(2);             // 1..2 stacks
                Landforms.Pillar[] list = new Landforms.Pillar[cooling + stacks];
                int reach = 0;
                for (int i = 0; i < list.length; i++) {
                    boolean stack = i >= cooling;
                    int px = cx, pz = cz;
                    // After 12 failed tries the last sample is used, even if it lies within 30 of
                    // another tower.
                    for (int t = 0; t < 12; t++) {           // rejection-sample a clear site
                        px = cx + rnd.nextInt(97) - 48;
                        pz = cz + rnd.nextInt(97) - 48;
                        boolean clear = true;
                        for (int j = 0; j < i; j++) {
                            if (Math.hypot(px - list[j].x(), pz - list[j].z()) < 30) { clear = false; break; }
                        }
                        if (clear) break;
                    }
                    // towers() tells stacks from cooling towers by radius <= 4, which these ranges
                    // keep apart.
                    int r = stack ? 3 : 12 + rnd.nextInt(3);        // tower 12..14, stack 3
                    int height = stack ? 55 + rnd.nextInt(11) : 40 + rnd.nextInt(13);
                    // All towers share the feature's base height, and their pads level the ground
                    // to it.
                    int top = base + height;
                    list[i] = new Landforms.Pillar(px, pz, r, top);
                    // Widest at the base (r); slack covers the pad around it.
                    reach = Math.max(reach, (int) Math.ceil(
                        Math.hypot(px - cx, pz - cz) + r + 6));
                }
                return new Landforms.Instance(kind, cx, cz, reach, seed, base, 0, 0, 0,
                    null, list, null, 0, 0);
            }
            case OVERPASS -> {
                int spans = 6 + rnd.nextInt(4);             // 6..9 spans, one more pier
                int spacing = 13;
                // Example: 6 spans make a deck 78 long, so reach is 49.
                int reach = spans * spacing / 2 + 10;       // half-length + slack
                return new Landforms.Instance(kind, cx, cz, reach, seed, base, 12, spans, spacing,
                    new double[]{rnd.nextDouble() * Math.PI}, null, null, 0, 0);
            }
            case COLUMNS -> {
                int r = 34 + rnd.nextInt(18);               // 34..51
                // Peak column height is 9..15, stored in height. Reach is rim + 4, though
                // columns() raises nothing past the rim.
                return new Landforms.Instance(kind, cx, cz, r + 4, seed, base, 9 + rnd.nextInt(7), r, 0,
                    null, null, null, 0, 0);
            }
            default -> {   // GEYSER
                int n = 2 + rnd.nextInt(3);
                Landforms.Pillar[] vents = new Landforms.Pillar[n];
                int reach = 0;
                for (int i = 0; i < n; i++) {
                    int px = cx + rnd.nextInt(41) - 20;
                    int pz = cz + rnd.nextInt(41) - 20;
                    int radius = 7 + rnd.nextInt(3);         // 7..9
                    // Top is 0 here; geysers() reads only position and radius.
                    vents[i] = new Landforms.Pillar(px, pz, radius, 0);
                    // The sinter mound ends at the vent radius.
                    reach = Math.max(reach, (int) Math.ceil(Math.hypot(px - cx, pz - cz) + radius + 3));
                }
                return new Landforms.Instance(kind, cx, cz, reach, seed, base, 0, 0, 0,
                    null, vents, null, 0, 0);
            }
        }
    }

    /**
     * Writes only within the 16x16 columns starting at minX, minZ.
     */
    static void apply(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        switch (v.kind()) {
            case CENOTE -> cenote(v, chunk, minX, minZ, minY, maxY);
            case FUNGUS -> fungus(v, chunk, minX, minZ, minY, maxY);
            case RIBS -> ribs(v, chunk, minX, minZ, minY, maxY);
            case SKY_ISLAND -> skyIslands(v, chunk, minX, minZ, minY, maxY);
            case GEODE -> geode(v, chunk, minX, minZ, minY, maxY);
            case IMPACT -> impact(v, chunk, minX, minZ, minY, maxY);
            case PIT_MINE -> pitMine(v, chunk, minX, minZ, minY, maxY);
            case TOWERS -> towers(v, chunk, minX, minZ, minY, maxY);
            case OVERPASS -> overpass(v, chunk, minX, minZ, minY, maxY);
            case COLUMNS -> columns(v, chunk, minX, minZ, minY, maxY);
            case GEYSER -> geysers(v, chunk, minX, minZ, minY, maxY);
            default -> { }
        }
    }

    private static void set(ChunkAccess chunk, BlockPos.MutableBlockPos p, int x, int y, int z,
                            BlockState state, int minY, int maxY) {
        // Writes only from minY + 1 to maxY - 2, the same range fill() clamps to.
        if (y <= minY || y >= maxY - 1) return;
        chunk.setBlockState(p.set(x, y, z), state, false);
    }

    private static void fill(ChunkAccess chunk, BlockPos.MutableBlockPos p, int x, int z,
                             int from, int to, BlockState state, int minY, int maxY) {
        // Nothing is written when from > to.
        for (int y = Math.max(from, minY + 1); y <= Math.min(to, maxY - 2); y++) {
            chunk.setBlockState(p.set(x, y, z), state, false);
        }
    }

    /** Wrapped angular distance in [0, pi]. */
    private static double angleDiff(double a, double b) {
        // Example: 0.1 and 2pi - 0.1 differ by 0.2.
        return Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    /**
     * Sinkhole: an open shaft of the crater radius down to a clay bowl floor, water standing
     * {@code height} blocks above the floor, undercut by a flooded ledge out to 1.45x the radius,
     * and a moss ring around the mouth.
     */
    private static void cenote(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bottom = v.baseY() - v.craterDepth();           // floor
        int pool = bottom + v.height();                     // water surface
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                double dx = x - v.cx(), dz = z - v.cz();
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r > v.reach()) continue;
                // The rim jitters by up to ±1.4 per 2x2 block cell, since (hash & 7) - 3.5 spans
                // -3.5..3.5.
                double rim = v.craterRadius() + ((Landforms.hash2(v.seed(), x >> 1, z >> 1) & 7) - 3.5) * 0.4;
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                if (r < rim) {
                    // The bowl floor rises from bottom at the centre to bottom + 3 at the rim,
                    // still under the water at bottom + 5.
                    int floor = bottom + (int) Math.round(3.0 * (r / rim) * (r / rim));   // bowl
                    // Order matters: the shaft is cleared to the surface first, then clay and
                    // water overwrite its lower part.
                    fill(chunk, p, x, z, floor + 1, ground, AIR, minY, maxY);
                    set(chunk, p, x, floor, z, Blocks.CLAY.defaultBlockState(), minY, maxY);
                    fill(chunk, p, x, z, floor + 1, pool, WATER, minY, maxY);
                } else if (r < rim * 1.45) {
                    double t = (r - rim) / (rim * 0.45);            // 0 at the bank, 1 at the fringe
                    int floor = bottom + (int) (3.0 * t);           // flooded shelf forms a ring
                    int ceiling = bottom + 8 - (int) (8.0 * t * t);
                    // The ledge is cut only where it has at least two blocks of headroom and keeps
                    // four blocks of roof under the ground. Ceiling falls by 8t^2 while floor
                    // rises by 3t, so it closes before the fringe: at t = 0.8 the ceiling is 3 and
                    // the floor 2, which fails.
                    if (ceiling > floor + 1 && ceiling < ground - 3) {
                        fill(chunk, p, x, z, floor + 1, ceiling, AIR, minY, maxY);
                        set(chunk, p, x, floor, z, Blocks.CLAY.defaultBlockState(), minY, maxY);
                        fill(chunk, p, x, z, floor + 1, Math.min(ceiling, pool), WATER, minY, maxY);
                    }
                }
                // Moss ring 2.5 blocks wide just outside the mouth.
                if (r >= rim && r < rim + 2.5 && ground > minY) {
                    set(chunk, p, x, ground, z, MOSS, minY, maxY);
                }
            }
        }
    }

    /**
     * Giant mushrooms: a stem from the ground to the pillar top, then a domed warped-wart cap
     * of radius stem*4 + 2, with shroomlights scattered over its underside and top.
     */
    private static void fungus(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState stem = Blocks.MUSHROOM_STEM.defaultBlockState();
        BlockState cap = Blocks.WARPED_WART_BLOCK.defaultBlockState();
        BlockState glow = Blocks.SHROOMLIGHT.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // -1 means the ground is not yet read. It is fetched only for columns under some
                // cap.
                int ground = -1;
                for (Landforms.Pillar pil : v.pillars()) {
                    double d = Math.hypot(x - pil.x(), z - pil.z());
                    double capRadius = pil.radius() * 4 + 2;          // cap reaches past the stem
                    if (d > capRadius) continue;
                    if (ground < 0) ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                    if (d <= pil.radius() + 0.5) {
                        // The stem is filled first so the cap loop overwrites its top rows.
                        fill(chunk, p, x, z, ground + 1, pil.top(), stem, minY, maxY);
                    }
                    // Underside curls down 4 at the rim, top domes up to capRadius*0.5 at the centre.
                    double f = d / capRadius;
                    // Example, stalk 2: cap radius is 10. At the centre under = top and over = top
                    // + 5; at the rim under = top - 4 and over = top.
                    int under = pil.top() - (int) (4.0 * f * f);
                    int over = pil.top() + (int) Math.round(capRadius * 0.5 * Math.sqrt(Math.max(0, 1 - f * f)));
                    for (int y = under; y <= over; y++) {
                        int roll = Landforms.hash2(v.seed(), x + y * 31, z) & 15;
                        // Shroomlights go on 5 in 16 underside blocks and 1 in 16 top blocks. The
                        // salt x + y*31 varies the roll per layer.
                        BlockState s = y == under && roll < 5 ? glow
                            : y == over && roll == 0 ? glow
                            : cap;
                        set(chunk, p, x, y, z, s, minY, maxY);
                    }
                }
            }
        }
    }

    /**
     * A row of bone arches along a random axis, shrinking toward both ends, each standing on a
     * sculk foot (soul sand in the canyon variant). The canyon variant also cuts a winding
     * lava-floored basalt gorge along the axis beneath the arches.
     */
    private static void ribs(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double theta = v.rivuletAngles()[0];                 // spine axis direction
        double cos = Math.cos(theta), sin = Math.sin(theta);
        int count = v.craterRadius();                        // rib count
        int spacing = v.craterDepth();                       // along-axis blocks per rib
        // create() sets variant 1 only for dimension "sealed_b".
        boolean canyon = v.variant() == 1;
        BlockState foot = canyon ? Blocks.SOUL_SAND.defaultBlockState() : Blocks.SCULK.defaultBlockState();
        // This is the same half-length that create() used for the reach, length / 2.
        double canyonHalf = (count * spacing + 34) * 0.5;    // rib row + 17 blocks either side
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                if (Math.hypot(dx, dz) > v.reach()) continue;
                double u = dx * cos + dz * sin;              // along the spine
                double w = -dx * sin + dz * cos;             // across the spine
                // Ground is read before the gorge is cut, so the arch legs and feet later in this
                // loop stand on the uncut surface.
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                if (canyon) {
                    // The gorge half-width wanders between 4 and 7 along the axis. The low six
                    // bits of the seed shift the wiggle's phase.
                    double half = 5.5 + 1.5 * Math.sin(u * 0.21 + (v.seed() & 0x3F));
                    half *= Landforms.smooth((canyonHalf - Math.abs(u)) / 10.0);
                    if (half > 1.0 && Math.abs(w) < half) {
                        double q = Math.abs(w) / half;
                        int floor = v.baseY() - 14 + (int) Math.round(3.0 * q * q);
                        // Air is cleared first, then basalt and three blocks of lava are laid, so
                        // the cut above the lava stays open.
                        fill(chunk, p, x, z, floor + 1, ground, AIR, minY, maxY);
                        set(chunk, p, x, floor, z, BASALT, minY, maxY);
                        fill(chunk, p, x, z, floor + 1, floor + 3, LAVA, minY, maxY);      // three deep
                    }
                }
                // Arches shrink to 55% toward the ends of the row.
                for (int i = 0; i < count; i++) {
                    // Ribs are centred on the feature: mid runs from -(count-1)/2 to +(count-1)/2,
                    // so an even count has no rib at u = 0.
                    double mid = (i - (count - 1) / 2.0);
                    double s = mid * spacing;
                    // The rib slab covers u in [s - 1, s + 1).
                    if (u < s - 1.0 || u >= s + 1.0) continue;   // rib slab is 2 blocks thick
                    // The divisor is count/2, so the end ribs stay above 55%. With 5 ribs the end
                    // ones are 1 - 0.45*0.64 = 0.71 of the middle one.
                    double taper = 1.0 - 0.45 * (mid / (count / 2.0)) * (mid / (count / 2.0));
                    double outer = v.height() * taper;
                    double inner = outer - 1.6;
                    if (Math.abs(w) > outer) continue;
                    // Top of the outer semicircle of radius outer, rising from baseY.
                    int yOuter = v.baseY() + (int) Math.ceil(Math.sqrt(outer * outer - w * w));
                    // Under the arch only the shell is filled; the legs reach down to the ground.
                    int yInner = Math.abs(w) < inner
                        ? v.baseY() + (int) Math.floor(Math.sqrt(inner * inner - w * w))
                        : v.baseY() - 1;
                    // Inside the arch only the 1.6-thick shell between the two circles is filled.
                    // In the outer band the fill starts one above the lower of ground and baseY,
                    // forming a leg, and the foot takes that lowest level.
                    int from = Math.abs(w) < inner ? yInner : Math.min(ground, v.baseY()) + 1;
                    if (yOuter > from) {
                        fill(chunk, p, x, z, from, yOuter, BONE, minY, maxY);
                        if (Math.abs(w) >= inner) {
                            set(chunk, p, x, Math.min(ground, v.baseY()), z, foot, minY, maxY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Floating islands: grass over dirt over end stone, tapering to a point underneath, with a
     * small clay-bottomed pond at the centre. Large islands hang a chain down to an obsidian
     * anchor on the ground; about half spill a column of water at one flank.
     */
    private static void skyIslands(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState stone = Blocks.END_STONE.defaultBlockState();
        BlockState chain = Blocks.CHAIN.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // The chain and spout columns are the only ones that need the surface, so it is
                // read at most once per column.
                int ground = Integer.MIN_VALUE;   // fetched lazily per column
                for (Landforms.Pillar pil : v.pillars()) {
                    double d = Math.hypot(x - pil.x(), z - pil.z());
                    double radius = pil.radius();
                    long ph = Landforms.mix(v.seed(), pil.x(), pil.z());
                    // Only islands of radius 10 or more get a chain, and only in the single column
                    // at their exact centre.
                    if (pil.radius() >= 10 && x == pil.x() && z == pil.z()) {
                        if (ground == Integer.MIN_VALUE) ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                        // Chain from the ground up to just below the island's tip, anchored in obsidian.
                        if (ground > minY) {
                            // The tip is taken from the island's depth at its centre. For radius
                            // 10 the centre depth is round(9.5) + 2 = 12, so the tip equals the
                            // bottom block, and the island, placed after, replaces the top link.
                            // For radius 11 the chain ends directly below the bottom block.
                            int tip = pil.top() - (int) (radius * 0.95) - 3;
                            fill(chunk, p, x, z, ground + 1, tip, chain, minY, maxY);
                            set(chunk, p, x, ground, z, OBSIDIAN, minY, maxY);
                        }
                    }
                    // Bit 0 of the island hash picks about half the islands. Bits 8..23 give the
                    // spout's angle.
                    if ((ph & 1) == 0L) {            // waterfall from one flank
                        double a = ((ph >>> 8) & 0xFFFF) / 65535.0 * Math.PI * 2;
                        // The spout is placed radius + 1 from the centre. Rounding moves it by at
                        // most about 0.71, so it always lies outside this island's disc and the
                        // body below never covers it.
                        int lx = pil.x() + (int) Math.round((radius + 1) * Math.cos(a));
                        int lz = pil.z() + (int) Math.round((radius + 1) * Math.sin(a));
                        if (x == lx && z == lz) {
                            if (ground == Integer.MIN_VALUE) ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                            if (ground > minY) fill(chunk, p, x, z, ground + 1, pil.top() - 1, WATER, minY, maxY);
                        }
                    }
                    if (d > radius) continue;
                    double q = d / radius;
                    int surface = pil.top() + (int) Math.round(1.5 * (1.0 - q * q));
                    // Depth falls from radius*0.95 + 2 at the centre to 2 at the edge. The surface
                    // domes up by 2 at the centre and by 0 at the edge.
                    int depth = (int) Math.round(radius * 0.95 * Math.pow(1.0 - q, 0.7)) + 2;
                    int bottom = pil.top() - depth;
                    for (int y = bottom; y <= surface; y++) {
                        BlockState s = y == surface ? grass
                            : y > surface - 3 ? dirt
                            : stone;
                        set(chunk, p, x, y, z, s, minY, maxY);
                    }
                    // Inside 0.28 of the radius the top three blocks become air, water and clay, a
                    // pond one below the grass.
                    if (d < radius * 0.28) {
                        set(chunk, p, x, surface, z, AIR, minY, maxY);
                        set(chunk, p, x, surface - 1, z, WATER, minY, maxY);
                        set(chunk, p, x, surface - 2, z, Blocks.CLAY.defaultBlockState(), minY, maxY);
                    }
                }
            }
        }
    }

    /**
     * Half-buried geode: smooth basalt shell, calcite layer, amethyst lining with budding
     * amethyst and sea lanterns, hollow inside over an amethyst floor. A four-block-tall
     * doorway opens in the direction of the stored angle.
     */
    private static void geode(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double r = v.height();
        // The centre sits 0.35r above baseY and the y loop starts at baseY - 1. The part of the
        // sphere below that is never placed, and the ground there stays.
        int centreY = v.baseY() + (int) Math.round(r * 0.35);
        double doorway = v.rivuletAngles()[0];
        BlockState outer = SMOOTH_BASALT, calcite = Blocks.CALCITE.defaultBlockState();
        BlockState amethyst = Blocks.AMETHYST_BLOCK.defaultBlockState();
        BlockState budding = Blocks.BUDDING_AMETHYST.defaultBlockState();
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                double dxz = Math.sqrt(dx * dx + dz * dz);
                if (dxz > r + 1) continue;                       // sphere's cylinder bound
                // The doorway is a wedge within 0.33 rad of the angle, skipping the middle 2
                // blocks.
                boolean inDoor = dxz > 2 && angleDiff(Math.atan2(dz, dx), doorway) < 0.33;
                for (int y = v.baseY() - 1; y <= centreY + (int) r; y++) {
                    double dy = y - centreY;
                    double d = Math.sqrt(dxz * dxz + dy * dy);
                    if (d > r + 0.5) continue;
                    if (d > r - 4.0) {                           // the shell
                        // The doorway is four blocks tall, baseY to baseY + 3, and is cut only
                        // through the shell.
                        if (inDoor && y >= v.baseY() && y <= v.baseY() + 3) {
                            set(chunk, p, x, y, z, AIR, minY, maxY);   // doorway
                            continue;
                        }
                        int roll = Landforms.hash2(v.seed(), x + y * 17, z) & 63;
                        // Layers from outside: smooth basalt from r - 1 to r + 0.5, two of
                        // calcite, then one of lining. In the lining, 5 of 64 blocks are budding
                        // and 1 in 64 is a sea lantern.
                        BlockState s = d > r - 1.0 ? outer
                            : d > r - 3.0 ? calcite
                            : roll < 5 ? budding : roll == 6 ? lantern : amethyst;
                        set(chunk, p, x, y, z, s, minY, maxY);
                    } else if (y == v.baseY() - 1) {
                        set(chunk, p, x, y, z, amethyst, minY, maxY);   // floor, one deep
                    } else {
                        set(chunk, p, x, y, z, AIR, minY, maxY);
                    }
                }
            }
        }
    }

    /**
     * Impact crater: a parabolic bowl with a raised lip, blended into the surrounding ground.
     * The floor is obsidian and crying obsidian at the centre, blackstone, smooth basalt and
     * obsidian further out; gravel and obsidian rays streak the ejecta out to 2.2x the radius,
     * and a sea lantern ringed with crying obsidian marks the centre.
     */
    private static void impact(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double radius = v.craterRadius();
        double phase = v.rivuletAngles()[0];
        BlockState blackstone = Blocks.BLACKSTONE.defaultBlockState();
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= v.reach()) continue;
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                // Parabolic bowl: -depth at centre, rising to 0 at the rim.
                double bowl = r < radius ? -v.craterDepth() * (1.0 - (r / radius) * (r / radius)) : 0.0;
                // The lip is a bump of height 3 peaking at 1.1 radius. It falls to about 1.1 at
                // 0.25 radius either side.
                double lip = 3.0 * Math.exp(-Math.pow((r - radius * 1.1) / (radius * 0.25), 2));
                double blend = Landforms.smooth((1.0 - r / v.reach()) / 0.35);
                // At blend 1 the column takes the crater profile baseY + bowl + lip; at blend 0 it
                // keeps the existing ground.
                int top = (int) Math.round(ground + (v.baseY() + bowl + lip - ground) * blend);
                // Clamped to the same range that set() and fill() write.
                top = Math.max(minY + 1, Math.min(maxY - 2, top));
                BlockState surface = null;
                int roll = Landforms.hash2(v.seed(), x, z) & 31;
                if (r < radius) {
                    // In the centre, 6 in 32 blocks are crying obsidian.
                    surface = r < radius * 0.3
                        ? (roll < 6 ? CRYING : OBSIDIAN)             // centre
                        : (roll < 14 ? blackstone
                            : roll < 22 ? SMOOTH_BASALT
                            : roll < 24 ? CRYING : OBSIDIAN);
                } else if (r < radius * 2.2) {
                    // Ejecta rays: fourteen radial streaks around the crater.
                    double ray = Math.abs(Math.sin(Math.atan2(dz, dx) * 7 + phase));
                    // |sin(7θ + phase)| peaks 14 times around the circle, and > 0.92 keeps a
                    // narrow wedge at each peak.
                    if (ray > 0.92) surface = roll < 16 ? GRAVEL : OBSIDIAN;
                    else if (lip > 1.0) surface = blackstone;
                }
                // Raise or cut the column to the graded height, then paint its top.
                if (top > ground) {
                    fill(chunk, p, x, z, ground + 1, top, blackstone, minY, maxY);
                } else if (top < ground) {
                    fill(chunk, p, x, z, top + 1, ground, AIR, minY, maxY);
                }
                if (surface != null) set(chunk, p, x, top, z, surface, minY, maxY);
                // The centre marker sits one above top: a sea lantern where r < 1, ringed by
                // crying obsidian out to 2.2.
                if (r < 2.2) {
                    set(chunk, p, x, top + 1, z, r < 1.0 ? lantern : CRYING, minY, maxY);
                }
            }
        }
    }

    /**
     * Open-pit mine: a bowl cut in four-block terraces with a spiral haul road winding down
     * from the rim to the floor. The road is polished blackstone with slab steps, white edges,
     * a yellow centre dash and occasional lantern posts. Terraces are gravel, coarse dirt and
     * andesite, with a heap of raw iron or copper at the bottom; waste rock piles up around
     * the rim.
     */
    private static void pitMine(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double radius = v.craterRadius();
        double phase = v.rivuletAngles()[0];
        int spirals = 2;
        // The road makes two full turns across the radius. For a rim of 40, the road turns pi/10
        // radians per block of radius it descends. spirals has the same value as PIT_TURNS.
        double wind = 2 * spirals * Math.PI / radius;            // road angle per block of radius
        BlockState road = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState step = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
        BlockState dash = Blocks.YELLOW_CONCRETE.defaultBlockState();
        BlockState edge = Blocks.WHITE_CONCRETE.defaultBlockState();
        BlockState post = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
        BlockState lamp = Blocks.LANTERN.defaultBlockState();
        BlockState andesite = Blocks.ANDESITE.defaultBlockState();
        BlockState coarse = Blocks.COARSE_DIRT.defaultBlockState();
        BlockState rawIron = Blocks.RAW_IRON_BLOCK.defaultBlockState();
        BlockState rawCopper = Blocks.RAW_COPPER_BLOCK.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= v.reach()) continue;
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                int roll = Landforms.hash2(v.seed(), x, z) & 31;
                if (r < radius) {
                    // Angle of the spiral's centre line at this radius.
                    double axial = (1.0 - r / radius) * spirals * 2 * Math.PI + phase;
                    double offset = Math.atan2(Math.sin(Math.atan2(dz, dx) - axial),
                                               Math.cos(Math.atan2(dz, dx) - axial));
                    // Stepping offset/wind along the radius reaches the turn of the spiral whose
                    // angle matches this column. Offset is wrapped to [-pi, pi], so this is the
                    // nearest turn, within half a turn either way.
                    double centre = r - offset / wind;            // radius of the nearest road centre
                    // This converts the radial gap to the nearest road centre into distance across
                    // the road. The spiral's pitch at radius r is wind*r, so the factor is wind*r
                    // / sqrt(1 + (wind*r)^2). It is close to 1 except near the middle.
                    double across = Math.abs(centre - r) * (wind * r) / Math.sqrt(1 + wind * wind * r * r);
                    // The half-width 5.5 has the same value as PIT_ROAD_HALF. There is no road
                    // inside r = 7, which leaves the ore heap (r < 4.5) clear.
                    boolean onRoad = r > 7 && centre > 7 && centre < radius && across < 5.5;
                    if (onRoad) {
                        double depth = v.craterDepth() * (1.0 - centre / radius);
                        double h = v.baseY() - depth;
                        int hf = (int) Math.floor(h);
                        // Pit columns are only ever cut down, never built up. Where the ground
                        // already lies below the road or terrace, the column is left as it is.
                        if (hf < ground) {
                            fill(chunk, p, x, z, hf + 1, ground, AIR, minY, maxY);
                            set(chunk, p, x, hf, z, road, minY, maxY);
                            double frac = h - hf;
                            // The road height falls smoothly but blocks are whole, so the upper
                            // half of each step gets a slab. Otherwise, past 4.5 across is the
                            // edge line, and the centre dash alternates over 70 bands between rim
                            // and floor.
                            if (frac >= 0.5) {
                                set(chunk, p, x, hf + 1, z, step, minY, maxY);    // climb slab
                            } else if (across > 4.5) {
                                set(chunk, p, x, hf, z, edge, minY, maxY);        // edge line
                            } else if (across < 0.8 && (int) Math.floor((1.0 - centre / radius) * 70.0) % 2 == 0) {
                                set(chunk, p, x, hf, z, dash, minY, maxY);        // centre dash
                            }
                            // One edge column in 32 carries a two-high wall post topped by a
                            // lantern.
                            if (across > 4.5 && roll == 0) {
                                set(chunk, p, x, hf + 1, z, post, minY, maxY);
                                set(chunk, p, x, hf + 2, z, post, minY, maxY);
                                set(chunk, p, x, hf + 3, z, lamp, minY, maxY);
                            }
                        }
                    } else {
                        double depth = v.craterDepth() * (1.0 - r / radius);
                        // Depth is rounded up to a multiple of four. Example: radius 40, depth 28
                        // and r = 20 give 14, so the terrace sits at baseY - 16 while the road at
                        // that radius sits at baseY - 14.
                        int surface = v.baseY() - (int) Math.round(Math.ceil(depth / 4.0) * 4.0);  // 4-block terraces
                        if (surface < ground) {
                            fill(chunk, p, x, z, surface + 1, ground, AIR, minY, maxY);
                            set(chunk, p, x, surface, z, roll < 16 ? GRAVEL
                                : roll < 24 ? coarse : andesite, minY, maxY);
                            // Ore heap at the bottom of the pit.
                            if (r < 4.5) {
                                // Heap height is 3 out to r = 0.75, 2 out to 2.25, and 1 out to
                                // 3.75.
                                int heap = (int) Math.round(3.0 * (1.0 - r / 4.5));
                                fill(chunk, p, x, z, surface + 1, surface + heap,
                                    (roll & 1) == 0 ? rawIron : rawCopper, minY, maxY);
                            }
                        }
                    }
                } else {
                    // Waste apron of andesite tapering to the ground.
                    double q = (r - radius) / (v.reach() - radius);
                    // Apron height steps 2, 1, 0 from rim to reach. Math.round rounds 0.5 up, so
                    // the last block of height ends at q = 0.75.
                    int heap = (int) Math.round(2.0 * (1.0 - q));
                    if (heap > 0) fill(chunk, p, x, z, ground + 1, ground + heap, andesite, minY, maxY);
                }
            }
        }
    }

    /**
     * Ruined power station: hollow hyperboloid cooling towers banded in light and dark gray
     * concrete and thin red/white striped stacks, each on a levelled stone-brick pad. Towers
     * have a ragged bite out of the rim on one side and a doorway at the foot opposite it.
     */
    private static void towers(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState light = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
        BlockState gray = Blocks.GRAY_CONCRETE.defaultBlockState();
        BlockState red = Blocks.RED_CONCRETE.defaultBlockState();
        BlockState white = Blocks.WHITE_CONCRETE.defaultBlockState();
        BlockState pad = Blocks.STONE_BRICKS.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int ground = Integer.MIN_VALUE;
                for (Landforms.Pillar pil : v.pillars()) {
                    double dx = x - pil.x(), dz = z - pil.z();
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > pil.radius() + 4) continue;
                    if (ground == Integer.MIN_VALUE) ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                    boolean stack = pil.radius() <= 4;
                    int base = v.baseY(), height = pil.top() - base;
                    double angle = Math.atan2(dz, dx);
                    // Direction of the damaged side.
                    double damage = ((Landforms.mix(v.seed(), pil.x(), pil.z()) >>> 12) & 0xFF) / 255.0 * Math.PI * 2;
                    if (d <= pil.radius() + 3) {
                        // Within r + 3 the ground is levelled to base: bricks fill below it, air
                        // clears above it, and a brick pad lies at base.
                        if (ground < base) fill(chunk, p, x, z, ground + 1, base - 1, pad, minY, maxY);
                        else if (ground > base) fill(chunk, p, x, z, base + 1, ground, AIR, minY, maxY);
                        set(chunk, p, x, base, z, pad, minY, maxY);
                    }
                    for (int y = base + 1; y <= pil.top(); y++) {
                        double r = towerRadius(pil, base, y);
                        // The cooling tower shell is about 2 blocks thick (r - 1.5 to r + 0.5);
                        // stacks are about 1.6.
                        double inner = stack ? r - 1.1 : r - 1.5;   // hollow shell
                        // The bite takes 3 in 4 shell blocks within 0.7 rad of the damage in the
                        // top 9 layers, each reaching 3..10 below the top. The doorway is 0.16 rad
                        // wide and five blocks tall, base + 1 to base + 5.
                        if (d > r + 0.5 || d < inner) continue;
                        // Ragged bite out of the rim on the damaged side.
                        if (y > pil.top() - 9 && angleDiff(angle, damage) < 0.7 && (Landforms.hash2(v.seed(), x + y * 13, z) & 3) != 0
                                && y > pil.top() - 3 - ((Landforms.hash2(v.seed(), x + y * 13, z) >> 3) & 7)) continue;
                        // Doorway at the foot, opposite the damage.
                        if (!stack && y <= base + 5 && angleDiff(angle, damage + Math.PI) < 0.16) continue;
                        // Bands use absolute y, not height above base. Stacks alternate red and
                        // white every 4 blocks; cooling towers turn gray for every third 6-block
                        // band.
                        BlockState s = stack
                            ? ((y / 4) % 2 == 0 ? red : white)
                            : ((y / 6) % 3 == 1 ? gray : light);
                        set(chunk, p, x, y, z, s, minY, maxY);
                    }
                }
            }
        }
    }

    /** Stacks are straight; cooling towers narrow from r at the base to a throat of 0.66r at
     *  62% height, then flare to 1.22x the throat at the top. */
    static double towerRadius(Landforms.Pillar pil, int base, int y) {
        if (pil.radius() <= 4) return pil.radius();           // straight stacks
        // f runs from 0 at the base to 1 at the top. Cooling towers are at least 40 tall, so the
        // divisor is never zero.
        double f = (double) (y - base) / (pil.top() - base);
        double waist = pil.radius() * 0.66, mouth = waist * 1.22;
        // Example, radius 12: 12 at the base, 7.92 at 62% height, 9.66 at the top.
        return f < 0.62
            ? waist + (pil.radius() - waist) * Math.pow((0.62 - f) / 0.62, 2)
            : waist + (mouth - waist) * Math.pow((f - 0.62) / 0.38, 2);
    }

    /**
     * Ruined elevated highway along a random axis: a concrete deck {@code height} above the
     * base on two-legged piers, with a yellow centre line and gapped side rails. Some spans
     * have collapsed, sagging towards the break, with rebar hanging from the edge and rubble
     * on the ground below.
     */
    private static void overpass(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double theta = v.rivuletAngles()[0];
        double cos = Math.cos(theta), sin = Math.sin(theta);
        int spans = v.craterRadius();
        int spacing = v.craterDepth();
        int deckY = v.baseY() + v.height();
        BlockState road = Blocks.GRAY_CONCRETE.defaultBlockState();
        BlockState under = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
        BlockState line = Blocks.YELLOW_CONCRETE.defaultBlockState();
        BlockState rail = Blocks.ANDESITE_WALL.defaultBlockState();
        BlockState rebar = Blocks.IRON_BARS.defaultBlockState();
        BlockState rubble = Blocks.COBBLESTONE.defaultBlockState();
        double start = -spans * spacing / 2.0;
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                if (Math.hypot(dx, dz) > v.reach()) continue;
                double u = dx * cos + dz * sin;
                double w = -dx * sin + dz * cos;
                // Columns outside the 6-block half-width, or more than 2 beyond an end pier, are
                // skipped.
                if (Math.abs(w) > 6 || u < start - 2 || u > start + spans * spacing + 2) continue;
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                // Per-span damage: about two in five spans are broken; the deck sags towards
                // the break and is missing beyond it.
                int span = (int) Math.floor((u - start) / spacing);
                // Clamping lets the 2-block overhang past either end pier use the end span.
                span = Math.max(0, Math.min(spans - 1, span));
                double t = (u - (start + span * spacing)) / spacing;
                // Salt 77 with the span index keys each span's damage.
                long sh = Landforms.mix(v.seed(), span, 77L);
                // 120 of the 256 byte values satisfy this, so a span breaks with chance 120/256.
                boolean broken = (sh & 0xFF) % 100 < 40;
                // The surviving stub is 0.25..0.69 of the span. fromLeft picks which end it hangs
                // from.
                double frac = 0.25 + ((sh >>> 8) & 7) / 16.0;
                boolean fromLeft = ((sh >>> 12) & 1) == 0;
                // k measures position in stub lengths: 0 at the pier the stub hangs from, 1 at the
                // break.
                double k = fromLeft ? t / frac : (1 - t) / frac;
                boolean deckHere = !broken || k <= 1.0;
                // Sag grows as k^2, reaching 5 blocks at the break.
                int sag = broken ? (int) Math.round(Math.max(0, k) * Math.max(0, k) * 5.0) : 0;
                // Deck with a concrete underside, and a gapped rail on each edge.
                if (Math.abs(w) <= 3.5 && deckHere) {
                    // The deck sits at deckY - sag with its underside directly below. The centre
                    // line runs in 3-block dashes, and floorMod keeps the pattern even across u =
                    // 0.
                    int y = deckY - sag;
                    set(chunk, p, x, y - 1, z, under, minY, maxY);
                    set(chunk, p, x, y, z, Math.abs(w) < 0.6
                        && Math.floorMod((int) Math.floor(u / 3), 2) == 0 ? line : road, minY, maxY);
                } else if (Math.abs(w) <= 4.5 && Math.abs(w) > 3.5 && deckHere
                        && (Landforms.hash2(v.seed(), x, z) & 3) != 0) {
                    set(chunk, p, x, deckY - sag + 1, z, rail, minY, maxY);
                }
                // Rebar hangs 2..3 below the deck from one in four columns in the last 7% of the
                // stub.
                if (broken && Math.abs(w) <= 3.0 && k > 0.93 && k <= 1.0
                        && (Landforms.hash2(v.seed(), x, z) & 3) == 0) {
                    fill(chunk, p, x, z, deckY - sag - 3, deckY - sag - 2, rebar, minY, maxY);
                }
                if (broken && !deckHere && Math.abs(w) <= 5.0) {
                    int h = Landforms.hash2(v.seed(), x * 3, z);
                    if (h % 3 == 0) set(chunk, p, x, ground + 1, z, (h >> 4) % 8 == 0 ? rebar : rubble, minY, maxY);
                    if (h % 9 == 0) set(chunk, p, x, ground + 2, z, rubble, minY, maxY);
                }
                // There are spans + 1 piers, one per span boundary, each 3 blocks thick along the
                // axis. Legs at w = ±2 rise from the ground to deckY - 2, where a cap beam spans
                // the deck. Piers stand under broken spans too.
                for (int i = 0; i <= spans; i++) {
                    double s = start + i * spacing;
                    if (Math.abs(u - s) > 1.2) continue;         // pier: two legs and a cap beam
                    for (int side = -1; side <= 1; side += 2) {
                        if (Math.abs(w - side * 2.0) <= 1.2 && ground < deckY - 2) {
                            fill(chunk, p, x, z, ground + 1, deckY - 2, under, minY, maxY);
                        }
                    }
                    if (Math.abs(w) <= 3.5) set(chunk, p, x, deckY - 2, z, under, minY, maxY);
                }
            }
        }
    }

    /**
     * Basalt columns: Voronoi cells about 4.4 blocks across, each raised as one column whose
     * height varies per cell and falls off toward the rim. Columns sink two blocks along cell
     * edges so the joints show; a few caps are magma.
     */
    private static void columns(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        double cell = 4.4;
        BlockState polished = Blocks.POLISHED_BASALT.defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= v.reach()) continue;
                // Each 4.4-block cell has one seed at a hashed offset inside it, so the nearest
                // seed is always among the 3x3 neighbours.
                int gx = (int) Math.floor(x / cell), gz = (int) Math.floor(z / cell);
                // Nearest and second-nearest cell seeds among the 3x3 neighbourhood.
                double best = Double.MAX_VALUE, second = Double.MAX_VALUE;
                int bestId = 0;
                for (int ox = -1; ox <= 1; ox++) {
                    for (int oz = -1; oz <= 1; oz++) {
                        int h = Landforms.hash2(v.seed(), gx + ox, gz + oz);
                        double sx = (gx + ox + (h & 0xFF) / 255.0) * cell;
                        double sz = (gz + oz + ((h >> 8) & 0xFF) / 255.0) * cell;
                        double d = Math.hypot(x + 0.5 - sx, z + 0.5 - sz);
                        if (d < best) {
                            second = best;
                            best = d;
                            bestId = h;
                        } else if (d < second) {
                            second = d;
                        }
                    }
                }
                // Past craterRadius env is 0, so the band out to reach raises nothing.
                double env = r < v.craterRadius()
                    ? Math.pow(1.0 - (r / v.craterRadius()) * (r / v.craterRadius()), 0.7) : 0.0;
                // Each cell's height is 0.45..1.0 of the peak, set by bits 16..23 of its seed hash
                // and scaled by env, which is 1 at the centre.
                double height = v.height() * env * (0.45 + 0.55 * (((bestId >>> 16) & 0xFF) / 255.0));
                // Where the two nearest seeds are within 0.55 of equal distance, the column lies
                // on a cell edge and drops two.
                int rise = (int) Math.round(height) - (second - best < 0.55 ? 2 : 0);   // sunken joints
                // With no rise nothing is placed, and the ground is not read.
                if (rise <= 0) continue;
                int ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                fill(chunk, p, x, z, ground + 1, ground + rise, BASALT, minY, maxY);
                // One cap in 16 is magma.
                int roll = Landforms.hash2(v.seed(), x, z) & 15;
                set(chunk, p, x, ground + rise, z, roll == 0 ? magma : polished, minY, maxY);
            }
        }
    }

    /**
     * Geyser field: each vent raises a low mound of calcite sinter capped with rings of
     * coloured terracotta, with a water-filled shaft over soul sand at its centre.
     */
    private static void geysers(Landforms.Instance v, ChunkAccess chunk, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState[] sinter = {
            Blocks.CALCITE.defaultBlockState(), Blocks.YELLOW_TERRACOTTA.defaultBlockState(),
            Blocks.WHITE_TERRACOTTA.defaultBlockState(), Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
        };
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int ground = Integer.MIN_VALUE;
                for (Landforms.Pillar pil : v.pillars()) {
                    double d = Math.hypot(x - pil.x(), z - pil.z());
                    // Where vents overlap, a later vent rebuilds the column from the ground read
                    // for the first.
                    if (d > pil.radius()) continue;
                    if (ground == Integer.MIN_VALUE) ground = Landforms.surfaceGround(chunk, x, z, minY, maxY, p);
                    // Sinter mound: +4 at the vent, falling to 0 at the rim.
                    int rise = (int) Math.round(4.0 * Math.pow(1.0 - d / pil.radius(), 1.2));
                    int top = ground + rise;
                    // The mound is filled with calcite, then its top is recoloured in 1.6-wide
                    // rings cycling calcite, yellow, white and orange.
                    fill(chunk, p, x, z, ground + 1, top, sinter[0], minY, maxY);
                    set(chunk, p, x, top, z, sinter[(int) (d / 1.6) % sinter.length], minY, maxY);
                    if (d <= 1.6) {
                        // Vent: water from four below the ground up to just under the top, soul
                        // sand beneath, open at the top.
                        fill(chunk, p, x, z, ground - 4, top - 1, WATER, minY, maxY);
                        set(chunk, p, x, ground - 5, z, Blocks.SOUL_SAND.defaultBlockState(), minY, maxY);
                        // Clears only the top block; the water stops at top - 1.
                        fill(chunk, p, x, z, top, top, AIR, minY, maxY);
                    }
                }
            }
        }
    }
}
