// Stand-in for Brigadier's CommandSyntaxException: input that does not parse, or a command that refuses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain string, with no type, input or cursor.
     */
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
