// Stand-in for Brigadier's BoolArgumentType: true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class BoolArgumentType {
    private BoolArgumentType() {}

    /**
     * Returns a lambda, not a BoolArgumentType instance as Brigadier does.
     */
    public static ArgumentType<Boolean> bool() { return StringReader::readBoolean; }

    public static boolean getBool(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Boolean.class); }
}
