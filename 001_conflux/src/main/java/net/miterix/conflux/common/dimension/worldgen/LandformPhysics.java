package net.miterix.conflux.common.dimension.worldgen;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.common.dimension.physics.PhysicsHook;
import net.miterix.conflux.common.dimension.physics.PhysicsImpulse;
import net.miterix.conflux.network.S2CPhysicsImpulsePacket;

/**
 * The place-specific physics, applied server-side to entities near each landform that is close to a
 * player. Each landform kind gets its own behaviour (volcanic lift, floating islands, the geode's
 * weightless hush, the canyon's lift, the pit mine's drift and so on). All push-style effects reuse
 * {@link PhysicsImpulse}; each landform instance is handled at most once per tick.
 */
public final class LandformPhysics {

    private static final int RANGE_MARGIN = 40;
    /**
     * One geyser cycle is 200 ticks; the first 40 of them are the eruption.
     */
    private static final int GEYSER_PERIOD = 200;
    private static final int GEYSER_ERUPTION = 40;

    private LandformPhysics() {}

    public static void tick(ServerLevel level, Landforms landforms, int seaLevel, IntBinaryOperator ground) {
        // cheap no-op until a player is actually here
        if (level.players().isEmpty()) return;
        long t = level.getGameTime();
        // Instances are deduplicated by identity, so a landform near several players is still
        // handled only once per tick.
        Set<Landforms.Instance> done = Collections.newSetFromMap(new IdentityHashMap<>());
        for (var player : level.players()) {
            if (player.isSpectator()) continue;
            for (Landforms.Instance v : landforms.near(player.getBlockX(), player.getBlockZ(),
                    RANGE_MARGIN, seaLevel, ground)) {
                if (done.add(v)) apply(level, v, t);
            }
        }
    }

    private static void apply(ServerLevel level, Landforms.Instance v, long t) {
        switch (v.kind()) {
            case VOLCANO -> volcano(level, v, t);
            case SKY_ISLAND -> skyIslands(level, v);
            case GEODE -> geode(level, v, t);
            // The float zone reaches 2 blocks below the crater floor and 14 above the base.
            case IMPACT -> well(level, v, v.craterRadius(),
                    v.baseY() - v.craterDepth() - 2, v.baseY() + 14);
            case CENOTE -> well(level, v, v.craterRadius() * 0.95,
                    v.baseY() - v.craterDepth(), v.baseY() + 12);
            case FUNGUS -> fungus(level, v);
            // Only variant 1 of RIBS has canyon physics.
            case RIBS -> { if (v.variant() == 1) canyon(level, v); }
            case PIT_MINE -> pitMine(level, v);
            case TOWERS -> towers(level, v);
            case OVERPASS -> overpass(level, v);
            case COLUMNS -> columns(level, v);
            case GEYSER -> geysers(level, v, t);
            default -> { }   // no special physics
        }
    }

    // ---- shared helpers ----------------------------------------------------------------------

    /** Living/dropped entities physics is allowed to act on. */
    private static boolean affected(Entity e) {
        if (e.isSpectator() || e.isPassenger() || PhysicsHook.exempt(e)) return false;
        // flying players are exempt
        if (e instanceof Player p && p.getAbilities().flying) return false;
        // Only living entities and dropped items are moved; other entity types are never affected.
        return e instanceof LivingEntity || e instanceof ItemEntity;
    }

