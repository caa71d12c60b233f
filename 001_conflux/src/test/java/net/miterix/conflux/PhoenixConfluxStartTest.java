/*
 * Starts the Host once and checks that the mod's registrations exist and its console commands
 * answer. Blocks are looked up by id: the terminal, one data pipe per ConfluxDataType, the cinema
 * screen and some logic parts. Machines come next, with the hatches matched by path suffix.
 * console and capture redirect System.out into a buffer while the lines run, so command output can
 * be checked as text.
 */
package net.miterix.conflux;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.gregtechceu.gtceu.api.registry.GTRegistries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import standin.Host;

/** The Host loads the mod: its registrations land in the registries and its console commands answer. */
public class PhoenixConfluxStartTest {

    @Test
    void hostLoadsTheModAndAnswersTheConsole() {
        Host host = Host.start(false);
        assertTrue(host.mods.stream().anyMatch(m -> m instanceof PhoenixConflux));

        Set<ResourceLocation> blocks = BuiltInRegistries.BLOCK.keySet();
        assertTrue(blocks.contains(PhoenixConflux.id("conflux_terminal")));
        for (ConfluxDataType type : ConfluxDataType.values()) {
            // Pipe ids follow conflux_<type id>_data_pipe, so every data type needs a pipe
            // registered under that name.
            assertTrue(blocks.contains(PhoenixConflux.id("conflux_" + type.id() + "_data_pipe")), type.id());
        }
        assertTrue(blocks.contains(PhoenixConflux.id("cinema_screen")));
        for (String logic : new String[] {"logic_wire", "logic_input_a", "logic_output", "logic_xor"}) {
            assertTrue(blocks.contains(PhoenixConflux.id(logic)), logic);
        }
        Set<ResourceLocation> machines = GTRegistries.MACHINES.keySet();
        assertTrue(machines.contains(PhoenixConflux.id("panoptic_engine")));
        assertTrue(machines.contains(PhoenixConflux.id("logic_bench")));
        // Matching by suffix accepts any prefix in front of conflux_data_input_hatch.
        assertTrue(machines.stream().anyMatch(id -> id.getPath().endsWith("conflux_data_input_hatch")));
        assertTrue(machines.stream().anyMatch(id -> id.getPath().endsWith("conflux_data_output_hatch")));

        String out = console(host, "conflux research export", "cutscene list");
        // Only the fixed wording is checked; the tree count in front of it is not.
        assertTrue(out.contains(" research tree(s) to "), out);
        assertTrue(out.contains("2 cutscene(s)"), out);
    }

    /** Runs lines as the console and returns what they printed. */
    public static String console(Host host, String... lines) {
        return capture(() -> {
            for (String line : lines) host.run(line);
        });
    }

    /** What the work printed. */
    public static String capture(Runnable work) {
        PrintStream was = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer at once.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            work.run();
        } finally {
            // Restored in finally, so a failing line never leaves System.out redirected for later
            // code.
            System.setOut(was);
        }
        // Decoded with the same UTF-8 charset the PrintStream encoded with.
        return buf.toString(StandardCharsets.UTF_8);
    }
}
