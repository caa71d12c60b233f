// Stand-in for Brigadier's LongArgumentType: any long.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class LongArgumentType {
    private LongArgumentType() {}

    /**
     * Only the unbounded form; Brigadier also has min and max overloads.
     */
    public static ArgumentType<Long> longArg() { return StringReader::readLong; }

    public static long getLong(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Long.class); }
}
