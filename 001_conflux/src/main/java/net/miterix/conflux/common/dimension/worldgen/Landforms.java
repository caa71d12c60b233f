package net.miterix.conflux.common.dimension.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Disciplines' signature landforms.
 *
 * <p>At most one landform per 192x192 cell, chosen per discipline and derived
 * deterministically from the world seed and the cell. Volcanoes, hoodoos,
 * karst towers, plateaus and sea stacks are stamped here; the remaining kinds
 * are delegated to SignatureLandforms. Each landform can also be reported as
 * a sighting carrying its physics zones.
 */
public final class Landforms {

    /** Cell size: at most one landform per 192x192 block region. */
    private static final int CELL = 192;
    /** Landforms whose centre lies within 96 blocks of spawn on both axes are dropped. */
    private static final int SPAWN_CLEAR = 96;

    // ── Volcano states ──
    static final int ACTIVE = 0;
    static final int DORMANT = 1;
    static final int EXTINCT = 2;

    /**
     * Lowercased names feed the sighting keys. apply stamps the first five kinds here and hands
     * the rest to SignatureLandforms.
     */
    static enum Kind { VOLCANO, HOODOOS, KARST, PLATEAU, SEA_STACKS,
            CENOTE, FUNGUS, RIBS, SKY_ISLAND, GEODE, IMPACT, PIT_MINE, TOWERS, OVERPASS, COLUMNS, GEYSER }

    /**
     * Bands cycle upward every bandHeight blocks; cap is the top block, and capAlt replaces it in
     * about one column in four.
     */
    record Palette(BlockState[] bands, int bandHeight, BlockState cap, BlockState capAlt) {}
    /**
     * top is an absolute Y.
     */
    record Pillar(int x, int z, int radius, int top) {}

    /**
     * One cell's landform, derived deterministically from the cell. Only
     * VOLCANO uses state; variant is also used by some signature kinds.
     */
    record Instance(Kind kind, int cx, int cz, int reach, long seed, int baseY,
                    int height, int craterRadius, int craterDepth, double[] rivuletAngles,
                    Pillar[] pillars, Palette palette, int state, int variant) {}

    private final String disciplineId;
    private final long seed;
    /**
     * Keyed by cell only, so the seaLevel and ground passed on the first call for a cell are baked
     * in, and every caller must pass the same ones. Optional.empty records "no landform" because
     * ConcurrentHashMap rejects null values, and it stops the cell from being rebuilt.
     */
    private final ConcurrentHashMap<Long, Optional<Instance>> cache = new ConcurrentHashMap<>();

    public Landforms(String disciplineId, long seed) {
        this.disciplineId = disciplineId;
        this.seed = seed;
    }

    /** Only the five generator disciplines carry the signature layer. */
    public boolean enabled() {
        // Any other id gets no landforms: apply, occupies and near all return early.
        return switch (disciplineId) {
            case "phoenix", "sculk", "void", "sealed_a", "sealed_b" -> true;
            default -> false;
        };
    }

    /**
     * Stamp every landform whose footprint touches this chunk. Elevation comes
     * from the supplied height function so a landform blends into the ground
     * it meets.
     */
    public void apply(ChunkAccess chunk, int minY, int maxY, int seaLevel,
                      IntBinaryOperator ground) {
        if (!enabled()) return;
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX(), minZ = pos.getMinBlockZ();
        // landforms from neighbouring cells can reach into this chunk: look ±1 cell
        int cellMinX = Math.floorDiv(minX, CELL) - 1;
        int cellMaxX = Math.floorDiv(minX + 15, CELL) + 1;
        int cellMinZ = Math.floorDiv(minZ, CELL) - 1;
        int cellMaxZ = Math.floorDiv(minZ + 15, CELL) + 1;
        for (int cellX = cellMinX; cellX <= cellMaxX; cellX++) {
            for (int cellZ = cellMinZ; cellZ <= cellMaxZ; cellZ++) {
                int cx = cellX, cz = cellZ;
                // create must never modify cache. ConcurrentHashMap forbids updating the same map
                // from inside computeIfAbsent's function, so create may use volcanoSurvival but
                // not this map.
                Optional<Instance> found = cache.computeIfAbsent(key(cx, cz),
                        k -> Optional.ofNullable(create(cx, cz, seaLevel, ground)));
                if (found.isEmpty()) continue;
                Instance inst = found.get();
                // AABB vs this chunk
                if (inst.cx() + inst.reach() < minX || inst.cx() - inst.reach() > minX + 15
                        || inst.cz() + inst.reach() < minZ || inst.cz() - inst.reach() > minZ + 15) {
                    continue;
                }
                switch (inst.kind()) {
                    case VOLCANO -> volcano(chunk, inst, minX, minZ, minY, maxY);
                    case HOODOOS, KARST, SEA_STACKS -> pillars(chunk, inst, minX, minZ, minY, maxY);
                    case PLATEAU -> plateau(chunk, inst, minX, minZ, minY, maxY);
                    // sky islands, cenotes, fungus/rib groves, geodes, impact craters, mines, towers,
                    // overpasses, basalt columns, geysers
                    default -> SignatureLandforms.apply(inst, chunk, minX, minZ, minY, maxY);
                }
            }
        }
    }

    private static long key(int cx, int cz) {
        // cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
        // sign-extending over cx, so distinct cells never share a key.
        return ((long) cx << 32) ^ (cz & 0xffffffffL);
    }

    /** 64-bit mix used for all landform hashing. */
    static long mix(long seed, long a, long b) {
        // Fixed multiply-xorshift mixing: the same seed and pair always give the same 64 bits,
        // which is what makes every landform reproducible from the world seed alone.
        long h = seed * -7046029254386353131L ^ a * -4417276706812531889L ^ b * 1609587929392839161L;
        h ^= h >>> 32;
        h *= -2960836687051489901L;
        h ^= h >>> 32;
        return h;
    }

    // ──────────────────────────── Kind derivation ──────────────────────────
    /** Memoised result of the volcano spacing check, per cell. */
    private final ConcurrentHashMap<Long, Boolean> volcanoSurvival = new ConcurrentHashMap<>();
    // ground at or below this height counts as a hole in the surface
    private static final int HOLE_GROUND = -60;
    // volcano variants
    static final int SHIELD = 0, STRATO = 1, CINDER = 2, DOME = 3, CALDERA = 4, FISSURE = 5;
    private static final double FISSURE_WIDTH = 15.0; // half-width across the flow, blocks

