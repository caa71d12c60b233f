// Stand-in for Minecraft's Direction: the six faces with their axis and step, as in the game.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }

    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** The face of that lower-case name, or null. */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    /** Horizontal index: south 0, west 1, north 2, east 3; -1 for up and down. */
    public int get2DDataValue() {
        return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; };
    }

    public static Direction from2DDataValue(int i) { return Plane.BY_2D[Math.abs(i % 4)]; }

    /** Degrees of yaw facing this way (south 0, west 90, ...). */
    public float toYRot() { return (get2DDataValue() & 3) * 90; }

    /** Turned a quarter to the left seen from above; only horizontal faces turn. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    @Override
    public String getSerializedName() { return getName(); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }

        public boolean isHorizontal() { return this != Y; }

        @Override
        public String getSerializedName() { return getName(); }
    }

    /** The horizontal faces. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
        private static final List<Direction> FACES = List.of(NORTH, EAST, SOUTH, WEST);

        public Direction getRandomDirection(RandomSource random) { return FACES.get(random.nextInt(FACES.size())); }

        @Override
        public Iterator<Direction> iterator() { return FACES.iterator(); }
    }
}
