/*
 * Checks that /conflux world is absent below permission 2. At op 2 it then lists the loaded rules,
 * fires discipline_entered by hand and sets the current chunk's familiarity. Results are read both
 * from the console and from the player's inventory and the level's familiarity data.
 */
package net.miterix.conflux.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.ChunkPos;
import net.miterix.conflux.PhoenixConfluxStartTest;
import standin.Host;

/** /conflux world rules|fire|familiarity, typed by the player at permission level 2. */
class ConfluxWorldCommandsTest {

    @Test
    void worldCommandsAnswer() {
        Host host = Host.start(false);
        assertTrue(PhoenixConfluxStartTest.console(host, "/conflux world rules").contains("Unknown or incomplete command"));
        String out = PhoenixConfluxStartTest.console(host, "op 2", "/conflux world rules",
                "/conflux world fire discipline_entered", "/conflux world familiarity 50");
        // Exactly one rule ships, the one answered below.
        assertTrue(out.contains("1 world hook rule(s) loaded"), out);
        // The shipped rule answers the fired event: its message, and its command's lantern.
        assertTrue(out.contains("[chat] The {discipline} realm notices you, Dev."), out);
        assertEquals("minecraft:lantern", host.player.getInventory().items.get(0).getItem().toString());
        assertTrue(out.contains("This chunk now has 50 familiarity (level 3)"), out);
        // The player stands in chunk (0, 0), where 50 familiarity must give level 3.
        assertEquals(3, SculkFamiliarity.get(host.player.serverLevel()).level(new ChunkPos(0, 0)));
    }
}
