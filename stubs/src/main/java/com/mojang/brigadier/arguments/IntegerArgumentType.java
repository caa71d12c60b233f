// Stand-in for Brigadier's IntegerArgumentType: an int within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType {
    private IntegerArgumentType() {}

    public static ArgumentType<Integer> integer() { return integer(Integer.MIN_VALUE, Integer.MAX_VALUE); }

    public static ArgumentType<Integer> integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static ArgumentType<Integer> integer(int min, int max) {
        // A lambda here, not an IntegerArgumentType with getMinimum and getMaximum.
        return r -> ArgumentType.inRange(r, r.getCursor(), "Integer", r.readInt(), min, max);
    }

    public static int getInteger(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Integer.class); }
}
