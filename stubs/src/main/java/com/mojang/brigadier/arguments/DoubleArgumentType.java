// Stand-in for Brigadier's DoubleArgumentType: a double within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class DoubleArgumentType {
    private DoubleArgumentType() {}

    public static ArgumentType<Double> doubleArg() { return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE); }

    public static ArgumentType<Double> doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }

    public static ArgumentType<Double> doubleArg(double min, double max) {
        // A lambda here, not a DoubleArgumentType with getMinimum and getMaximum.
        return r -> ArgumentType.inRange(r, r.getCursor(), "Double", r.readDouble(), min, max);
    }

    public static double getDouble(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Double.class); }
}