    /** Centre of this cell's volcano, or null when the cell has none. Uses
     *  only the cell's own roll and position, so it can be evaluated for
     *  neighbouring cells without touching the ground function. */
    private int[] volcanoCentre(int cx, int cz) {
        // Draws exactly as create does (nextFloat for the kind, then the two nextInt(112)
        // offsets), so the centre here matches the one create builds. Any change to the draw order
        // in one must be mirrored in the other.
        RandomSource r = RandomSource.create(mix(seed, cx, cz));
        if (pick(r.nextFloat()) != Kind.VOLCANO) return null;
        // The centre lands 40..151 blocks into its cell on each axis.
        int x = cx * CELL + 40 + r.nextInt(112);
        int z = cz * CELL + 40 + r.nextInt(112);
        // Both axes must be inside the clear zone: (100, 0) keeps its landform, (50, −80) loses
        // it.
        if (Math.abs(x) < SPAWN_CLEAR && Math.abs(z) < SPAWN_CLEAR) return null;
        return new int[]{x, z};
    }

    /**
     * Minimum centre-to-centre distance between surviving volcanoes, in blocks.
     */
    private static final int VOLCANO_GAP = 260;

    /**
     * Survival ignores the hole and sea-level drops in create, so a volcano dropped for those
     * still suppresses its later neighbours. Concurrent callers may compute the same cell twice,
     * but the result is deterministic, so both store the same value.
     */
    private boolean volcanoSurvives(int cx, int cz) {
        long k = key(cx, cz);
        Boolean cached = volcanoSurvival.get(k);
        if (cached != null) return cached;
        int[] me = volcanoCentre(cx, cz);
        boolean ok = me != null;
        // earliest surviving volcano (cell index order) wins; recursion only
        // follows earlier volcanoes already within VOLCANO_GAP.
        for (int dx = -2; ok && dx <= 2; dx++) {
            for (int dz = -2; ok && dz <= 2; dz++) {
                int ox = cx + dx, oz = cz + dz;
                if (ox > cx || (ox == cx && oz >= cz)) continue; // earlier cells only
                int[] other = volcanoCentre(ox, oz);
                if (other == null) continue;
                // Only surviving earlier volcanoes count; one suppressed by its own neighbour does
                // not block this cell.
                if (Math.hypot(me[0] - other[0], me[1] - other[1]) < VOLCANO_GAP
                        && volcanoSurvives(ox, oz)) ok = false;
            }
        }
        volcanoSurvival.put(k, ok);
        return ok;
    }

    static boolean isHole(int groundY) {
        return groundY <= HOLE_GROUND;
    }

