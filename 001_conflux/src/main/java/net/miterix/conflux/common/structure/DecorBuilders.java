package net.miterix.conflux.common.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The hand-authored builders, one per {@link DecorKind}.
 * Every builder paints through a {@link DecorPen}.
 */
public final class DecorBuilders {

    private DecorBuilders() {}

    public static void build(final DecorKind kind, final DecorPen p) {
        switch (kind) {
            case CINDER_FORGE -> cinderForge(p);
            case BURNT_GROVE -> burntGrove(p);
            case PHOENIX_NEST -> phoenixNest(p);
            case FUMAROLE_FIELD -> fumaroleField(p);

            case ECHO_WELL -> echoWell(p);
            case SUNKEN_LIBRARY -> sunkenLibrary(p);
            case LISTENING_POST -> listeningPost(p);
            case GRAVITY_ARCH -> gravityArch(p);
            case VOIDGLASS_OBSERVATORY -> observatory(p);
            case NULL_GARDEN -> nullGarden(p);

            case DEAD_FACTORY -> deadFactory(p);
            case PYLON_FIELD -> pylonField(p);
            case SILO_BUNKER -> siloBunker(p);
            case SOUL_BRIDGE -> soulBridge(p);
            case SHIFTWARD_GATE -> shiftwardGate(p);
            case BONE_AMPHITHEATRE -> boneAmphitheatre(p);

            case LANDMARK -> landmark(p);
            case MERCHANT_CAMP -> merchantCamp(p);

            case PYRE_COLOSSUS -> MegaBuilders.pyreColossus(p);
            case INVERTED_SPIRE -> MegaBuilders.invertedSpire(p);
            case TUMBLER_VAULT -> MegaBuilders.tumblerVault(p);

            case ASH_TITAN -> GreatBuilders.ashTitan(p);
            case LISTENING_CATHEDRAL -> GreatBuilders.listeningCathedral(p);
            case MYCELIAL_ARCHIVE -> GreatBuilders.mycelialArchive(p);
            case UNLIT_ATLAS -> GreatBuilders.unlitAtlas(p);
            case FOUNDRY_SPINE -> GreatBuilders.foundrySpine(p);
            case MIRROR_CITADEL -> GreatBuilders.mirrorCitadel(p);
            case BREATHING_VAULT -> GreatBuilders.breathingVault(p);
            case CONVERGENCE_GATE -> GreatBuilders.convergenceGate(p);
            // Kinds without a case reach the empty default and place nothing.
            default -> { }
        }
    }

    /* === shared helpers === */

