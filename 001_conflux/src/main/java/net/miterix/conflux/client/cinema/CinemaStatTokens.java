/*
 * Replaces {token} placeholders with values read from the local player and ClientResearchCache.
 * resolve scans the line with a regex, and value maps each token name to a string, or to null for
 * names it does not know.
 */
package net.miterix.conflux.client.cinema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.common.research.DisciplineInfo;

/**
 * Fills {@code {token}} placeholders in a screen line with the viewer's own stats, e.g.
 * "Welcome, {player}" or "{unlocked} nodes researched". Unknown tokens stay as written.
 */
public final class CinemaStatTokens {

    /**
     * Only lowercase letters and underscores count as a name, so "{Player}" or "{x1}" is never
     * matched.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{([a-z_]+)}");

    private CinemaStatTokens() {
    }

    /** {@code raw} with every known token replaced; unchanged when there is no player. */
    public static String resolve(String raw, LocalPlayer player) {
        // A line without any '{' is returned without running the matcher.
        if (player == null || raw.indexOf('{') < 0) return raw;
        Matcher m = TOKEN.matcher(raw);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = value(m.group(1), player);
            // quoteReplacement stops '$' or '\' in a value from being read as group references; an
            // unknown token is written back as its whole match, braces included.
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String value(String token, LocalPlayer player) {
        DisciplineInfo info = ClientResearchCache.getDisciplineInfo();
        return switch (token) {
            case "player" -> player.getGameProfile().getName();
            // Health is rounded up, so 7.5 shows as 8 and a player just above 0 never shows 0.
            case "health" -> String.valueOf((int) Math.ceil(player.getHealth()));
            case "max_health" -> String.valueOf((int) Math.ceil(player.getMaxHealth()));
            case "level" -> String.valueOf(player.experienceLevel);
            case "x" -> String.valueOf(player.getBlockX());
            case "y" -> String.valueOf(player.getBlockY());
            case "z" -> String.valueOf(player.getBlockZ());
            case "dimension" -> player.level().dimension().location().toString();
            // Shows "none" without a discipline; otherwise the title, or the id when no title is
            // set.
            case "discipline" -> !info.hasDiscipline() ? "none"
                    : info.disciplineTitle() != null ? info.disciplineTitle() : info.disciplineId();
            case "unlocked" -> String.valueOf(ClientResearchCache.unlocked.size());
            case "flags" -> String.valueOf(ClientResearchCache.flags.size());
            default -> null;
        };
    }
}
