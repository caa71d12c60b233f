/*
 * Checks the config round trip. init writes phoenixconflux.yaml with defaults into a temporary
 * directory, the test edits the text, and a second init reads the edits back. Out-of-range values
 * must come back clamped and valid ones unchanged, and the ore-sense memory mode must reach
 * OreSenseApi.
 */
package net.miterix.conflux;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.toma.configuration.Configuration;
import net.miterix.conflux.api.OreSenseApi;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ConfluxConfigsTest {

    @Test
    void writesDefaultsAndReadsChangesWithinRanges(@TempDir Path dir) throws Exception {
        // Pointing the library at the temporary directory keeps the test away from the real config
        // folder; it must happen before init.
        Configuration.configDirectory = dir;
        ConfluxConfigs.init();
        Path file = dir.resolve("phoenixconflux.yaml");
        String text = Files.readString(file);
        assertEquals(6, ConfluxConfigs.INSTANCE.solaris.oreSenseRadiusChunks);
        for (String line : new String[]{"oreSenseRadiusChunks: 6", "oreSenseMemory: PERSISTENT",
                "showOtherDisciplineRecipes: false", "chance: 0.5", "intervalTicks: 400"}) {
            assertTrue(text.contains(line), line);
        }

        // 40 and 5 fall outside their ranges, while 0.25, true and LIVE are valid, so only the
        // first two get clamped.
        Files.writeString(file, text.replace("oreSenseRadiusChunks: 6", "oreSenseRadiusChunks: 40")
                .replace("oreSenseMemory: PERSISTENT", "oreSenseMemory: LIVE")
                .replace("showOtherDisciplineRecipes: false", "showOtherDisciplineRecipes: true")
                .replace("chance: 0.5", "chance: 0.25")
                .replace("intervalTicks: 400", "intervalTicks: 5"));
        ConfluxConfigs.init();
        ConfluxConfigs c = ConfluxConfigs.INSTANCE;
        // ranged values are clamped: radius 1..12 chunks, interval 20..24000 ticks
        assertEquals(12, c.solaris.oreSenseRadiusChunks);
        assertEquals(20, c.spawns.intervalTicks);
        assertEquals(0.25, c.spawns.chance);
        assertTrue(c.showOtherDisciplineRecipes);
        // The edited memory mode shows up in OreSenseApi's per-discipline lookup.
        assertEquals(OreSenseApi.Persistence.LIVE, OreSenseApi.getPersistence("void"));
    }
}
