// Stand-in for Brigadier's Suggestions: the completions offered for an argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings with no text range, unlike Brigadier's Suggestion objects.
 */
public record Suggestions(List<String> getList) {
}