    private static void each(ServerLevel level, AABB box, Predicate<Entity> test, Consumer<Entity> act) {
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, LandformPhysics::affected)) {
            if (test.test(e)) act.accept(e);
        }
    }

    /**
     * Player impulses are sent to the client as a packet (and reset the player's fall distance when the
     * impulse asks for it); non-player entities have the impulse applied directly on the server.
     */
    private static void send(Entity e, PhysicsImpulse impulse) {
        if (e instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new S2CPhysicsImpulsePacket(impulse));
            // The impulse itself runs on the client, but fallDistance is kept on the server, so it
            // is cleared here as well.
            if (impulse.resetFall()) player.fallDistance = 0f;
        } else {
            impulse.apply(e);
            // Marks the entity so the server sends its changed velocity to clients.
            e.hurtMarked = true;
        }
        // fall-resetting impulses also hand living entities a slow-fall buffer
        if (impulse.resetFall() && e instanceof LivingEntity living) slowFall(living);
    }

    /** Gives an entity the slow-fall buffer, refreshed while one is still running out. */
    private static void slowFall(LivingEntity living) {
        MobEffectInstance current = living.getEffect(MobEffects.SLOW_FALLING);
        // Refreshing only once fewer than 120 of the 200 ticks remain avoids re-adding the effect
        // on every tick; the effect is hidden (no particles, no icon).
        if (current == null || current.getDuration() < 120) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false, false));
        }
    }

    /** Zero a fall and gently float the entity: slow falling for living ones, a small upward nudge otherwise. */
    private static void floaty(Entity e) {
        e.fallDistance = 0f;
        if (e instanceof LivingEntity living) {
            slowFall(living);
        } else {
            Vec3 m = e.getDeltaMovement();
            // Non-living entities get 0.03 added to their vertical motion each tick instead of an
            // effect.
            e.setDeltaMovement(m.x, m.y + 0.03, m.z);
            e.hurtMarked = true;
        }
    }

    /** True if the entity is (nearly) grounded on one of the given surface blocks. */
    private static boolean standingOn(ServerLevel level, Entity e, Block... surfaces) {
        // A vertical speed under 0.08 counts as grounded, so entities barely leaving the ground
        // still match.
        boolean grounded = e.onGround() || Math.abs(e.getDeltaMovement().y) < 0.08;
        if (!grounded) return false;
        // Three probes, below the feet, just under them and inside the feet's block, so partial
        // blocks such as slabs are also found.
        for (double off : new double[] {-0.2, -0.02, 0.1}) {
            Block under = level.getBlockState(BlockPos.containing(e.getX(), e.getY() + off, e.getZ())).getBlock();
            for (Block s : surfaces) if (under == s) return true;
        }
        return false;
    }

    private static double horizontal(Entity e, double cx, double cz) {
        return Math.hypot(e.getX() - cx, e.getZ() - cz);
    }

    private static AABB box(double cx, double cz, double reach, double y0, double y1) {
        return new AABB(cx - reach, y0, cz - reach, cx + reach, y1, cz + reach);
    }

    // ---- VOLCANO -----------------------------------------------------------------------------

    /** Only active volcanoes (state 0) lift; variant 3 never does.
     *  variant 4: a wide plume, lift near the vent;  5: a narrow draft along one gully;
     *  others: lift over the crater. */
    private static void volcano(ServerLevel level, Landforms.Instance v, long t) {
        if (v.state() != 0 || v.variant() == 3) return;
        double cx = v.cx(), cz = v.cz();
        AABB vent = box(cx, cz, v.reach(), v.baseY() - 8, v.baseY() + v.height() + 52);
        // Particles every fourth tick only.
        if (t % 4 == 0) {  // the plume, so you can see where the updraft is
            // Outside variant 4 the plume spread never drops below 2 blocks, e.g. crater radius 3
            // gives 1.2, raised to 2.
            double spread = v.variant() == 4 ? v.reach() * 0.25 : Math.max(2.0, v.craterRadius() * 0.4);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, cx, v.baseY() + v.height() + 3, cz,
                    2, spread, 1.0, spread, 0.02);
        }
        Predicate<Entity> updraft;
        if (v.variant() == 5) {
            // a gully draft: narrow band along the gully's direction
            double ad = v.rivuletAngles()[0];
            double fcx = Math.cos(ad), fcz = Math.sin(ad);
            // E.g. reach 26 gives a draft reaching 17 blocks each way along the gully.
            double gr = (v.reach() - 6) * 0.85;
            updraft = e -> {
                double dx = e.getX() - cx, dz = e.getZ() - cz;
                // The cross product with the unit axis gives the sideways distance, so the draft
                // is a band 8 blocks wide; the abs lets it run both ways from the centre.
                if (Math.abs(-dx * fcz + dz * fcx) >= 4.0) return false;   // in the gully
                return Math.abs(dx * fcx + dz * fcz) < gr;                 // and along it
            };
        } else if (v.variant() == 4) {
            double vr = v.reach() * 0.35;
            updraft = e -> horizontal(e, cx, cz) < vr;
        } else {
            double cr = v.craterRadius() * 1.3;
            updraft = e -> horizontal(e, cx, cz) < cr;
        }
        each(level, vent, updraft, e -> send(e, PhysicsImpulse.lift(0.06, 0.38)));
    }

    // ---- SKY_ISLANDS -------------------------------------------------------------------------

    /** A weightless float around each pillar top. */
    private static void skyIslands(ServerLevel level, Landforms.Instance v) {
        for (Landforms.Pillar p : v.pillars()) {
            double range = p.radius() + 5;
            AABB box = box(p.x(), p.z(), range, p.top() - p.radius() - 9, p.top() + 30);
            // Only airborne entities within the pillar's radius + 5 float.
            each(level, box, e -> !e.onGround() && horizontal(e, p.x(), p.z()) < range,
                    LandformPhysics::floaty);
        }
    }

    // ---- GEODE -------------------------------------------------------------------------------

    /** An ambient chime now and then; airborne entities inside the walls float. */
    private static void geode(ServerLevel level, Landforms.Instance v, long t) {
        double r = v.height(), rin = r - 4;
        // The hollow's centre sits at 35% of the height above the base.
        double coreY = v.baseY() + Math.round(r * 0.35);   // centre of the hollow

        // Chimes once per 120 ticks; the seed picks an offset of 0..63 so geodes chime at
        // different ticks.
        if (t % 120 == (v.seed() & 63)) {
            level.playSound(null, v.cx(), coreY, v.cz(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.AMBIENT, 2.0f, 0.8f);
        }
        AABB shell = box(v.cx(), v.cz(), r, v.baseY() - 1, coreY + r);
        each(level, shell, e -> {
            // Grounded entities are left to walk normally.
            if (e.onGround() || e.getY() < v.baseY() - 1) return false;   // floaters: inside the hull
            double dx = e.getX() - v.cx(), dy = e.getY() + e.getBbHeight() * 0.5 - coreY,
                    dz = e.getZ() - v.cz();
            // The float stops 4 blocks short of the outer radius, keeping the shell clear.
            return Math.sqrt(dx * dx + dy * dy + dz * dz) < rin;
        }, LandformPhysics::floaty);
    }

    // ---- the shallow wells (impact & cenote) --------------------------------------------------

    /** Airborne entities inside the bowl float. */
    private static void well(ServerLevel level, Landforms.Instance v, double radius, double y0, double y1) {
        each(level, box(v.cx(), v.cz(), radius, y0, y1),
                e -> !e.onGround() && horizontal(e, v.cx(), v.cz()) < radius, LandformPhysics::floaty);
    }

    // ---- FUNGUS: cap trampolines -------------------------------------------------------------

    /** Standing on a cap bounces you up, with a slime sound. */
    private static void fungus(ServerLevel level, Landforms.Instance v) {
        for (Landforms.Pillar p : v.pillars()) {
            int cr = p.radius() * 4 + 2;             // cap radius
            AABB box = box(p.x(), p.z(), cr, p.top() - 6, p.top() + cr * 0.5 + 4);
            each(level, box, e -> {
                if (!e.onGround()) return false;
                double d = horizontal(e, p.x(), p.z());
                if (d > cr) return false;
                double f = d / cr;                    // standing on the cap's own surface, not sky above
                // The cap is a dome whose height is half its radius; e.g. radius 2 gives cr = 10,
                // and at d = 6 the surface is top + 4 + 1.
                int surfaceY = p.top() + (int) Math.round(cr * 0.5 * Math.sqrt(Math.max(0, 1.0 - f * f))) + 1;
                // Only entities within 1.3 blocks of the dome's surface at their distance bounce.
                return Math.abs(e.getY() - surfaceY) < 1.3;
            }, e -> {
                send(e, PhysicsImpulse.bounce(0.95));
                level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.SLIME_BLOCK_PLACE,
                        SoundSource.BLOCKS, 0.8f, 1.2f);
            });
        }
    }

    // ---- CANYON: ground effect ---------------------------------------------------------------

    /** Inside the canyon's winding band, entities get a gentle lift. */
    private static void canyon(ServerLevel level, Landforms.Instance v) {
        double ang = v.rivuletAngles()[0];
        double fx = Math.cos(ang), fz = Math.sin(ang);
        double surf = (v.craterRadius() * v.craterDepth() + 34) * 0.5;  // half the canyon's length

        AABB box = box(v.cx(), v.cz(), v.reach(), v.baseY() - 14, v.baseY() + 24);
        each(level, box, e -> {
            double dx = e.getX() - v.cx(), dz = e.getZ() - v.cz();
            double s = dx * fx + dz * fz;                         // along the axis
            double lat = -dx * fz + dz * fx;                      // across it
            // The half-width swings between 4 and 7 along the axis; the seed shifts where the
            // bends fall.
            double hw = 5.5 + 1.5 * Math.sin(s * 0.21 + (v.seed() & 63));
            double vis = Landforms.smooth((surf - Math.abs(s)) / 10.0);   // fades out towards the ends
            hw *= vis;
            // Where the fade leaves a half-width of 1 or less, the band ends.
            return hw > 1.0 && Math.abs(lat) < hw;
        }, e -> send(e, PhysicsImpulse.lift(0.05, 0.3)));
    }

    // ---- PIT MINE ----------------------------------------------------------------------------

    /** Standing on the pit's floor carries you sideways around its centre. */
    private static void pitMine(ServerLevel level, Landforms.Instance v) {
        double depth = v.craterDepth();
        AABB box = box(v.cx(), v.cz(), v.reach(), v.baseY() - depth - 3, v.baseY() + 3);
        each(level, box, e -> {
            double d = horizontal(e, v.cx(), v.cz());
            // The inner 4 blocks are excluded, where the angle around the centre swings sharply
            // with small moves.
            return d < v.craterRadius() && d > 4 && standingOn(level, e, Blocks.POLISHED_BLACKSTONE,
                    Blocks.POLISHED_BLACKSTONE_SLAB,
                    Blocks.YELLOW_CONCRETE, Blocks.WHITE_CONCRETE);
        }, e -> {
            // The push is perpendicular to the radius, so floor entities circle the centre, always
            // in the same sense.
            double ang = Math.atan2(e.getZ() - v.cz(), e.getX() - v.cx());
            send(e, PhysicsImpulse.push(-Math.sin(ang) * 0.05, Math.cos(ang) * 0.05, 0.28));
        });
    }

    // ---- MEGACITY: surface movement, shared --------------------------------------------------

    /** Inside a tower's stem a sustained lift carries you up; it stops just below the top. */
    private static void towers(ServerLevel level, Landforms.Instance v) {
        int baseY = v.baseY();
        for (Landforms.Pillar p : v.pillars()) {
            // Stems of radius 4 or less get the stronger lift.
            boolean stacked = p.radius() <= 4;     // narrow towers get a stronger lift
            AABB box = box(p.x(), p.z(), p.radius() + 2, baseY, p.top() + 8);
            each(level, box, e -> {
                // Above top + 6 nothing is lifted, though the search box reaches top + 8.
                if (e.getY() > p.top() + 6) return false;   // no lift above the top
                // The height is clamped to baseY..top before asking for the stem radius.
                double r = SignatureLandforms.towerRadius(p, baseY, (int) Math.min(p.top(), Math.max(baseY, e.getY())));   // the stem radius at this height
                // Lift acts only inside the stem, 1.1 or 1.5 blocks short of its wall.
                return horizontal(e, p.x(), p.z()) < r - (stacked ? 1.1 : 1.5);
            }, e -> send(e, stacked ? PhysicsImpulse.lift(0.09, 0.7) : PhysicsImpulse.lift(0.07, 0.5)));
        }
    }

    /** Standing on the overpass's road pushes you along its axis, in a seeded direction. */
    private static void overpass(ServerLevel level, Landforms.Instance v) {
        double ang = v.rivuletAngles()[0];
        double fx = Math.cos(ang), fz = Math.sin(ang);
        double halfLen = v.craterRadius() * v.craterDepth() / 2.0 + 4;   // half the road's run
        // The seed's lowest bit fixes the push direction for this overpass.
        double dir = (v.seed() & 1L) == 0L ? 1 : -1;
        AABB box = box(v.cx(), v.cz(), v.reach(), v.baseY(), v.baseY() + v.height() + 4);
        each(level, box, e -> {
            double dx = e.getX() - v.cx(), dz = e.getZ() - v.cz();
            double s = dx * fx + dz * fz;                         // along the road
            // Only within 4.5 blocks of the road's axis and within its run.
            if (Math.abs(-dx * fz + dz * fx) > 4.5 || Math.abs(s) > halfLen) return false;
            return standingOn(level, e, Blocks.GRAY_CONCRETE, Blocks.YELLOW_CONCRETE);
        }, e -> send(e, PhysicsImpulse.push(fx * dir * 0.045, fz * dir * 0.045, 0.27)));
    }

    /** Standing on polished basalt makes you slide. */
    private static void columns(ServerLevel level, Landforms.Instance v) {
        AABB box = box(v.cx(), v.cz(), v.reach(), v.baseY() - 2, v.baseY() + v.height() + 6);
        each(level, box,
                e -> standingOn(level, e, Blocks.POLISHED_BASALT),
                e -> send(e, PhysicsImpulse.slide(1.3)));
    }

    // ---- GEYSER FIELD: timed blows -----------------------------------------------------------

    private static final long GEYSER_SEAL = 170;  // from this phase on, the vent bubbles before the next blow

    /** Each spout blows at the start of its period: anyone (or anything) on it goes up. Shortly
     *  before a blow the vent bubbles, so the timing is readable. */
    private static void geysers(ServerLevel level, Landforms.Instance v, long t) {
        for (Landforms.Pillar p : v.pillars()) {
            // getChunkNow never loads a chunk; a spout in an unloaded chunk is skipped for this
            // tick.
            LevelChunk chunk = level.getChunkSource().getChunkNow(p.x() >> 4, p.z() >> 4);
            if (chunk == null) continue;   // only loaded chunks
            // The vent height comes from the live heightmap, so the spout follows whatever
            // currently tops that column.
            int vent = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.x() & 15, p.z() & 15);
            // Each spout gets its own offset from the seed and its position, so spouts in one
            // field blow out of step; floorMod keeps the phase in 0..199 even when the offset is
            // negative, e.g. t=1000 with offset -30 gives phase 170.
            long phase = Math.floorMod(t + Landforms.mix(v.seed(), p.x(), p.z()), GEYSER_PERIOD);
            // Phases 170..199 bubble on every fourth tick, giving 30 ticks of warning before the
            // blow at phase 0.
            if (phase >= GEYSER_SEAL && phase % 4 == 0) {   // pressure: bubbles rising
                level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                        p.x() + 0.5, vent + 0.2, p.z() + 0.5, 4, 0.4, 0.3, 0.4, 0.1);
            }
            // Only phases 0..39 erupt, and the lift is sent on every one of those ticks, not just
            // once.
            if (phase >= GEYSER_ERUPTION) continue;
            if (phase == 0) {   // the sound of the blow
                level.playSound(null, p.x(), vent, p.z(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
                        SoundSource.AMBIENT, 2.0f, 0.6f);
            }
            level.sendParticles(ParticleTypes.CLOUD, p.x() + 0.5, vent + 1.0, p.z() + 0.5,
                    6, 0.3, 2.0, 0.3, 0.2);
            // The box spans 3.8 blocks wide, centred on the middle of the spout's block (x + 0.5),
            // and reaches 28 blocks above the vent.
            AABB spout = new AABB(p.x() - 1.4, vent - 4, p.z() - 1.4, p.x() + 2.4, vent + 28, p.z() + 2.4);
            each(level, spout, e -> true, e -> send(e, PhysicsImpulse.lift(0.16, 0.75)));
        }
    }
}
