/*
 * Runs /export_sprites with no id, with one id and with an unknown id, then reads the PNG files
 * back from conflux_sprites under the working directory and checks their size.
 */
package net.miterix.conflux.tools.capture;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.Host;

/** /export_sprites writes each baker's frames as one PNG strip and names each file; an unknown id fails. */
class ExportSpritesCommandTest {

    @Test
    void writesAStripForEachBaker() throws Exception {
        String out = console(Host.start(true), "/export_sprites", "/export_sprites conflux_sculk", "/export_sprites nope");
        for (String id : new String[] {"conflux_void", "conflux_phoenix", "conflux_sculk", "conflux_sealed"}) {
            Path file = Path.of("conflux_sprites", id + ".png");
            // The reply prints the path resolved against ".".
            assertTrue(out.contains("Wrote " + Path.of(".").resolve(file)), out);
            // 32 frames of 64 x 64, top to bottom.
            BufferedImage png = ImageIO.read(file.toFile());
            assertEquals(64, png.getWidth());
            assertEquals(32 * 64, png.getHeight());
        }
        // Four files from the bare command and one more for conflux_sculk make five Wrote lines;
        // split length minus one counts them.
        assertEquals(5, out.split("Wrote ").length - 1, out);
        assertTrue(out.contains("No sprite baker 'nope'."), out);
    }
}
