// Stand-in for Brigadier's FloatArgumentType: a float within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class FloatArgumentType {
    private FloatArgumentType() {}

    public static ArgumentType<Float> floatArg() { return floatArg(-Float.MAX_VALUE, Float.MAX_VALUE); }

    public static ArgumentType<Float> floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }

    public static ArgumentType<Float> floatArg(float min, float max) {
        // A lambda here, not a FloatArgumentType with getMinimum and getMaximum.
        return r -> ArgumentType.inRange(r, r.getCursor(), "Float", r.readFloat(), min, max);
    }

    public static float getFloat(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Float.class); }
}
