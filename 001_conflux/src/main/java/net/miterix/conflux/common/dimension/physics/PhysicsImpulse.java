package net.miterix.conflux.common.dimension.physics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A composable motion impulse applied to an {@link Entity}.
 *
 * <p>{@link #dx}/{@link #dy}/{@link #dz} add to the current velocity (then optionally capped). {@link #setUp}, when
 * positive, <em>floors</em> vertical velocity to that value (a bounce) rather than adding to it. {@link #scaleXZ}
 * multiplies the existing horizontal velocity only when it is meaningfully moving.
 */
public record PhysicsImpulse(double dx, double dy, double dz,
                             double capXZ, double capUp,
                             double setUp, double scaleXZ,
                             boolean resetFall) {

    /** Vanilla gravity per tick (the baseline an upward boost adds to). */
    public static final double GRAVITY = 0.08;
    /** Below this horizontal speed the entity is "not moving" (its horizontal velocity isn't scaled). */
    private static final double MOVING = 0.03;

    /**
     * Lift: adds {@code accel} over gravity, caps upward vertical velocity at {@code maxUp}, and resets fall distance.
     * Horizontal untouched.
     */
    public static PhysicsImpulse lift(double accel, double maxUp) {
        // Adding GRAVITY first makes accel the net upward gain per tick, e.g. accel 0.02 adds
        // 0.10. Scale 1.0 leaves horizontal motion alone.
        return new PhysicsImpulse(0, GRAVITY + accel, 0, 0, maxUp, 0, 1.0, true);
    }

    /**
     * Push along (dx, dz) with its horizontal velocity clamped to {@code capXZ}.
     */
    public static PhysicsImpulse push(double dx, double dz, double capXZ) {
        return new PhysicsImpulse(dx, 0, dz, capXZ, 0, 0, 1.0, false);
    }

    /** Launch upward to at least {@code upSpeed} (a surface bounce), clearing fall distance. */
    public static PhysicsImpulse bounce(double upSpeed) {
        return new PhysicsImpulse(0, 0, 0, 0, 0, upSpeed, 1.0, true);
    }

    /** Slide: scale horizontal velocity by {@code scale} only while moving. */
    public static PhysicsImpulse slide(double scale) {
        return new PhysicsImpulse(0, 0, 0, 0, 0, 0, scale, false);
    }

    /** Apply to {@code e}. */
    public void apply(Entity e) {
        Vec3 m = e.getDeltaMovement();
        double mx = m.x, my = m.y, mz = m.z;

        // Horizontal scale (only when moving meaningfully, so settled entities don't drift/shrink pointlessly).
        if (scaleXZ != 1.0 && Math.hypot(mx, mz) > MOVING) {
            mx *= scaleXZ;
            mz *= scaleXZ;
        }

        // Horizontal add, capped — but an existing speed ABOVE the cap is preserved (momentum), not shed.
        if (dx != 0 || dz != 0) {
            double nx = mx + dx;
            double nz = mz + dz;
            // A capXZ of zero or less means the push is uncapped.
            if (capXZ > 0) {
                double spd = Math.hypot(nx, nz);
                double before = Math.hypot(mx, mz);
                if (spd > capXZ && spd > 0) {
                    // Scale back to whichever is larger: the pre-accel speed (preserved) or the cap.
                    double ratio = Math.max(capXZ, before) / spd;
                    nx *= ratio;
                    nz *= ratio;
                }
            }
            mx = nx;
            mz = nz;
        }

        // Vertical: add, capping only the UPWARD direction at capUp (never shear a downward fall).
        if (dy != 0) {
            double ny = my + dy;
            if (dy > 0 && ny > capUp) {
                // An upward speed already over capUp is kept, not cut. With my 0.9 and capUp 0.5
                // it stays 0.9. Below the cap it becomes capUp.
                ny = Math.max(my, capUp);
            }
            my = ny;
        }
        // Bounce floor.
        if (setUp > 0 && my < setUp) {
            my = setUp;
        }

        e.setDeltaMovement(mx, my, mz);
        if (resetFall) {
            e.fallDistance = 0;
        }
    }
}