    private static BlockState campfire(final boolean signal) {
        // The campfire is always lit; signal chooses the tall-smoke variant.
        return Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true)
                .setValue(CampfireBlock.SIGNAL_FIRE, signal);
    }

    private static BlockState hangingLantern(final BlockState lantern) {
        // Only blocks with a HANGING property are changed; other palette lights pass through
        // unchanged.
        return lantern.hasProperty(LanternBlock.HANGING)
                ? lantern.setValue(LanternBlock.HANGING, true)
                : lantern;
    }

    private static BlockState chain(final DecorPen p) {
        // The chain is vertical, for drop lines from ceilings to lamps.
        return p.axis(Blocks.CHAIN.defaultBlockState(), Direction.Axis.Y);
    }

    /**
     * Irregular ring wall of a square footprint: heights jittered per
     * column, with gaps where the noise falls below {@code gap}.
     */
    private static void ruinedWall(final DecorPen p, final int x1, final int z1,
                                   final int x2, final int z2, final int maxHeight,
                                   final double gap) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                final boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                // Only the rectangle's boundary is built. Gaps and heights read separate noise
                // samples (y = 0 and y = 1), so gaps do not bias heights.
                if (!edge || p.at(x, 0, z) < gap) {
                    continue;
                }
                // For example, noise 0.5 with maxHeight 5 gives 1 + 2 = 3 blocks.
                final int h = 1 + (int) (p.at(x, 1, z) * maxHeight);
                for (int y = 0; y < h; y++) {
                    p.set(x, y, z, p.at(x, y, z) < 0.3 ? p.pal.wallAlt : p.pal.wall);
                }
            }
        }
    }

    /** A ruined walled compound around a liquid pool with a forge column beside it. */
    private static void cinderForge(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-10, 0, -8, 10, 12, 8);
        // floor slab
        for (int x = -9; x <= 9; x++) {
            for (int z = -7; z <= 7; z++) {
                p.foot(x, z, -1, pal.floor);
                p.set(x, -1, z, p.at(x, -1, z) < 0.2 ? pal.wallAlt : pal.floor);
            }
        }
        ruinedWall(p, -9, -7, 9, 7, 5, 0.22);

        // central pool
        p.fill(-2, -1, -2, 2, 0, 2, pal.wall); // stone ring
        p.fill(-1, 0, -1, 1, 0, 1, pal.liquid);
        p.fill(-1, -1, -1, 1, -1, 1, pal.accent); // bed under the pool
        // channels radiating out
        for (int i = 3; i <= 8; i++) {
            // The channels lie in the floor at y = -1, each flanked by wall blocks: east from x =
            // 3 to 8, north from z = -6 to -3.
            p.set(i, -1, 0, pal.liquid);
            p.set(i, -1, -1, pal.wall);
            p.set(i, -1, 1, pal.wall);
        }
        for (int i = -6; i <= -3; i++) {
            p.set(0, -1, i, pal.liquid);
            p.set(-1, -1, i, pal.wall);
            p.set(1, -1, i, pal.wall);
        }
        // forge core: pillar column with an accent cap and a signal campfire
        for (int y = 0; y < 10; y++) {
            p.fill(-8, y, 4, -7, y, 5, y == 9 ? pal.accent : pal.pillar);
        }
        // The campfire sits on the accent cap, one block above the top row at y = 9.
        p.set(-8, 10, 4, campfire(true));

        // workshop: anvil, barrels, chest
        p.set(4, 0, -3, Blocks.ANVIL.defaultBlockState().setValue(AnvilBlock.FACING, Direction.EAST));
        p.set(5, 0, 4, Blocks.BARREL.defaultBlockState());
        p.set(6, 0, 4, Blocks.BARREL.defaultBlockState());
        p.chest(6, 0, -5, Direction.WEST);

        // scattered cinders
        for (int i = 0; i < 14; i++) {
            // x stays in -8..8 and z in -6..6, strictly inside the wall at ±9 and ±7.
            final int x = -8 + p.rnd.nextInt(17);
            final int z = -6 + p.rnd.nextInt(13);
            p.setFree(x, 0, z, pal.accent);
        }
        // hanging lamp over the pool
        p.set(0, 5, 0, hangingLantern(pal.light));
        // The chain runs from y = 9 down to 6, ending just above the lantern at y = 5.
        p.line(0, 9, 0, 0, 6, 0, chain(p));
    }

    /** Burnt tree stumps and fallen logs around a lone altar block. */
    private static void burntGrove(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-14, 0, -14, 14, 11, 14);
        // scorch patches of the ground
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                // 169 = 13^2, a disc of radius 13 inside the ±13 loop. Only non-air ground is
                // darkened, so holes stay open.
                if (x * x + z * z <= 169) {
                    final BlockState ground = p.get(x, -1, z);
                    if (!ground.isAir() && p.at(x, -1, z) < 0.4) {
                        p.set(x, -1, z, pal.dark);
                    }
                }
            }
        }
        // charred stumps & dead trunks
        for (int i = 0; i < 16; i++) {
            final double angle = p.rnd.nextDouble() * Math.PI * 2;
            final double dist = 3 + p.rnd.nextDouble() * 10;
            final int x = (int) Math.round(Math.cos(angle) * dist);
            final int z = (int) Math.round(Math.sin(angle) * dist);
            final int height = 2 + p.rnd.nextInt(5);
            for (int y = 0; y < height; y++) {
                p.set(x, y, z, pal.log);
            }
            // a side branch
            if (height >= 4 && p.rnd.nextBoolean()) {
                // The direction comes from a fresh RandomSource seeded by the position hash, not
                // from p.rnd, so it takes no draw from the shared sequence. The nextBoolean before
                // it is only drawn when height >= 4, so later placements depend on that
                // short-circuit.
                final Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(RandomSource.create(p.hash(x, 7, z)));
                p.set(x + d.getStepX(), height - 2, z + d.getStepZ(), p.axis(pal.log, d.getAxis()));
            }
        }
        // fallen logs
        for (int i = 0; i < 6; i++) {
            final double angle = p.rnd.nextDouble() * Math.PI * 2;
            final double dist = 3 + p.rnd.nextDouble() * 9;
            final int x = (int) Math.round(Math.cos(angle) * dist);
            final int z = (int) Math.round(Math.sin(angle) * dist);
            // Fallen logs are 4 to 9 long and run along +x or +z from the start.
            final int length = 4 + p.rnd.nextInt(6);
            final boolean alongX = p.rnd.nextBoolean();
            for (int k = 0; k < length; k++) {
                p.set(alongX ? x + k : x, 0, alongX ? z : z + k,
                        p.axis(pal.log, alongX ? Direction.Axis.X : Direction.Axis.Z));
            }
        }
        // a few campfires among the ruins
        for (int i = 0; i < 3; i++) {
            final int x = -6 + p.rnd.nextInt(13);
            final int z = -6 + p.rnd.nextInt(13);
            p.set(x, 0, z, campfire(false));
        }
        // the altar: an accent block with a chest beside it
        p.set(0, 0, 0, pal.accent);
        p.chest(1, 0, 1, Direction.NORTH);
    }

    /** A hollow log nest with a hay floor around a glowing egg. */
    private static void phoenixNest(final DecorPen p) {
        final DecorPalette pal = p.pal;
        final int cy = 7;
        p.carve(-14, 0, -14, 14, 16, 14);
        // spherical shell of logs around a hollow interior
        for (int x = -10; x <= 10; x++) {
            // y stops at cy + 2 = 9, cutting the sphere two blocks above its centre and leaving
            // the nest open on top. Below, the shell reaches no lower than y = -2, where d = 9 at
            // x = z = 0.
            for (int y = -3; y <= cy + 2; y++) {
                for (int z = -10; z <= 10; z++) {
                    final double d = Math.sqrt(x * x + (y - cy) * (double) (y - cy) + z * z);
                    // the shell: logs, alternating axes for texture
                    if (d > 7.2 && d <= 9.2 && y <= cy + 2 && p.at(x, y, z) > 0.12) {
                        p.set(x, y, z, p.axis(pal.log, p.at(x, y, z) < 0.5
                                ? Direction.Axis.X : Direction.Axis.Z));
                    } else if (d <= 7.2 && y <= cy + 2) {
                        // hollow interior
                        p.air(x, y, z);
                    }
                }
            }
        }
        // hay-lined floor with accent patches
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // 36 = 6^2. The floor is drawn after the shell, so it replaces shell logs that
                // reach y = -1 near the centre, where x^2 + z^2 <= 20.
                if (x * x + z * z <= 36) {
                    p.set(x, -1, z, p.at(x, 0, z) < 0.18
                            ? pal.accent : Blocks.HAY_BLOCK.defaultBlockState());
                }
            }
        }
        // sticks jutting outward from the rim
        for (int i = 0; i < 14; i++) {
            final double a = p.rnd.nextDouble() * Math.PI * 2;
            final int x1 = (int) Math.round(Math.cos(a) * 9);
            final int z1 = (int) Math.round(Math.sin(a) * 9);
            // Sticks start on the radius-9 rim at nest height and end at radius 13 or 14, 3 to 7
            // blocks higher. Each end coordinate takes its own nextInt draw.
            final int x2 = (int) Math.round(Math.cos(a) * (13 + p.rnd.nextInt(2)));
            final int z2 = (int) Math.round(Math.sin(a) * (13 + p.rnd.nextInt(2)));
            p.line(x1, cy, z1, x2, cy + 3 + p.rnd.nextInt(5), z2, pal.log);
        }
        // the phoenix egg: an ochre froglight shell around a glow core
        p.sphere(0, 2, 0, 2.2, 3.2, 2.2, Blocks.OCHRE_FROGLIGHT.defaultBlockState());
        // The glow core is drawn second, so it replaces the centre of the froglight shell.
        p.sphere(0, 2, 0, 1.0, 1.6, 1.0, pal.glow);
        p.chest(4, 0, -4, Direction.SOUTH);
        p.chest(-4, 0, 3, Direction.EAST);
    }

    /** Smoking vent cones scattered across a darkened field. */
    private static void fumaroleField(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-17, 0, -17, 17, 9, 17);
        // pick vent sites with a minimum spread
        final List<int[]> vents = new ArrayList<>();
        // Sites are rejection-sampled, at most 60 attempts for at most 9 vents, so a crowded draw
        // can end with fewer vents.
        for (int tries = 0; tries < 60 && vents.size() < 9; tries++) {
            final double a = p.rnd.nextDouble() * Math.PI * 2;
            final double d = 2 + p.rnd.nextDouble() * 13;
            final int x = (int) Math.round(Math.cos(a) * d);
            final int z = (int) Math.round(Math.sin(a) * d);
            boolean ok = true;
            for (final int[] v : vents) {
                // A Manhattan distance under 7 to any kept vent rejects the site.
                if (Math.abs(v[0] - x) + Math.abs(v[1] - z) < 7) {
                    ok = false;
                }
            }
            if (ok) {
                // The third entry is the chimney height, 2 to 4.
                vents.add(new int[]{x, z, 2 + p.rnd.nextInt(3)});
            }
        }
        for (final int[] v : vents) {
            final int h = v[2];
            // chimney cone: radius shrinks with height
            for (int y = 0; y <= h; y++) {
                // The radius tapers linearly and never reaches zero, since y stops at h. For
                // example, h = 3 gives radii 3.0, 2.25, 1.5 and 0.75.
                final double r = 3.0 - y * (3.0 / (h + 1));
                p.disc(v[0], y, v[1], r, y == 0 ? pal.dark : pal.pillar);
                p.foot(v[0], v[1], y - 1, pal.dark);
            }
            // This overwrites the top cone layer one block below the hay. The hay block sits
            // directly under a signal campfire, the pairing the game uses for tall signal smoke.
            p.set(v[0], h - 1, v[1], pal.accent); // bubbling heart
            p.set(v[0], h, v[1], Blocks.HAY_BLOCK.defaultBlockState());
            p.set(v[0], h + 1, v[1], campfire(true));
        }
        // accent streaks radiating out from the centre
        for (int i = 0; i < 4; i++) {
            final double a = p.rnd.nextDouble() * Math.PI * 2;
            final int length = 5 + p.rnd.nextInt(4);
            int x = 0;
            int z = 0;
            for (int k = 0; k < length; k++) {
                // The streak moves one step per iteration. round(cos) and round(sin) are each -1,
                // 0 or 1, and at least one is non-zero because the larger of |cos| and |sin| is at
                // least 0.707. For example, a = 0.3 gives steps of (1, 0).
                x += (int) Math.round(Math.cos(a) * 1);
                z += (int) Math.round(Math.sin(a) * 1);
                p.set(x, -1, z, pal.accent);
            }
        }
        // a couple of pools rimmed in dark blocks
        for (int i = 0; i < 2; i++) {
            final int x = -12 + p.rnd.nextInt(25);
            final int z = -12 + p.rnd.nextInt(25);
            p.disc(x, -2, z, 2.2, pal.liquid);
            p.ring(x, -1, z, 3.0, pal.dark);
        }
    }

    /** A stone well shaft driven deep into a sculk-lined ring chamber with a buried cache. */
    private static void echoWell(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-6, 0, -6, 6, 8, 6);
        // the well head above ground
        p.ring(0, 0, 0, 4.0, pal.wall);
        p.ring(0, 1, 0, 4.0, pal.wallAlt);
        p.ring(0, 0, 0, 5.0, pal.dark); // coping stones
        // the shaft: a 3-radius hole driven straight down 28
        for (int y = -28; y <= -1; y++) {
            p.disc(0, y, 0, 3.0, Blocks.AIR.defaultBlockState());
            p.ring(0, y, 0, 4.0, p.at(4, y, 0) < 0.25 ? pal.accent : pal.wall);
        }
        // spiral of ledges down the shaft wall
        final int cells = 80;
        for (int k = 0; k < cells; k++) {
            final double angle = k * 0.34;
            final int x = (int) Math.round(Math.cos(angle) * 3.0);
            final int z = (int) Math.round(Math.sin(angle) * 3.0);
            final int y = -2 - k / 3;
            p.set(x, y, z, pal.wallAlt);
            // A sensor stands on every sixth ledge, and a lantern hangs two blocks above every
            // ninth.
            if (k % 6 == 3) {
                p.set(x, y + 1, z, Blocks.SCULK_SENSOR.defaultBlockState());
            }
            if (k % 9 == 0) {
                p.set(x, y + 2, z, hangingLantern(pal.light));
            }
        }
        // the ring chamber at the bottom of the shaft
        p.carve(-5, -34, -5, 5, -29, 5);
        p.fill(-6, -35, -6, 6, -35, 6, pal.floor);
        for (int y = -34; y <= -28; y++) {
            p.ring(0, y, 0, 6.0, pal.wall);
        }
        p.disc(0, -35, 0, 6.0, pal.floor);
        p.fill(-1, -34, -1, 1, -34, 1, pal.accent); // plinth
        // buried cache: a chest with a shrieker and a catalyst beside it
        p.chest(0, -33, 0, Direction.NORTH);
        p.set(3, -34, 3, Blocks.SCULK_SHRIEKER.defaultBlockState());
        p.set(-3, -34, -3, Blocks.SCULK_CATALYST.defaultBlockState());
        // four lanterns hung from the ring ceiling
        for (final int[] c : new int[][]{{4, 4}, {-4, 4}, {4, -4}, {-4, -4}}) {
            p.set(c[0], -30, c[1], hangingLantern(pal.light));
        }
    }

    /** A flooded chamber lined with bookshelves, lecterns along its aisle. */
    private static void sunkenLibrary(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-13, -6, -8, 13, 10, 8);
        // tiled floor with water over it
        p.fill(-10, -6, -7, 10, -6, 7, pal.floor);
        // Water fills y = -5 and -4, one block inside the walls.
        p.fill(-9, -5, -6, 9, -4, 6, pal.liquid);
        // walls, crumbling toward the top
        for (int y = -6; y <= 5; y++) {
            for (int x = -10; x <= 10; x++) {
                for (int z = -7; z <= 7; z++) {
                    final boolean edge = Math.abs(x) == 10 || Math.abs(z) == 7;
                    if (!edge) {
                        continue;
                    }
                    // gaps above y = 2
                    if (y > 2 && p.at(x, y, z) < 0.35) {
                        continue;
                    }
                    p.set(x, y, z, p.at(x, y, z) < 0.25 ? pal.wallAlt : pal.wall);
                }
            }
        }
        // raised dry centre walkway
        p.fill(-9, -4, -1, 9, -4, 1, pal.floor);
        // bookshelf face on the two long walls
        for (int x = -9; x <= 9; x++) {
            for (int y = -3; y <= 3; y++) {
                if (p.at(x, y, 6) > 0.18) {
                    p.set(x, y, 6, Blocks.BOOKSHELF.defaultBlockState());
                }
                if (p.at(x, y, -6) > 0.18) {
                    p.set(x, y, -6, Blocks.BOOKSHELF.defaultBlockState());
                }
            }
            // lecterns every few blocks
            if (x % 3 == 0) {
                p.set(x, -3, -2, Blocks.LECTERN.defaultBlockState());
                p.set(x, -3, 2, Blocks.LECTERN.defaultBlockState());
            }
        }
        // columns along the centre aisle
        for (final int x : new int[]{-8, -4, 4, 8}) {
            for (final int z : new int[]{-3, 3}) {
                p.fill(x, -5, z, x, 6, z, pal.pillar);
            }
        }
        // slab ceiling + hanging lanterns
        for (int x = -10; x <= 10; x++) {
            for (int z = -7; z <= 7; z++) {
                if (p.at(x, 9, z) > 0.45) {
                    p.set(x, 6, z, pal.slab);
                }
            }
        }
        for (final int x : new int[]{-6, 0, 6}) {
            p.line(x, 6, 0, x, 3, 0, chain(p));
            p.set(x, 2, 0, hangingLantern(pal.light));
        }
        // treasure chest at the east end
        p.chest(9, -3, 0, Direction.WEST);
        // entrance steps
        for (int k = 0; k <= 5; k++) {
            // Each step further west sits one block lower. k = 0 puts the stair at x = -11, y =
            // -2, and k = 5 at x = -16, y = -7; the air above each step runs up to y = 3.
            p.carve(-11 - k, -k - 1, -1, -11 - k, 3, 1);
            p.fill(-11 - k, -k - 2, -1, -11 - k, -k - 2, 1, pal.stair(Direction.EAST));
        }
        // This must run after the wall loop, which has already put blocks on the x = -10 wall.
        // Carving earlier would be overwritten.
        p.carve(-10, -4, -1, -10, -2, 1); // open the doorway
    }

    /** A ring of sensor-topped pylons around a bell mast. */
    private static void listeningPost(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-13, 0, -13, 13, 17, 13);
        // eight pylons topped with calibrated sensors
        for (int i = 0; i < 8; i++) {
            final double angle = i * Math.PI / 4;
            // Pylons stand at radius 10 in 45 degree steps; the diagonals round to (±7, ±7).
            final int x = (int) Math.round(Math.cos(angle) * 10.0);
            final int z = (int) Math.round(Math.sin(angle) * 10.0);
            // For example, noise 0.5 gives a height of 7 + 2 = 9.
            final int h = 7 + (int) (p.at(x, 2, z) * 5);
            for (int y = 0; y < h; y++) {
                p.set(x, y, z, p.at(x, y, z) < 0.25 ? pal.wallAlt : pal.wall);
            }
            p.foot(x, z, -1, pal.wall);
            p.set(x, h, z, Blocks.CALIBRATED_SCULK_SENSOR.defaultBlockState());
            // accent vein running out toward the pylon
            for (int k = 3; k < 10; k++) {
                final int vx = (int) Math.round(Math.cos(angle) * k);
                final int vz = (int) Math.round(Math.sin(angle) * k);
                // Only existing ground is recoloured, so veins never float over holes.
                if (!p.get(vx, -1, vz).isAir()) {
                    p.set(vx, -1, vz, pal.accent);
                }
            }
        }
        // platform at the centre
        p.disc(0, 0, 0, 3.0, pal.floor);
        p.fill(0, 1, 0, 0, 3, 0, pal.pillar);
        p.set(0, 4, 0, Blocks.BELL.defaultBlockState());
        p.set(0, 5, 0, Blocks.SCULK_SHRIEKER.defaultBlockState());
        p.chest(2, 1, 0, Direction.WEST);
    }

    /** Two crossed arches with floating clusters overhead. */
    private static void gravityArch(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-16, 0, -16, 16, 42, 16);
        // two semicircular arches, one along each axis
        for (int arch = 0; arch < 2; arch++) {
            final double span = arch == 0 ? 13.0 : 9.0;
            final double height = arch == 0 ? 32.0 : 22.0;
            int lastX = Integer.MIN_VALUE;
            int lastY = 0;
            for (int i = 0; i <= 120; i++) {
                final double t = Math.PI * i / 120.0;
                final double x = Math.cos(t) * span;
                final double y = Math.sin(t) * height;
                final int ix = (int) Math.round(x);
                final int iy = (int) Math.round(y);
                // Many of the 121 samples round to the same cell, and skipping repeats avoids
                // restamping the same cross-section. lastX starts at Integer.MIN_VALUE, so the
                // first sample is always drawn.
                if (ix == lastX && iy == lastY) {
                    continue;
                }
                lastX = ix;
                lastY = iy;
                // cross-section radius widens toward the feet
                final double r = 1.6 + (1.0 - Math.sin(t)) * 0.9;
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            if (dx * dx + dy * dy + dz * dz > r * r) {
                                continue;
                            }
                            // span runs along X (arch 0) or Z (arch 1), depth along the other
                            final int px = arch == 0 ? ix + dx : dz;
                            final int pz = arch == 0 ? dz : ix + dx;
                            // noise mix of glow and dark blocks
                            p.set(px, iy + dy, pz, p.at(px, iy + dy, pz) < 0.35
                                    ? pal.glow : pal.dark);
                        }
                    }
                }
                // lights set into the arch every 12 steps
                if (i % 12 == 6) {
                    final int px = arch == 0 ? (int) Math.round(Math.cos(t) * (span - 3)) : 0;
                    final int pz = arch == 0 ? 0 : (int) Math.round(Math.cos(t) * (span - 3));
                    p.set(px, (int) Math.round(Math.sin(t) * (height - 3)), pz, pal.light);
                }
            }
            // ground pads under both feet
            for (final int s : new int[]{-1, 1}) {
                // Truncating ±13.0 and ±9.0 gives exact foot positions of ±13 and ±9.
                final int fx = arch == 0 ? (int) (s * span) : 0;
                final int fz = arch == 0 ? 0 : (int) (s * span);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        p.foot(fx + dx, fz + dz, 0, pal.dark);
                    }
                }
            }
        }
        // floating accent clusters high above
        for (int i = 0; i < 9; i++) {
            final double angle = p.rnd.nextDouble() * Math.PI * 2;
            final double d = 3 + p.rnd.nextDouble() * 9;
            final int y = 20 + p.rnd.nextInt(18);
            p.sphere(Math.cos(angle) * d, y, Math.sin(angle) * d,
                    1 + p.rnd.nextInt(2), 1.6 + p.rnd.nextInt(2), 1 + p.rnd.nextInt(2), pal.accent);
        }
        // centre pad
        p.disc(0, -1, 0, 4.0, pal.pillar);
        p.ring(0, 0, 0, 4.0, pal.dark);
        p.chest(0, 0, 0, Direction.SOUTH);
    }

    /** A round tower under a ribbed glass dome, with a glowing ring and a telescope inside. */
    private static void observatory(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-10, 0, -10, 10, 24, 10);
        // tower ring
        for (int y = 0; y <= 7; y++) {
            // Rings of radius 8 and 7 make a two-block-thick wall. Rows 0 and 4 use the alternate
            // material.
            p.ring(0, y, 0, 8.0, y % 4 == 0 ? pal.wallAlt : pal.wall);
            p.ring(0, y, 0, 7.0, y % 4 == 0 ? pal.wallAlt : pal.wall);
        }
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // 64 = 8^2, so this covers the same disc as the outer ring.
                if (x * x + z * z <= 64) {
                    p.foot(x, z, -1, pal.wall);
                }
            }
        }
        // floor
        p.disc(0, 0, 0, 6.0, pal.floor);
        // glass dome
        for (int x = -9; x <= 9; x++) {
            for (int y = 8; y <= 16; y++) {
                for (int z = -9; z <= 9; z++) {
                    final double d = Math.sqrt(x * x + (y - 8) * (double) (y - 8) + z * z);
                    // Only the shell with 7.0 < d <= 8.4 around (0, 8, 0) is kept. At y >= 15,
                    // columns with x^2 + z^2 < 10 stay open, leaving an opening of radius about 3.
                    if (d <= 7.0 || d > 8.4 || y < 8 || (y >= 15 && x * x + z * z < 10)) {
                        continue;
                    }
                    // ribs every fourth row and column, glass between
                    final boolean rib = Math.abs(x) % 4 == 0 || Math.abs(z) % 4 == 0;
                    p.set(x, y, z, rib ? pal.pillar : pal.glass);
                }
            }
        }
        // doorway with steps
        p.carve(-1, 1, 6, 1, 3, 9);
        for (int k = 0; k < 3; k++) {
            p.set(0, 0, 9 + k, pal.stair(Direction.NORTH));
        }
        // centre pillar + glowing ring inside
        p.fill(0, 1, 0, 0, 3, 0, pal.pillar);
        for (int i = 0; i < 24; i++) {
            final double t = 2 * Math.PI * i / 24.0;
            // The 24 points of radius 3 lie in the x-y plane at z = 0, centred on y = 7, so the
            // ring stands upright from y = 4 to 10.
            p.set((int) Math.round(Math.cos(t) * 3), 7 + (int) Math.round(Math.sin(t) * 3), 0, pal.glow);
        }
        // glass pane and a tilted telescope tube
        p.fill(-2, 5, 0, 2, 9, 0, pal.glass);
        p.line(2, 4, 2, 5, 11, 2, pal.pillar);
        p.chest(-5, 1, 0, Direction.EAST);
        p.set(5, 1, 0, Blocks.LECTERN.defaultBlockState());
    }

    /** A floating garden plate with canopies hanging beneath it. */
    private static void nullGarden(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-16, 0, -16, 16, 26, 16);
        // floating earth plate
        final int plateY = 16;
        p.disc(0, plateY, 0, 11.0, pal.wall);
        p.disc(0, plateY + 1, 0, 10.0, pal.wallAlt);
        p.disc(0, plateY - 1, 0, 8.0, pal.wall);
        p.disc(0, plateY - 2, 0, 5.0, pal.wall);
        // trunks hanging below the plate, each ending in a canopy blob
        for (int i = 0; i < 8; i++) {
            final double angle = i * Math.PI / 4 + p.rnd.nextDouble() * 0.5;
            final double d = 3 + p.rnd.nextDouble() * 6;
            final int x = (int) Math.round(Math.cos(angle) * d);
            final int z = (int) Math.round(Math.sin(angle) * d);
            // Trunk bottoms fall between y = 5 and 10, leaving 6 to 11 logs below the plate.
            final int bottom = plateY - 6 - p.rnd.nextInt(6);
            for (int y = bottom; y < plateY; y++) {
                p.set(x, y, z, pal.log);
            }
            // canopy blob at the trunk's lower end
            p.sphere(x, bottom - 1, z, 3.0, 2.5, 3.0, pal.accent.getBlock() == Blocks.AMETHYST_BLOCK
                    ? Blocks.AZALEA_LEAVES.defaultBlockState() : pal.accent);
            // The glow core is drawn after the outer canopy, so it replaces the canopy's centre.
            p.sphere(x, bottom - 1, z, 2.0, 1.5, 2.0, pal.glow);
            // roots reaching up over the plate
            for (int k = 0; k < 3; k++) {
                final double a = p.rnd.nextDouble() * Math.PI * 2;
                p.line(x, plateY + 1, z,
                        x + (int) Math.round(Math.cos(a) * 4), plateY + 3 + p.rnd.nextInt(4),
                        z + (int) Math.round(Math.sin(a) * 4), pal.log);
            }
        }
        // spiral of stepping discs rising toward the plate + a centre pad
        for (int k = 0; k < 9; k++) {
            final double angle = k * 0.8;
            final int x = (int) Math.round(Math.cos(angle) * 8);
            final int z = (int) Math.round(Math.sin(angle) * 8);
            // Nine discs climb two blocks each from y = 1 to 17, which is plateY + 1, the plate's
            // top layer. The angles run from 0 to 6.4 rad, just over one turn.
            p.disc(x, 1 + k * 2, z, 1.6, pal.wallAlt);
        }
        p.disc(0, -1, 0, 3.0, pal.pillar);
        p.ring(0, 0, 0, 3.0, pal.glow);
        p.chest(0, plateY + 2, 0, Direction.SOUTH);
    }

    /** A roofless ruined hall with rail tracks, gantries and a control wall. */
    private static void deadFactory(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-13, 0, -8, 13, 16, 8);
        // floor slab
        for (int x = -12; x <= 12; x++) {
            for (int z = -7; z <= 7; z++) {
                p.foot(x, z, -1, pal.floor);
                p.set(x, -1, z, pal.floor);
            }
        }
        // roofless ruined outer walls: jittered height, some columns missing
        for (int x = -12; x <= 12; x++) {
            for (int z = -7; z <= 7; z++) {
                final boolean edge = Math.abs(x) == 12 || Math.abs(z) == 7;
                if (!edge) {
                    continue;
                }
                final int h = 4 + (int) (p.at(x, 3, z) * 6);
                if (p.at(x, 0, z) < 0.2) {
                    continue; // breach in the wall
                }
                for (int y = 0; y < h; y++) {
                    // glass panels on the long walls
                    if (y > 1 && y < 5 && Math.abs(z) == 7 && x % 4 != 0) {
                        p.set(x, y, z, pal.glass);
                    } else {
                        p.set(x, y, z, p.at(x, y, z) < 0.3 ? pal.wallAlt : pal.wall);
                    }
                }
            }
        }
        // two rail tracks running the length of the hall
        for (final int z : new int[]{-3, 3}) {
            for (int x = -10; x <= 10; x++) {
                p.set(x, 0, z, Blocks.RAIL.defaultBlockState());
            }
            // gantry posts + lightning rods
            for (int x = -8; x <= 8; x += 6) {
                // Gantries stand at x = -8, -2 and 4. They are drawn after the rails, so their
                // posts replace the rail blocks they cover.
                p.fill(x, 0, z - 1, x + 2, 1, z + 1, pal.pillar);
                p.set(x + 1, 2, z, pal.accent);
                p.set(x + 1, 3, z, Blocks.LIGHTNING_ROD.defaultBlockState());
            }
        }
        // control wall at the north end: panel + lit window + levers
        p.fill(-2, 1, -6, 2, 3, -6, pal.wallAlt);
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                p.set(x, y, -5, pal.glow);
            }
        }
        p.set(-2, 0, -5, Blocks.LEVER.defaultBlockState());
        p.set(0, 0, -5, Blocks.LEVER.defaultBlockState());
        p.set(2, 0, -5, Blocks.LEVER.defaultBlockState());
        // tall stacks at the south corners
        for (final int[] s : new int[][]{{-10, 5}, {10, 5}}) {
            for (int y = 0; y < 15; y++) {
                p.fill(s[0], y, s[1], s[0] + 1, y, s[1] + 1, pal.pillar);
            }
        }
        // loading dock + a chest
        p.fill(8, 0, -7, 12, 0, -3, pal.wallAlt);
        p.chest(11, 1, -6, Direction.WEST);
        // hanging lantern on a chain
        p.set(9, 5, 0, hangingLantern(pal.light));
        p.line(9, 9, 0, 9, 6, 0, chain(p));
    }

    /** A grid of lattice pylons, some toppled, strung with chains. */
    private static void pylonField(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-18, 0, -18, 18, 26, 18);
        // a grid of pylons, the broken ones short with a toppled beam
        for (int gx = -2; gx <= 2; gx++) {
            for (int gz = -2; gz <= 2; gz++) {
                final int x = gx * 7;
                final int z = gz * 7;
                if (p.at(x, 0, z) < 0.22) {
                    continue; // gap in the field
                }
                final boolean broken = p.at(x, 1, z) < 0.3;
                // For example, noise 0.5 gives a height of 4 + 4 = 8 when broken, or 18 + 3 = 21
                // when standing.
                final int height = broken ? 4 + (int) (p.at(x, 2, z) * 8) : 18 + (int) (p.at(x, 2, z) * 6);
                // 3x3 footing
                p.fill(x - 1, 0, z - 1, x + 1, 0, z + 1, pal.pillar);
                // lattice shaft with bands, legs drawing together above half height
                for (int y = 1; y <= height; y++) {
                    final boolean band = y % 5 == 0;
                    // Below half height the four legs sit at the corners (±1, ±1). Above it narrow
                    // is 0, and all four fall on the centre column.
                    final int narrow = y < height / 2 ? 1 : 0;
                    for (final int dx : new int[]{-narrow, narrow}) {
                        for (final int dz : new int[]{-narrow, narrow}) {
                            p.set(x + dx, y, z + dz, pal.fence);
                        }
                    }
                    if (band) {
                        p.fill(x - 1, y, z, x + 1, y, z, pal.pillar);
                    }
                }
                if (!broken) {
                    p.set(x, height + 1, z, Blocks.LIGHTNING_ROD.defaultBlockState());
                    p.fill(x - 3, height - 3, z, x + 3, height - 3, z, pal.accent);
                } else {
                    p.line(x, height, z, x + 5, 0, z + 2, pal.pillar);
                }
                // foundation below
                p.foot(x, z, -1, pal.dark);
            }
        }
        // link adjacent standing pylons with suspended chain
        for (int gx = -2; gx <= 1; gx++) {
            for (int gz = -2; gz <= 2; gz++) {
                final int x = gx * 7;
                final int z = gz * 7;
                // These repeat the drawing loop's gap test (0.22) and broken test (0.3) on the
                // same noise samples, so chains only join two standing neighbours. If either
                // threshold changes there, it must change here too.
                if (p.at(x, 0, z) < 0.22 || p.at(x + 7, 0, z) < 0.22) {
                    continue;
                }
                if (p.at(x, 1, z) < 0.3 || p.at(x + 7, 1, z) < 0.3) {
                    continue;
                }
                final int y = 16 + (int) (p.at(x, 2, z) * 6) - 3;
                // This overrides the Y axis from chain() so the links lie along X between pylons.
                p.line(x + 3, y, z, x + 4, y - 1, z, chain(p).setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
                p.line(x + 4, y - 1, z, x + 7 - 3, y, z,
                        chain(p).setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            }
        }
        p.chest(0, 1, 2, Direction.NORTH);
    }

    /** A buried silo: trapdoor hatch, ladder shaft, and a storage bay of barrels. */
    private static void siloBunker(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-9, 0, -9, 9, 8, 9);
        // dome of stone rising above ground
        for (int y = 0; y <= 3; y++) {
            // Radii 5.5, 4.2, 2.9 and 1.6 for y = 0..3 make a stepped dome, and the hatch tops it
            // at y = 3.
            p.disc(0, y, 0, 5.5 - y * 1.3, y % 2 == 0 ? pal.wall : pal.wallAlt);
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                if (x * x + z * z <= 30) {
                    p.foot(x, z, -1, pal.wall);
                }
            }
        }
        // hatch + ladder shaft
        p.set(0, 3, 0, Blocks.IRON_TRAPDOOR.defaultBlockState());
        for (int y = 2; y >= -17; y--) {
            p.air(0, y, 0);
        }
        // A ladder facing west hangs on the block to its east, so the pillar column at x = 1 backs
        // it down the shaft.
        for (int y = 2; y >= -17; y--) {
            p.set(1, y, 0, pal.pillar);
            p.set(0, y, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        }
        // bay
        p.carve(-7, -22, -4, 7, -17, 4);
        p.fill(-8, -23, -5, 8, -23, 5, pal.floor);
        p.fill(-8, -16, -5, 8, -16, 5, pal.wall);
        for (int y = -22; y <= -17; y++) {
            for (int x = -8; x <= 8; x++) {
                for (int z = -5; z <= 5; z++) {
                    if (Math.abs(x) == 8 || Math.abs(z) == 5) {
                        p.set(x, y, z, pal.wall);
                    }
                }
            }
        }
        // ladder foot and barrel stacks
        p.set(0, -16, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        p.fill(1, -18, 0, 1, -17, 0, pal.pillar);
        p.set(0, -17, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        p.set(0, -18, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        // Eight two-high barrel stacks stand at odd x from -7 to 7 along the north wall.
        for (int x = -7; x <= 7; x += 2) {
            p.set(x, -22, -4, Blocks.BARREL.defaultBlockState());
            p.set(x, -21, -4, Blocks.BARREL.defaultBlockState());
        }
        // lights along the top of the bay
        for (int x = -6; x <= 6; x += 4) {
            p.set(x, -17, 3, pal.glow);
        }
        p.chest(-6, -22, 3, Direction.NORTH);
        p.chest(0, -22, 3, Direction.NORTH);
        p.chest(6, -22, 3, Direction.NORTH);
        // a fence post in the bay
        p.fill(-7, -22, 0, -7, -22, 0, pal.fence);
    }

    /** A plank bridge over a chasm, lit by lamps and soul fire. */
    private static void soulBridge(final DecorPen p) {
        final DecorPalette pal = p.pal;
        // chasm: carve deep down, line the bottom
        for (int x = -26; x <= 26; x++) {
            // The chasm half-width is 3 plus noise; for example, noise 0.5 gives 4.
            final int width = 3 + (int) (p.at(x, 0, 0) * 3);
            for (int z = -8; z <= 8; z++) {
                final int edge = Math.abs(z);
                // clear the air above
                p.carve(x, 0, z, x, 14, z);
                if (edge <= width) {
                    p.carve(x, -14, z, x, -1, z); // open the chasm
                    p.set(x, -15, z, p.at(x, -15, z) < 0.5 ? pal.accent : pal.dark);
                    if (p.at(x, -14, z) < 0.04) {
                        p.set(x, -14, z, Blocks.SOUL_FIRE.defaultBlockState());
                    }
                }
            }
        }
        // the bridge: a planked deck with fence rails
        for (int x = -26; x <= 26; x++) {
            // deck: 3 wide plank walkway
            for (int z = -1; z <= 1; z++) {
                p.foot(x, z, -1, pal.plank);
                p.set(x, -1, z, pal.plank);
            }
            // fence rails with lamp posts every 6 blocks
            for (final int z : new int[]{-2, 2}) {
                p.set(x, 0, z, pal.fence);
                // Because % keeps the sign, posts also stand at negative multiples of 6, down to
                // -24.
                if (x % 6 == 0) {
                    p.set(x, 1, z, pal.fence);
                    p.set(x, 2, z, pal.light);
                }
            }
            // chains hanging below the deck every 8 blocks
            if (x % 8 == 0) {
                p.line(x, -2, 0, x, -9, 0, chain(p));
            }
        }
        // central landing
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // |x| + |z| <= 6 inside the ±4 square trims the corners, so the rows at z = ±4
                // keep only |x| <= 2.
                if (Math.abs(x) + Math.abs(z) <= 6) {
                    p.set(x, -1, z, pal.floor);
                }
            }
        }
        p.set(0, 0, 0, Blocks.SOUL_CAMPFIRE.defaultBlockState());
        p.chest(3, 0, 3, Direction.WEST);
        // towers near each end
        for (final int sx : new int[]{-24, 24}) {
            // Each tower is 3x3 around (sx, 4) from y = -1 to 9, with a light on top at y = 10.
            for (int y = -1; y <= 9; y++) {
                for (int dx = 0; dx <= 2; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        p.set(sx + dx - 1, y, dz + 4, pal.wall);
                    }
                }
            }
            p.set(sx, 10, 4, pal.light);
        }
    }

    /** A ruined gate: stepped base, two pillars, a broken lintel and a glass pane. */
    private static void shiftwardGate(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-8, 0, -5, 8, 16, 5);
        // tiered stone base platform
        for (int step = 0; step < 3; step++) {
            // Tiers shrink one block per side each step: 13x7 at y = -1, 11x5 at y = 0, 9x3 at y =
            // 1.
            for (int x = -6 + step; x <= 6 - step; x++) {
                for (int z = -3 + step; z <= 3 - step; z++) {
                    p.foot(x, z, step - 1, pal.floor);
                    p.set(x, step - 1, z, pal.floor);
                }
            }
        }
        // two pillars flanking the gate, chipped above y = 7
        for (final int side : new int[]{-4, 4}) {
            for (int y = 2; y <= 12; y++) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Only blocks above y = 7 can be chipped away; bands fall at y = 4, 8 and
                        // 12.
                        if (p.at(side + dx, y, dz) < 0.08 && y > 7) {
                            continue;
                        }
                        p.set(side + dx, y, dz, y % 4 == 0 ? pal.pillar : pal.wall);
                    }
                }
            }
        }
        // broken lintel
        for (int x = -5; x <= 5; x++) {
            // The lintel starts at y = 12, so where the noise passes it replaces the pillars' top
            // row.
            for (int y = 12; y <= 13; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (p.at(x, y, z) > 0.1) {
                        p.set(x, y, z, pal.wallAlt);
                    }
                }
            }
        }
        // a glass pane inside the gate
        for (int x = -2; x <= 2; x++) {
            for (int y = 2; y <= 11; y++) {
                if (p.at(x, y, 0) > 0.12) {
                    p.set(x, y, 0, pal.glass);
                }
            }
        }
        // lights flanking the gate
        p.set(-3, 2, -2, pal.light);
        p.set(3, 2, -2, pal.light);
        // scattered accent blocks
        for (int i = 0; i < 8; i++) {
            // z is either -3 or 3, keeping the scatter on the front and back planes of the gate.
            p.setFree(-6 + p.rnd.nextInt(13), 4 + p.rnd.nextInt(10), -3 + p.rnd.nextInt(2) * 6, pal.accent);
        }
        p.chest(5, 2, 3, Direction.NORTH);
    }

    /** Bone-block seating tiers around a soul-fire centre, with skull-topped posts. */
    private static void boneAmphitheatre(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-15, 0, -15, 15, 10, 15);
        // stair seating: an open crescent of bone-block tiers rising away from the flame
        final Block bone = Blocks.BONE_BLOCK;
        for (int tier = 0; tier < 6; tier++) {
            // Radii run 7, 8.8, 10.6, 12.4, 14.2 and 16 over 100..260 degrees. The crescent lies
            // on the -x side, leaving +x open for the posts.
            final double radius = 7.0 + tier * 1.8;
            for (int deg = 100; deg <= 260; deg += 2) {
                final double t = Math.toRadians(deg);
                final int x = (int) Math.round(Math.cos(t) * radius);
                final int z = (int) Math.round(Math.sin(t) * radius);
                // each tier steps up one block
                p.foot(x, z, tier - 1, bone.defaultBlockState());
                p.set(x, tier, z, p.at(x, tier, z) < 0.12 ? pal.wallAlt : bone.defaultBlockState());
            }
        }
        // arena floor + soul campfire at the centre
        p.disc(0, -1, 0, 5.5, pal.floor);
        // The ring is drawn after the floor disc, so its edge at radius 5 takes the alternate
        // material.
        p.ring(0, -1, 0, 5.0, pal.wallAlt);
        p.set(0, 0, 0, Blocks.SOUL_CAMPFIRE.defaultBlockState());
        // lamp posts ringing the pit
        for (int i = 0; i < 8; i++) {
            final double t = i * Math.PI / 4;
            final int x = (int) Math.round(Math.cos(t) * 4.0);
            final int z = (int) Math.round(Math.sin(t) * 4.0);
            p.set(x, 0, z, pal.fence);
            p.set(x, 1, z, pal.light);
        }
        // skull-topped bone posts across the open side
        for (int deg = -60; deg <= 60; deg += 6) {
            final double t = Math.toRadians(deg);
            final int x = (int) Math.round(Math.cos(t) * 11.0);
            final int z = (int) Math.round(Math.sin(t) * 11.0);
            final int h = 5 + (int) (p.at(x, 1, z) * 3);
            for (int y = 0; y < h; y++) {
                p.set(x, y, z, bone.defaultBlockState());
            }
            p.foot(x, z, -1, bone.defaultBlockState());
            // For example, noise 0.5 gives a rotation of 4 + 4 = 8.
            p.set(x, h, z, Blocks.SKELETON_SKULL.defaultBlockState()
                    .setValue(SkullBlock.ROTATION, 4 + (int) (p.at(x, 2, z) * 8)));
        }
        p.chest(9, 0, 3, Direction.WEST);
    }

    /** A stepped plinth under a tall banded spire. */
    private static void landmark(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-7, 0, -7, 7, 44, 7);
        // three-step plinth
        for (int step = 0; step < 3; step++) {
            final int half = 5 - step;
            for (int x = -half; x <= half; x++) {
                for (int z = -half; z <= half; z++) {
                    p.foot(x, z, step - 1, pal.wall);
                    p.set(x, step - 1, z, step == 2 ? pal.wallAlt : pal.wall);
                }
            }
        }
        // spire: a 5x5 shaft tapering to 3x3 with lit bands
        final int height = 34 + (int) (p.rnd.nextDouble() * 8);
        for (int y = 2; y <= height; y++) {
            final double t = (double) (y - 2) / height;
            // The shaft narrows from 5x5 to 3x3 at 70% of its height; with height 40 that happens
            // at y = 30.
            final int half = t < 0.7 ? 2 : 1;
            for (int x = -half; x <= half; x++) {
                for (int z = -half; z <= half; z++) {
                    final boolean corner = Math.abs(x) == half && Math.abs(z) == half;
                    // Bands at every y divisible by 7 override the corner pillars.
                    final BlockState state = (y % 7 == 0) ? pal.glow
                            : corner ? pal.pillar : pal.wall;
                    // crowning point crumbles away
                    if (t > 0.85 && p.at(x, y, z) < (t - 0.85) * 4) {
                        continue;
                    }
                    p.set(x, y, z, state);
                }
            }
        }
        // crowning orbs
        for (int i = 0; i < 5; i++) {
            final double angle = p.rnd.nextDouble() * Math.PI * 2;
            final double d = 3 + p.rnd.nextDouble() * 2;
            p.sphere(Math.cos(angle) * d, height - 6 + p.rnd.nextInt(10), Math.sin(angle) * d,
                    1, 1.5, 1, pal.accent);
        }
        // four pedestal stubs flanking the plinth
        for (final int[] c : new int[][]{{5, 5}, {-5, 5}, {5, -5}, {-5, -5}}) {
            for (int y = 0; y < 2 + p.rnd.nextInt(3); y++) {
                p.set(c[0], y, c[1], pal.wallAlt);
            }
        }
    }

    /** A campsite: tents, fire pit, chest and a wandering trader. */
    private static void merchantCamp(final DecorPen p) {
        final DecorPalette pal = p.pal;
        p.carve(-8, 0, -8, 8, 7, 8);
        // trampled clearing
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // 66 gives a radius of about 8.1, so the axis points at ±8 are included and the
                // corners are cut.
                if (x * x + z * z <= 66) {
                    p.foot(x, z, -1, pal.dark);
                }
            }
        }
        // central fire pit with log seats
        p.set(0, 0, 0, campfire(false));
        for (int i = 0; i < 4; i++) {
            final double t = i * Math.PI / 2 + 0.4;
            // Four seats sit a quarter-turn apart, offset 0.4 rad from the axes; for example, i =
            // 0 lands at (2, 1).
            p.set((int) Math.round(Math.cos(t) * 2), 0, (int) Math.round(Math.sin(t) * 2), pal.log);
        }
        // wedge tents, open at the middle of the ends
        final int[][] tents = {{-5, -2, 0}, {5, -2, 1}, {0, 6, 2}};
        for (final int[] t : tents) {
            final int cx = t[0];
            final int cz = t[1];
            // Types 0 and 1 run along X, and type 2 runs along Z.
            final boolean alongX = t[2] != 2;
            for (int layer = 0; layer < 3; layer++) {
                for (int a = -2; a <= 2; a++) {
                    // The cross-section narrows to 5, 3 and 1 wide by layer. Layer 2 is a single
                    // ridge row, and every cell in it counts as a wall.
                    for (int b = -(2 - layer); b <= 2 - layer; b++) {
                        final boolean wall = Math.abs(b) == 2 - layer;
                        // Cells inside the walls with |a| < 2 stay open. The end rows at a = ±2
                        // are filled across the width.
                        if (layer < 2 && !wall && Math.abs(a) < 2) {
                            continue; // open inside
                        }
                        if (wall || layer != 2) {
                            final int x = alongX ? cx + a : cx + b;
                            final int z = alongX ? cz + b : cz + a;
                            p.set(x, layer, z, pal.tent);
                        }
                    }
                }
            }
            // plank floor + a barrel
            p.fill(cx - (alongX ? 2 : 0), -1, cz - (alongX ? 0 : 2),
                    cx + (alongX ? 2 : 0), -1, cz + (alongX ? 0 : 2), pal.plank);
            p.set(cx, 0, cz, Blocks.BARREL.defaultBlockState());
        }
        // chest + hay bales
        p.chest(-3, 0, 4, Direction.EAST);
        p.set(3, 0, 4, Blocks.HAY_BLOCK.defaultBlockState());
        p.set(3, 1, 4, Blocks.HAY_BLOCK.defaultBlockState());
        // a lamp post
        p.set(-7, 0, 6, pal.fence);
        p.set(-7, 1, 6, pal.fence);
        p.set(-7, 2, 6, pal.light);
        // a wandering trader at the camp
        p.trader(1, 0, 2);
    }
}
