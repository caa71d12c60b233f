// Stand-in for Minecraft's Direction: the six faces with their axis and step, as in the game.
package net.minecraft.core;

import java.util.Locale;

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

    @Override
    public String getSerializedName() { return getName(); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }

        @Override
        public String getSerializedName() { return getName(); }
    }
}