    /** True when the centre or any sample on the 40- and 90-block rings
     *  around it is a surface hole. */
    private static boolean touchesHole(int cx, int cz, IntBinaryOperator ground) {
        // Samples the centre plus eight points at 45° steps on each ring, 17 ground lookups in
        // all.
        if (isHole(ground.applyAsInt(cx, cz))) return true;
        for (int r : new int[]{40, 90}) {
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                if (isHole(ground.applyAsInt(cx + (int) Math.round(r * Math.cos(a)),
                        cz + (int) Math.round(r * Math.sin(a))))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Instance create(int cx, int cz, int seaLevel, IntBinaryOperator ground) {
        // Every draw from r below happens in a fixed order. Reordering a draw, or adding one
        // before another, changes the landform of every cell for a given seed.
        RandomSource r = RandomSource.create(mix(seed, cx, cz));
        float roll = r.nextFloat();

        Kind kind = pick(roll);
        if (kind == null) return null;
        if (kind == Kind.VOLCANO && !volcanoSurvives(cx, cz)) return null; // too close to a neighbour — removed, not moved
        int x = cx * CELL + 40 + r.nextInt(112);
        int z = cz * CELL + 40 + r.nextInt(112);
        if (Math.abs(x) < SPAWN_CLEAR && Math.abs(z) < SPAWN_CLEAR) return null;

        // Drawn before the ground-based drops, so the instance seed depends only on the world seed
        // and the cell.
        long instSeed = r.nextLong();

        // landforms touching a surface hole are dropped; sky islands are exempt
        if (kind != Kind.SKY_ISLAND && touchesHole(x, z, ground)) return null;
        int surfaceY = ground.applyAsInt(x, z);
        // centres more than two blocks under sea level become sea stacks
        // (volcanoes and sky islands excepted)
        boolean submerged = surfaceY < seaLevel - 2;
        // The swap comes after x and z are drawn, so a sea-stack cell keeps the centre rolled for
        // its original kind.
        if (submerged && kind != Kind.VOLCANO && kind != Kind.SKY_ISLAND) kind = Kind.SEA_STACKS;
        // signature landforms (sky islands, groves, geodes, craters, sites)
        if (SignatureLandforms.handles(kind)) {
            return SignatureLandforms.create(kind, disciplineId, x, z, r, instSeed, seaLevel, ground);
        }
        if (kind == Kind.PLATEAU) {
            // the rim is ragged and has a talus slope outside the radius:
            // +6 keeps the cull box covering it
            int r0 = 18 + r.nextInt(15);
            // The centre counts twice, plus four samples at r0 on the axes, divided by 6. A
            // surface of 70 with samples 66, 68, 72 and 74 gives (140 + 280) / 6 = 70.
            int baseY = (surfaceY * 2 + ground.applyAsInt(x + r0, z) + ground.applyAsInt(x - r0, z)
                    + ground.applyAsInt(x, z + r0) + ground.applyAsInt(x, z - r0)) / 6;
            int height = 14 + r.nextInt(17);
            // summit pool radius (0 = none); phoenix and sealed_b also get a lava rivulet
            int craterR = r.nextInt(3) == 0 ? 0 : 4 + r.nextInt(3);
            double[] rivulets = (disciplineId.equals("phoenix") || disciplineId.equals("sealed_b"))
                    ? new double[]{r.nextDouble() * Math.PI * 2} : null;
            // palette(HOODOOS) matters only for sealed_a, where it selects the terracotta bands
            // rather than the karst ones; the other disciplines ignore the kind.
            return new Instance(Kind.PLATEAU, x, z, r0 + 6, instSeed, baseY, height,
                    craterR, 0, rivulets, null, palette(Kind.HOODOOS), 0, 0);
        }
        if (kind == Kind.SEA_STACKS) {
            int count = 3 + r.nextInt(4);
            Pillar[] stacks = new Pillar[count];
            int reach = 0;
            for (int i = 0; i < count; i++) {
                int px = x + r.nextInt(45) - 22, pz = z + r.nextInt(45) - 22;
                int rad = 2 + r.nextInt(3);
                // Stack tops are absolute, 4..20 above sea level, not measured from the ground.
                stacks[i] = new Pillar(px, pz, rad, seaLevel + 4 + r.nextInt(17));
                // Reach covers the farthest stack plus 1.6 radii plus 2 blocks. A radius-4 stack
                // at (+22, +22) gives ceil(31.1 + 6.4 + 2) = 40.
                reach = Math.max(reach, (int) Math.ceil(Math.hypot(px - x, pz - z) + rad * 1.6 + 2));
            }
            return new Instance(Kind.SEA_STACKS, x, z, reach, instSeed, 0, 0, 0, 0, null,
                    stacks, palette(Kind.KARST), 0, 0);
        }

        if (kind == Kind.VOLCANO) {
            // state: phoenix volcanoes are mostly active, elsewhere mostly dormant or extinct
            float stateRoll = r.nextFloat();
            // Phoenix is 60% active, 25% dormant, 15% extinct; elsewhere it is 15%, 50%, 35%.
            int state = disciplineId.equals("phoenix")
                    ? (stateRoll < 0.6f ? ACTIVE : stateRoll < 0.85f ? DORMANT : EXTINCT)
                    : (stateRoll < 0.15f ? ACTIVE : stateRoll < 0.65f ? DORMANT : EXTINCT);
            int variant = pickVolcano(r);
            int reach, height, craterR = 0, craterDepth = 0;
            switch (variant) {
                case SHIELD -> { // wide, gentle
                    reach = 90 + r.nextInt(20);
                    height = 22 + r.nextInt(10);
                    craterR = 6 + r.nextInt(4);
                    craterDepth = 4 + r.nextInt(3);
                }
                case STRATO -> { // the classic tall cone; tallest on phoenix
                    boolean tall = disciplineId.equals("phoenix");
                    reach = 62 + r.nextInt(14);
                    height = tall ? 88 + r.nextInt(44) : 62 + r.nextInt(24);
                    craterR = 8 + r.nextInt(4);
                    craterDepth = 11 + r.nextInt(5);
                }
                case CINDER -> { // steep thin cone
                    boolean tall = disciplineId.equals("phoenix");
                    reach = (tall ? 36 : 30) + r.nextInt(8);
                    height = tall ? 38 + r.nextInt(18) : 20 + r.nextInt(8);
                    craterR = 9 + r.nextInt(3);
                    craterDepth = 8 + r.nextInt(3);
                }
                case DOME -> { // steep low pile, no crater
                    reach = 24 + r.nextInt(10);
                    height = 22 + r.nextInt(10);
                }
                case CALDERA -> { // wide ring with a sunken floor
                    reach = 100 + r.nextInt(15);
                    height = 22 + r.nextInt(10);
                }
                default -> { // fissure: a linear ridge
                    reach = 66 + r.nextInt(12);
                    height = 12 + r.nextInt(6);
                }
            }
            // skip cones whose averaged base sits well below sea level
            int baseY = (ground.applyAsInt(x, z) * 2 + ground.applyAsInt(x + reach / 2, z)
                    + ground.applyAsInt(x - reach / 2, z) + ground.applyAsInt(x, z + reach / 2)
                    + ground.applyAsInt(x, z - reach / 2)) / 6;
            // Same 2:1 centre weighting as the plateau, sampled at half the reach. A base more
            // than 4 below sea level drops the volcano only after its variant has been drawn.
            if (baseY < seaLevel - 4) return null;
            int flowCount = variant == SHIELD ? 5 + r.nextInt(4)
                    : variant == STRATO ? 3 + r.nextInt(3)
                    : variant == CINDER ? 2 + r.nextInt(2) : 0;
            // Shields get 5..8 flows, stratos 3..5, cinders 2..3; domes and calderas never get
            // any.
            if (state != ACTIVE && variant != FISSURE) flowCount = 0; // only active cones carry lava flows
            // edgeT, relief, poolCell, volcanoSurface and zonesOf all read rivuletAngles()[0] for
            // fissures, so a fissure must always carry exactly this one angle.
            if (variant == FISSURE) flowCount = 1; // the fissure's axis
            double[] angles = new double[flowCount];
            for (int i = 0; i < flowCount; i++) angles[i] = r.nextDouble() * Math.PI * 2;
            return new Instance(Kind.VOLCANO, x, z, reach, instSeed, baseY, height, craterR,
                    craterDepth, angles, null, null, state, variant);
        }

        boolean isKarst = kind == Kind.KARST;
        // Karst gets 3..6 pillars of radius 5..9 rising 25..60 within ±26 blocks. Hoodoos get 4..7
        // of radius 2..4 rising 10..30 within ±16.
        int count = isKarst ? 3 + r.nextInt(4) : 4 + r.nextInt(4);
        int spread = isKarst ? 26 : 16;
        Pillar[] pillars = new Pillar[count];
        int reach = 0;
        for (int i = 0; i < count; i++) {
            int px = x + r.nextInt(spread * 2 + 1) - spread;
            int pz = z + r.nextInt(spread * 2 + 1) - spread;
            int rad = isKarst ? 5 + r.nextInt(5) : 2 + r.nextInt(3);
            int height = isKarst ? 25 + r.nextInt(36) : 10 + r.nextInt(21);

            // Pillar tops are absolute Y, taken from the ground at each pillar's own centre.
            int top = ground.applyAsInt(px, pz) + height;
            pillars[i] = new Pillar(px, pz, rad, top);
            // Same reach rule as sea stacks. The 1.6 factor covers the hoodoo cap, which extends
            // to 1.5 times the jittered edge.
            reach = Math.max(reach, (int) Math.ceil(Math.hypot(px - x, pz - z) + rad * 1.6 + 2));
        }
        return new Instance(kind, x, z, reach, instSeed, 0, 0, 0, 0, null, pillars, palette(kind), 0, 0);
    }

    /** Per-discipline volcano variant weights; uniform for other disciplines. */
    private int pickVolcano(RandomSource r) {
        // Phoenix is 7% shield, 38% strato, 27% cinder, 8% dome, 11% caldera, 9% fissure. Sealed_b
        // is 15% strato, 30% cinder, 15% dome, 40% fissure.
        float roll = r.nextFloat();
        return switch (disciplineId) {
            // phoenix: strato most common, then cinder
            case "phoenix" -> roll < 0.07f ? SHIELD : roll < 0.45f ? STRATO
                    : roll < 0.72f ? CINDER : roll < 0.80f ? DOME
                    : roll < 0.91f ? CALDERA : FISSURE;
            // sealed B: no shields or calderas, fissure most common
            case "sealed_b" -> roll < 0.15f ? STRATO : roll < 0.45f ? CINDER
                    : roll < 0.60f ? DOME : FISSURE;
            // Relies on SHIELD..FISSURE being exactly 0..5.
            default -> r.nextInt(6);
        };
    }

    /** Which landform kind each discipline places for a cell's roll (null = none). */
    private Kind pick(float roll) {
        // Thresholds are cumulative, so on sculk a roll of 0.17 falls in 0.15–0.20 and gives
        // HOODOOS. Phoenix places something in 60% of cells, the others in 45–55%.
        return switch (disciplineId) {
            case "phoenix" -> roll < 0.20f ? Kind.VOLCANO
                    : roll < 0.38f ? Kind.HOODOOS
                    : roll < 0.60f ? Kind.PLATEAU
                    : null;
            case "sculk" -> roll < 0.15f ? Kind.KARST
                    : roll < 0.20f ? Kind.HOODOOS
                    : roll < 0.25f ? Kind.PLATEAU
                    : roll < 0.37f ? Kind.CENOTE
                    : roll < 0.45f ? Kind.FUNGUS
                    : roll < 0.50f ? Kind.RIBS
                    : null;
            case "void" -> roll < 0.10f ? Kind.HOODOOS
                    : roll < 0.15f ? Kind.PLATEAU
                    : roll < 0.30f ? Kind.SKY_ISLAND
                    : roll < 0.40f ? Kind.GEODE
                    : roll < 0.45f ? Kind.IMPACT
                    : null;
            case "sealed_a" -> roll < 0.08f ? Kind.HOODOOS
                    : roll < 0.15f ? Kind.KARST
                    : roll < 0.20f ? Kind.PLATEAU
                    : roll < 0.35f ? Kind.PIT_MINE
                    : roll < 0.47f ? Kind.TOWERS
                    : roll < 0.55f ? Kind.OVERPASS
                    : null;
            case "sealed_b" -> roll < 0.05f ? Kind.KARST
                    : roll < 0.15f ? Kind.VOLCANO
                    : roll < 0.20f ? Kind.PLATEAU
                    : roll < 0.32f ? Kind.COLUMNS
                    : roll < 0.40f ? Kind.GEYSER
                    : roll < 0.45f ? Kind.RIBS
                    : null;
            default -> null;
        };
    }

    private Palette palette(Kind kind) {
        return switch (disciplineId) {
            case "phoenix" -> new Palette(new BlockState[]{
                    Blocks.BASALT.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.SMOOTH_BASALT.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState()},
                    3, Blocks.BLACKSTONE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState());
            case "sculk" -> new Palette(new BlockState[]{
                    Blocks.DEEPSLATE.defaultBlockState(), Blocks.TUFF.defaultBlockState(),
                    Blocks.DEEPSLATE.defaultBlockState()},
                    4, Blocks.SCULK.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());
            case "void" -> new Palette(new BlockState[]{
                    Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE_BRICKS.defaultBlockState(),
                    Blocks.PURPUR_BLOCK.defaultBlockState()},
                    3, Blocks.OBSIDIAN.defaultBlockState(), Blocks.END_STONE.defaultBlockState());
            case "sealed_a" -> kind == Kind.KARST
                    ? new Palette(new BlockState[]{
                    Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
                    Blocks.STONE.defaultBlockState(), Blocks.CALCITE.defaultBlockState()},
                    4, Blocks.MOSS_BLOCK.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState())
                    : new Palette(new BlockState[]{
                    Blocks.RED_TERRACOTTA.defaultBlockState(), Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
                    Blocks.YELLOW_TERRACOTTA.defaultBlockState(), Blocks.TERRACOTTA.defaultBlockState(),
                    Blocks.WHITE_TERRACOTTA.defaultBlockState()},
                    2, Blocks.TERRACOTTA.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState());
            default -> new Palette(new BlockState[]{
                    Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
                    Blocks.STONE.defaultBlockState()},
                    4, Blocks.MOSS_BLOCK.defaultBlockState(), Blocks.STONE.defaultBlockState());
        };
    }

    // ──────────────────────────── Volcanoes ────────────────────────────────

    /** Smoothstep of t clamped to [0,1]: 3t²-2t³. */
    static double smooth(double t) {
        // Clamping lets callers pass any t: smooth(0.25) = 0.15625, smooth(0.5) = 0.5.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /** Cone of height·(1 - r/reach)^exp with a bowl-shaped crater of
     *  craterDepth inside craterRadius and a raised lip at the crater edge. */
    private static double crateredCone(Instance v, double r, double exp, double ringLift) {
        double reach = v.reach();
        double norm = r / reach;
        if (norm >= 1) return 0;
        int rc = v.craterRadius();
        // Inside the crater the bowl is the lip minus craterDepth·(1 − q²). It is craterDepth
        // below the lip at the centre and meets the outer value at r = rc, where the bump also
        // equals ringLift, so the surface has no step.
        if (r < rc) {
            double lip = v.height() * Math.pow(1 - (double) rc / reach, exp) + ringLift;
            double q = r / rc;
            return lip - v.craterDepth() * (1 - q * q);
        }
        double base = v.height() * Math.pow(1 - norm, exp);
        // lip bump fading out over 4 blocks outside the crater
        double bump = Math.max(0, 1 - (r - rc) / 4.0) * ringLift;
        return base + bump;
    }

    /** 0 at the centre, 1 at the footprint edge: radial for most variants,
     *  an ellipse along the axis for the fissure. */
    private static double edgeT(Instance v, double dx, double dz) {
        // Half-axes are reach − 6 along the axis and 15 across; relief uses the same ellipse, so
        // both reach their edge together.
        if (v.variant() == FISSURE) {
            double a = v.rivuletAngles()[0];
            double along = dx * Math.cos(a) + dz * Math.sin(a);
            double across = -dx * Math.sin(a) + dz * Math.cos(a);
            double half = v.reach() - 6.0;
            return Math.sqrt((along / half) * (along / half)
                    + (across / FISSURE_WIDTH) * (across / FISSURE_WIDTH));
        }
        return Math.sqrt(dx * dx + dz * dz) / v.reach();
    }

    /** Height above baseY for this variant at offset (dx, dz). */
    private static double relief(Instance v, double dx, double dz) {
        double reach = v.reach();
        double r = Math.sqrt(dx * dx + dz * dz);
        double h = v.height();
        switch (v.variant()) {
            case SHIELD -> { return crateredCone(v, r, 1.15, 1.5); }
            case CINDER -> { // steep thin cone, thick rim
                return crateredCone(v, r, 1.0, 3.0);
            }
            case STRATO -> {
                double base = crateredCone(v, r, 1.6, 3.0);
                // radial gullies on the mid flanks
                double ang = Math.atan2(dz, dx);
                // |sin(9θ)| gives 18 gullies around the cone, and the seed's low byte rotates them
                // per volcano. A gully cuts at most 10% of the height.
                double gully = Math.abs(Math.sin(ang * 9 + (v.seed() & 0xff) * 0.1));
                double t = r / reach;
                // The weight ramps in from t 0.12 to 0.32 and out from 0.70 to 1.0, so gullies
                // spare the summit and the toe.
                double weight = smooth((t - 0.12) / 0.20) * (1 - smooth((t - 0.70) / 0.30));
                if (r < v.craterRadius()) return base;
                return base * (1 - 0.10 * gully * weight);
            }
            case DOME -> {
                double t = r / reach;
                return t >= 1 ? 0 : h * Math.sqrt(1 - t * t);
            }
            case CALDERA -> {
                double r0 = reach * 0.5;           // ring crest radius
                double rp = r < r0 ? reach * 0.13 : reach * 0.15; // ring width, inner and outer
                double trough = h * Math.exp(-Math.pow((r - r0) / rp, 2));
                if (r >= r0) return trough;
                // sunken floor inside the ring with a central mound
                double rebound = r < 16 ? 10 * (1 - r / 16 * (r / 16)) : 0;
                double floor = -4 + rebound;
                // Scaling by (1 − trough/h) fades the floor out at the crest, where trough = h.
                return trough + floor * (1 - trough / h);
            }
            default -> { // FISSURE: an elongated ridge along the axis
                double a = v.rivuletAngles()[0];
                double along = dx * Math.cos(a) + dz * Math.sin(a);
                double across = -dx * Math.sin(a) + dz * Math.cos(a);
                double half = reach - 6.0;
                double t = (along / half) * (along / half)
                        + (across / FISSURE_WIDTH) * (across / FISSURE_WIDTH);
                if (t >= 1) return 0;
                double lava = h * Math.pow(1 - Math.sqrt(t), 1.2);
                // the vent furrow along the axis is capped at 30% height
                boolean vent = Math.abs(across) < 2.3 && Math.abs(along) < half * 0.85;
                if (vent) lava = Math.min(lava, h * 0.3);
                // three spatter cones along the axis
                for (int k = -1; k <= 1; k++) {
                    double ca = along - k * half * 0.5;
                    double cd = Math.sqrt(ca * ca + across * across);
                    lava += 9.0 * Math.max(0, 1 - cd / 6.5);
                }
                return lava;
            }
        }
    }

    /** Crater lake surface in relief units above baseY, or NaN when the
     *  variant has no lake (dome). */
    private static double poolLevel(Instance v) {
        // Crater lakes sit at the bowl bottom (cone height at rc plus ringLift minus craterDepth)
        // plus 3 for shields and 4 for stratos and cinders. The exponents and ringLifts here must
        // match relief. The caldera level of −1 fills only the parts of the sunken floor deeper
        // than 1 below base.
        int rc = v.craterRadius();
        double reach = v.reach();
        return switch (v.variant()) {
            case SHIELD -> v.height() * Math.pow(1 - (double) rc / reach, 1.15) + 1.5 - v.craterDepth() + 3;
            case STRATO -> v.height() * Math.pow(1 - (double) rc / reach, 1.6) + 3.0 - v.craterDepth() + 4;
            case CINDER -> v.height() * (1 - (double) rc / reach) + 3.0 - v.craterDepth() + 4;
            case CALDERA -> -1.0;
            case FISSURE -> v.height() * 0.45;
            default -> Double.NaN;
        };
    }

    /** Pool occupancy: inside the crater for crater variants, below the level
     *  for calderas, along the vent furrow for fissures. */
    private static boolean poolCell(Instance v, double dx, double dz, double h, double level) {
        if (Double.isNaN(level)) return false;
        switch (v.variant()) {
            case SHIELD, STRATO, CINDER -> {
                return Math.sqrt(dx * dx + dz * dz) < v.craterRadius();
            }
            case CALDERA -> { return h < level; }
            default -> {
                double a = v.rivuletAngles()[0];
                double along = dx * Math.cos(a) + dz * Math.sin(a);
                double across = -dx * Math.sin(a) + dz * Math.cos(a);
                // The furrow test here is 2.6 across against 2.3 in relief, so the lake also
                // covers the furrow's edge columns.
                return Math.abs(across) < 2.6 && Math.abs(along) < (v.reach() - 6) * 0.85 && h < level;
            }
        }
    }

    /** Highest non-air block without fluid in the chunk column (or minY when
     *  there is none), read from the chunk itself. */
    static int surfaceGround(ChunkAccess chunk, int x, int z, int minY, int maxY, BlockPos.MutableBlockPos scratch) {
        // Scans down from maxY − 1 and skips water, lava and waterlogged blocks, so the ground
        // under a lake is its bed. Reading the chunk lets a landform sit on blocks another
        // landform has already placed.
        for (int y = maxY - 1; y >= minY; y--) {
            BlockState s = chunk.getBlockState(scratch.set(x, y, z));
            if (!s.isAir() && s.getFluidState().isEmpty()) return y;
        }
        return minY;
    }

    /** Per-column hash, used to vary blocks independently of chunk order. */
    static int hash2(long seed, int x, int z) {
        // Keeps the top 31 bits, so the result is never negative and masks like & 15 split evenly.
        return (int) (mix(seed, x, z) >>> 33);
    }

    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState SMOOTH_BASALT = Blocks.SMOOTH_BASALT.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState MAGMA = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState COARSE = Blocks.COARSE_DIRT.defaultBlockState();
    private static final BlockState MOSS = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState OBSIDIAN = Blocks.OBSIDIAN.defaultBlockState();

    /** Surface block for this variant and state: magma on active cones, moss
     *  and coarse dirt creeping onto the lower slopes of quieter ones. */
    private static BlockState volcanoSurface(Instance v, double dx, double dz, double h, int hash) {
        boolean active = v.state() == ACTIVE;
        boolean extinct = v.state() == EXTINCT;
        double relFrac = Math.max(0, h / v.height());
        // roll is 0..15, so the thresholds below are in sixteenths: roll < 6 covers 6 of 16
        // columns.
        int roll = hash & 15;
        double r = Math.sqrt(dx * dx + dz * dz);
        switch (v.variant()) {
            case SHIELD -> {
                if (r < v.craterRadius() * 0.85) return extinct ? COARSE : BASALT;
                BlockState s = roll < 6 ? SMOOTH_BASALT : roll < 8 ? BLACKSTONE : BASALT;
                if (active && (hash & 31) == 0) s = MAGMA;
                if (!active && relFrac < 0.4 && roll >= 11) s = roll >= 14 ? MOSS : COARSE;
                return s;
            }
            case STRATO -> { // horizontal bands every 3 blocks of height
                if (r < v.craterRadius() * 0.85) return extinct ? COARSE : BASALT;
                // Bands are 3 blocks of relief thick. One column in 8 shifts up a band, so the
                // lines don't run dead straight.
                int band = Math.floorMod((int) (h / 3) + ((hash & 7) == 0 ? 1 : 0), 4);
                BlockState s = switch (band) {
                    case 0 -> TUFF; case 1 -> BASALT; case 2 -> BLACKSTONE; default -> SMOOTH_BASALT;
                };
                if (active && relFrac > 0.8 && (hash & 7) == 0) s = MAGMA;
                if (!active && relFrac < 0.3 && roll >= 10) s = roll >= 13 ? MOSS : COARSE;
                return s;
            }
            case CINDER -> { // gravel and clinker
                if (r < v.craterRadius() * 0.8) return active && roll < 3 ? MAGMA : BASALT;
                BlockState s = roll < 6 ? GRAVEL : roll < 11 ? BLACKSTONE : roll < 14 ? BASALT : TUFF;
                if (extinct && relFrac < 0.4 && roll == 15) s = MOSS;
                return s;
            }
            case DOME -> { // obsidian and blackstone
                BlockState s = roll < 6 ? OBSIDIAN : roll < 12 ? BLACKSTONE : BASALT;
                // && binds before ||. Magma appears in 1 of 16 columns anywhere, or 1 of 4 above
                // 90% of the height, and only when active.
                if (active && (hash & 15) == 0 || active && relFrac > 0.9 && (hash & 3) == 0) s = MAGMA;
                if (extinct && relFrac < 0.3 && roll == 15) s = MOSS;
                return s;
            }
            case CALDERA -> {
                double r0 = v.reach() * 0.5;
                if (h > v.height() * 0.6) return roll < 8 ? BLACKSTONE : BASALT; // ring crest
                if (r > r0) return roll < 5 ? TUFF : roll < 10 ? BASALT : roll < 13 ? BLACKSTONE : COARSE;
                if (h < 2) return roll < 8 ? GRAVEL : roll < 13 ? BLACKSTONE : BASALT; // low floor
                return roll < 8 ? OBSIDIAN : roll < 13 ? BLACKSTONE : (active && roll == 15) ? MAGMA : BASALT;
            }
            default -> { // FISSURE: magma along the axis when active
                double a = v.rivuletAngles()[0];
                double across = -dx * Math.sin(a) + dz * Math.cos(a);
                if (Math.abs(across) < 2.6) return active ? MAGMA : BASALT; // the flow itself
                BlockState s = roll < 5 ? BLACKSTONE : roll < 11 ? BASALT : roll < 13 ? SMOOTH_BASALT : TUFF;
                if (active && relFrac > 0.5 && roll == 15) s = MAGMA;
                if (extinct && relFrac < 0.25 && roll >= 13) s = MOSS;
                return s;
            }
        }
    }

    private void volcano(ChunkAccess chunk, Instance v, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        BlockState lava = Blocks.LAVA.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // one crater-lake level per volcano: cells fill only where poolCell
        // holds and below this height
        double poolLevelRel = poolLevel(v);
        // NaN becomes MIN_VALUE, so the lake test top < poolLevel never holds for domes.
        int poolLevel = Double.isNaN(poolLevelRel)
                ? Integer.MIN_VALUE : v.baseY() + (int) Math.round(poolLevelRel);
        boolean extinctLake = v.state() == EXTINCT;
        boolean rivulets = v.variant() == SHIELD || v.variant() == STRATO || v.variant() == CINDER;
        double rivuletHalf = v.variant() == SHIELD ? 3.0 : v.variant() == STRATO ? 1.6 : 1.8;

        for (int x = minX; x < minX + 16; x++) {
            double dx = x - v.cx();
            for (int z = minZ; z < minZ + 16; z++) {
                double dz = z - v.cz();
                double t = edgeT(v, dx, dz);
                if (t >= 1) continue; // outside the footprint
                int ground = surfaceGround(chunk, x, z, minY, maxY, scratch);
                // w is 1 wherever t ≤ 0.65 and falls to 0 at the edge. At t = 0.9, smooth(0.29) ≈
                // 0.20, so the column goes a fifth of the way from the ground to the relief.
                double w = smooth((1 - t) / 0.35); // blend from the relief to the existing ground near the edge
                double cone = relief(v, dx, dz);
                double target = v.baseY() + cone;
                int top = (int) Math.round(ground + (target - ground) * w);
                // Keeps the surface and the two filler blocks below it inside the world: at least
                // minY + 1, at most maxY − 2.
                top = Math.max(minY + 1, Math.min(maxY - 2, top));

                int hash = hash2(v.seed(), x, z);
                BlockState surface = volcanoSurface(v, dx, dz, cone, hash);
                // rivulets: active shields/strato/cinders run magma down the
                // flanks along their flow angles
                double rd = Math.sqrt(dx * dx + dz * dz);
                // Keeps rivulets 2 blocks clear of the crater and off the low skirt where the cone
                // is under 3 high.
                if (rivulets && v.state() == ACTIVE && rd > v.craterRadius() + 2 && cone > 3) {
                    // Dividing by distance turns the half-width into an angle, so a rivulet keeps
                    // a constant width in blocks. A shield column 30 blocks out gets ±0.1 rad,
                    // about ±3 blocks.
                    double angle = Math.atan2(dz, dx), half = rivuletHalf / Math.max(rd, 1);
                    for (double flowAngle : v.rivuletAngles()) {
                        // atan2(sin, cos) wraps the difference into (−π, π], so flows near angle 0
                        // match from both sides.
                        if (Math.abs(Math.atan2(Math.sin(angle - flowAngle), Math.cos(angle - flowAngle))) < half) { surface = MAGMA; break; }
                    }
                }
                if (top > ground) { // raise
                    for (int y = ground + 1; y < top; y++) chunk.setBlockState(scratch.set(x, y, z), BASALT, false);
                } else if (top < ground) { // lower
                    for (int y = top + 1; y <= ground; y++) chunk.setBlockState(scratch.set(x, y, z), air, false);
                }
                chunk.setBlockState(scratch.set(x, top, z), surface, false);
                // Two basalt blocks under the surface cover whatever the old ground was; nothing
                // is written at or below minY.
                for (int d = 1; d <= 2; d++) {
                    if (top - d > minY) chunk.setBlockState(scratch.set(x, top - d, z), BASALT, false);
                }
                // crater lake (not when extinct): lava when active, water when dormant
                if (!extinctLake && top < poolLevel && poolCell(v, dx, dz, cone, poolLevelRel)) {
                    BlockState body = v.state() == ACTIVE ? lava : water;
                    for (int y = top + 1; y <= poolLevel; y++) chunk.setBlockState(scratch.set(x, y, z), body, false);
                }
            }
        }
    }

    /**
     * Physics zones of an instance, derived from the same instance as the
     * landform itself.
     */
    private List<Zone> zonesOf(Instance inst) {
        List<Zone> zones = new ArrayList<>();
        double x = inst.cx(), z = inst.cz();
        switch (inst.kind()) {
            case VOLCANO -> {
                // only active volcanoes (other than domes) have an updraft
                if (inst.state() == ACTIVE && inst.variant() != DOME) {
                    if (inst.variant() == FISSURE) {
                        // along the vent axis
                        zones.add(Zone.rect(ZoneType.UPDRAFT, x, z,
                                (inst.reach() - 6.0) * 0.85, 4.0, inst.rivuletAngles()[0]));
                    } else if (inst.variant() == CALDERA) {
                        // Covers the sunken floor, inside the ring crest at half the reach.
                        zones.add(Zone.circle(ZoneType.UPDRAFT, x, z, inst.reach() * 0.35));
                    } else {
                        // a little wider than the crater
                        zones.add(Zone.circle(ZoneType.UPDRAFT, x, z, inst.craterRadius() * 1.3));
                    }
                }
            }
            case CENOTE -> zones.add(Zone.circle(ZoneType.LOW_GRAVITY, x, z, inst.craterRadius() * 0.95));
            case FUNGUS -> {
                for (Pillar p : inst.pillars())
                    zones.add(Zone.circle(ZoneType.BOUNCE, p.x(), p.z(), p.radius() * 4.0 + 2));
            }
            case RIBS -> {
                if (inst.variant() == 1) {
                    double half = (inst.craterRadius() * inst.craterDepth() + 34) * 0.5;
                    zones.add(Zone.rect(ZoneType.UPDRAFT, x, z, half, 6.5, inst.rivuletAngles()[0]));
                }
            }
            case SKY_ISLAND -> {
                for (Pillar p : inst.pillars())
                    zones.add(Zone.circle(ZoneType.LOW_GRAVITY, p.x(), p.z(), p.radius() + 5));
            }
            case GEODE -> zones.add(Zone.circle(ZoneType.LOW_GRAVITY, x, z, inst.height() - 4));
            case IMPACT -> zones.add(Zone.circle(ZoneType.LOW_GRAVITY, x, z, inst.craterRadius()));
            case PIT_MINE -> zones.add(Zone.circle(ZoneType.CONVEYOR, x, z, inst.craterRadius()));
            case TOWERS -> {
                // one updraft per tower, at least 2 blocks wide
                for (Pillar p : inst.pillars())
                    zones.add(Zone.circle(ZoneType.UPDRAFT, p.x(), p.z(), Math.max(2.0, p.radius() - 1.0)));
            }
            case OVERPASS -> {
                // one conveyor zone along the deck
                zones.add(Zone.rect(ZoneType.CONVEYOR, x, z,
                        (inst.craterRadius() * inst.craterDepth()) / 2.0 + 4, 4.5,
                        inst.rivuletAngles()[0]));
            }
            case COLUMNS -> {
                zones.add(Zone.circle(ZoneType.SLICK, x, z, inst.reach()));
            }
            case GEYSER -> {
                // one timed zone per vent, its phase fixed by (seed, vent position)
                for (Pillar p : inst.pillars()) {
                    // The phase depends only on the instance seed and the vent position, so it is
                    // the same every time the zone is derived.
                    zones.add(new Zone(ZoneType.GEYSER, ZoneShape.CIRCLE, p.x(), p.z(), 2.4, 2.4,
                            0, mix(inst.seed(), p.x(), p.z())));
                }
            }
            default -> { } // the remaining terrain kinds have no zones
        }
        return zones;
    }

    public List<Sighting> sightingsNear(int x, int z, int margin, int seaLevel, IntBinaryOperator ground) {
        List<Sighting> out = new ArrayList<>(4);
        for (Instance inst : near(x, z, margin, seaLevel, ground)) {
            out.add(describe(inst));
        }
        return out;
    }

    private Sighting describe(Instance inst) {
        String label, color, icon;
        switch (inst.kind()) {
            case VOLCANO -> {
                label = switch (inst.state()) {
                    case ACTIVE -> "Active Volcano";
                    case DORMANT -> "Dormant Volcano";
                    default -> "Extinct Volcano";
                };
                color = "FF5A30";
                icon = "DANGER";
            }
            case HOODOOS -> { label = "Hoodoos"; color = "C8A070"; icon = "CIRCLE"; }
            case KARST -> { label = "Karst Towers"; color = "B0C8A0"; icon = "CIRCLE"; }
            case PLATEAU -> { label = "Plateau"; color = "C8B090"; icon = "CIRCLE"; }
            case SEA_STACKS -> { label = "Sea Stacks"; color = "70B8D8"; icon = "CIRCLE"; }
            case CENOTE -> { label = "Cenote"; color = "30C8C8"; icon = "RESOURCE"; }
            case FUNGUS -> { label = "Giant Fungus"; color = "8AE08A"; icon = "STAR"; }
            case RIBS -> { label = "Rib Arches"; color = "E0E0D0"; icon = "CIRCLE"; }
            case SKY_ISLAND -> { label = "Floating Island"; color = "B890FF"; icon = "STAR"; }
            case GEODE -> { label = "Geode"; color = "E070FF"; icon = "STAR"; }
            case IMPACT -> { label = "Impact Crater"; color = "FFA040"; icon = "DANGER"; }
            case PIT_MINE -> { label = "Pit Mine"; color = "C0A060"; icon = "RESOURCE"; }
            case TOWERS -> { label = "Cooling Towers"; color = "C0C0C0"; icon = "CIRCLE"; }
            case OVERPASS -> { label = "Overpass"; color = "A0A0A0"; icon = "CIRCLE"; }
            case COLUMNS -> { label = "Basalt Columns"; color = "909098"; icon = "CIRCLE"; }
            case GEYSER -> { label = "Geyser"; color = "60E0FF"; icon = "DANGER"; }
            default -> { label = "Landform"; color = "FFFFFF"; icon = "DOT"; }
        }
        String key = disciplineId + ":" + inst.kind().name().toLowerCase(Locale.ROOT)
                + ":" + inst.cx() + ":" + inst.cz();
        // baseY is 0 for pillar kinds and sea stacks, whose heights are absolute per pillar.
        return new Sighting(key, label, color, icon, inst.cx(), inst.cz(), inst.baseY(),
                inst.reach(), zonesOf(inst));
    }

    /**
     * Whether any landform's footprint (widened by margin) covers this
     * location. Based on the deterministic instances, not on placed blocks.
     */
    public boolean occupies(int x, int z, int margin, int seaLevel, IntBinaryOperator ground) {
        if (!enabled()) return false;
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        // Checking only the neighbouring cells holds while reach + margin stays under 232, the
        // nearest a centre two cells away can be.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int ncx = cx + dx, ncz = cz + dz;
                Optional<Instance> found = cache.computeIfAbsent(key(ncx, ncz),
                        k -> Optional.ofNullable(create(ncx, ncz, seaLevel, ground)));
                if (found.isEmpty()) continue;
                Instance inst = found.get();
                // Unlike the box test in apply, this is a circle of reach + margin around the
                // centre.
                if (Math.hypot(x - inst.cx(), z - inst.cz()) < inst.reach() + margin) return true;
            }
        }
        return false;
    }

    /** Landforms in the surrounding cells whose reach plus margin covers (x, z). */
    List<Instance> near(int x, int z, int margin, int seaLevel, IntBinaryOperator ground) {
        List<Instance> out = new ArrayList<>(4);
        if (!enabled()) return out;
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int ncx = cx + dx, ncz = cz + dz;
                Optional<Instance> found = cache.computeIfAbsent(key(ncx, ncz),
                        k -> Optional.ofNullable(create(ncx, ncz, seaLevel, ground)));
                if (found.isEmpty()) continue;
                Instance inst = found.get();
                if (Math.hypot(x - inst.cx(), z - inst.cz()) < inst.reach() + margin) out.add(inst);
            }
        }
        return out;
    }

