// Stand-in for Brigadier's StringArgumentType: one word, a possibly quoted string, or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {}

    /**
     * Lambdas stand in for Brigadier's StringArgumentType instances, so there is no getType.
     */
    public static ArgumentType<String> word() { return StringReader::readUnquotedString; }

    public static ArgumentType<String> string() { return StringReader::readString; }

    public static ArgumentType<String> greedyString() {
        return r -> {
            String rest = r.getRemaining();
            r.setCursor(r.getString().length());
            return rest;
        };
    }

    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }
}
