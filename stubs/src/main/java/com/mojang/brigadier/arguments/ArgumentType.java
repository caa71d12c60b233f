// Stand-in for Brigadier's ArgumentType: reads one argument value from the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only parse here; Brigadier's interface also has listSuggestions and getExamples defaults.
 */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Rejects a value outside [min, max], putting the cursor back at the value. */
    static <N extends Comparable<N>> N inRange(StringReader reader, int start, String what, N value, N min, N max)
            throws CommandSyntaxException {
        String bad = value.compareTo(min) < 0 ? "less than " + min : value.compareTo(max) > 0 ? "more than " + max : null;
        if (bad == null) return value;
        reader.setCursor(start);
        throw new CommandSyntaxException(what + " must not be " + bad + ", found " + value);
    }
}