    /** Flat-topped mesa with banded walls, an optional summit pool and lava rivulet. */
    private void plateau(ChunkAccess chunk, Instance inst, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        Palette palette = inst.palette();
        double radius = inst.reach() - 6;
        int top = inst.baseY() + inst.height();
        BlockState pool = (disciplineId.equals("phoenix") || disciplineId.equals("sealed_b"))
                ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                double d = Math.hypot(x - inst.cx(), z - inst.cz());
                // ragged rim
                double edge = radius + ((hash2(inst.seed(), x, z) & 7) - 3.5) * 0.5;
                if (d > edge + 6) continue;
                // full height inside the rim, a six-block slope outside it
                int columnTop = d <= edge ? top : top - (int) ((d - edge) * (inst.height() / 6.0));
                int ground = surfaceGround(chunk, x, z, minY, maxY, scratch);
                // This only adds blocks; ground above columnTop is never carved.
                if (columnTop <= ground) continue;
                int to = Math.min(maxY - 2, columnTop);
                for (int y = Math.max(minY + 1, ground + 1); y <= to; y++) {
                    BlockState state;
                    if (y == to) {
                        // About one cap block in four is capAlt; hashing x + y varies the choice
                        // from column to column.
                        state = (hash2(inst.seed(), x + y, z) & 3) == 0 ? palette.capAlt() : palette.cap();
                    } else {
                        // The seed's low 5 bits offset the bands per instance; floorMod keeps the
                        // index valid when y + offset is negative.
                        int band = Math.floorMod((y + (int) (inst.seed() & 31)) / palette.bandHeight(),
                                palette.bands().length);
                        state = palette.bands()[band];
                    }
                    chunk.setBlockState(scratch.set(x, y, z), state, false);
                }
                // lava rivulet running from the pool out over the edge
                if (inst.rivuletAngles() != null && inst.craterRadius() > 0) {
                    double a = inst.rivuletAngles()[0];
                    double along = (x - inst.cx()) * Math.cos(a) + (z - inst.cz()) * Math.sin(a);
                    double across = Math.abs(-(x - inst.cx()) * Math.sin(a) + (z - inst.cz()) * Math.cos(a));
                    // A 3-wide line (|across| ≤ 1.2) from the pool edge out to the foot of the
                    // slope, set at each column's top.
                    if (across <= 1.2 && along >= inst.craterRadius() && along <= edge + 6) {
                        chunk.setBlockState(scratch.set(x, columnTop, z), Blocks.LAVA.defaultBlockState(), false);
                    }
                }
                // summit pool on the flat top
                if (inst.craterRadius() > 0 && d <= inst.craterRadius() && columnTop == top) {
                    chunk.setBlockState(scratch.set(x, top, z), pool, false);
                    chunk.setBlockState(scratch.set(x, top - 1, z), palette.bands()[0], false);
                }
            }
        }
    }

    /** Banded pillars; hoodoos get a wider cap overhanging the shaft. */
    private void pillars(ChunkAccess chunk, Instance inst, int minX, int minZ, int minY, int maxY) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        boolean hoodoo = inst.kind() == Kind.HOODOOS;
        Palette palette = inst.palette();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // the tallest pillar covering this column wins
                Pillar best = null;
                int bestTop = Integer.MIN_VALUE;
                boolean capOnly = false;
                double bestD = 0;
                for (Pillar p : inst.pillars()) {
                    double d = Math.hypot(x - p.x(), z - p.z());
                    // Edge jitter is ±0.525 blocks per column.
                    double edge = p.radius() + ((hash2(inst.seed(), x, z) & 3) - 1.5) * 0.35;
                    boolean inShaft = d <= edge;
                    boolean inCap = hoodoo && d <= edge * 1.5;
                    if (!inShaft && !inCap) continue;
                    // rounded top, tapering towards the edge
                    int taper = hoodoo ? 5 : 2;
                    // The top drops by taper·(d/edge)². A hoodoo cap column at 1.5 edges is
                    // (int)(5·2.25) = 11 below the pillar top; max(1, …) guards against tiny
                    // edges.
                    int top = p.top() - (int) (taper * (d / Math.max(1, edge)) * (d / Math.max(1, edge)));
                    if (top > bestTop) {
                        best = p;
                        bestTop = top;
                        capOnly = !inShaft;
                        bestD = d;
                    }
                }
                if (best == null) continue;
                int ground = surfaceGround(chunk, x, z, minY, maxY, scratch);
                // cap overhang is a three-block slab hanging in the air
                int from = capOnly ? bestTop - 2 : ground + 1;
                // This skip applies to shafts only; a cap-only column is drawn whatever the ground
                // height.
                if (bestTop <= ground && !capOnly) continue;
                int to = Math.min(maxY - 2, bestTop);
                for (int y = Math.max(minY + 1, from); y <= to; y++) {
                    BlockState state;
                    if (y == to) {
                        state = (hash2(inst.seed(), x + y, z) & 3) == 0 ? palette.capAlt() : palette.cap();
                    } else {
                        int band = Math.floorMod((y + (int) (inst.seed() & 31)) / palette.bandHeight(),
                                palette.bands().length);
                        state = palette.bands()[band];
                    }
                    chunk.setBlockState(scratch.set(x, y, z), state, false);
                }
            }
        }
    }

    // ──────────────────────────── Physics zones ────────────────────────────

    /** What an entity feels inside the zone. */
    public enum ZoneType {
        UPDRAFT,
        LOW_GRAVITY,
        CONVEYOR,
        BOUNCE,
        SLICK,
        GEYSER
    }

    public enum ZoneShape { CIRCLE, RECT }

    /**
     * A physics zone. CIRCLE uses a (radius). RECT is an oriented box: `a` is
     * the half-length along its axis, `b` the half-width across it, and `theta`
     * the axis bearing (radians). `phase` is used by timed zones.
     */
    public record Zone(ZoneType type, ZoneShape shape,
                       double x, double z, double a, double b, double theta, long phase) {
        /**
         * A circle stores its radius in both a and b, with theta and phase 0.
         */
        public static Zone circle(ZoneType type, double x, double z, double radius) {
            return new Zone(type, ZoneShape.CIRCLE, x, z, radius, radius, 0, 0L);
        }
        public static Zone rect(ZoneType type, double x, double z, double halfLength,
                                double halfWidth, double theta) {
            return new Zone(type, ZoneShape.RECT, x, z, halfLength, halfWidth, theta, 0L);
        }
    }

    /** Everything a survey payload needs to name and place a landform. */
    public record Sighting(String key, String label, String color, String icon,
                           int x, int z, int baseY, int reach, List<Zone> zones) {}
}
