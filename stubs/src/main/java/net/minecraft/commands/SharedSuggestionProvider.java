// Stand-in for Minecraft's SharedSuggestionProvider: suggests the given words that start with what was typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only a prefix of the whole word matches in this stub. The game's suggest also matches
        // right after any underscore in the word.
        words.filter(w -> w.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        return suggest(java.util.stream.StreamSupport.stream(words.spliterator(), false), builder);
    }

    /** Suggests the ids whose full text, or path, starts with what was typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || id.getPath().startsWith(typed)) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
