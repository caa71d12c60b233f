/*
 * Drives cinema screens end to end through the Host. wall places a row of screens, stands the
 * player in front and types lines through the typing screen. Each test then uses, hits, renders or
 * reads screens through the Host's console. The tests cover group layout and centre drawing, the
 * page text format, paging, recolouring and line removal, button actions and their refusals,
 * tokens, and local pages. run and books come from CutsceneJobsTest; screen reads the block entity
 * at (x, 64, 0).
 */
package net.miterix.conflux.cinema;

import static net.miterix.conflux.cinema.CutsceneJobsTest.books;
import static net.miterix.conflux.cinema.CutsceneJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.miterix.conflux.client.DisciplinePickerScreen;
import net.miterix.conflux.client.ResearchTerminalScreen;
import net.miterix.conflux.client.cinema.CinemaClientState;
import net.miterix.conflux.client.cinema.CinemaGroupUtil;
import net.miterix.conflux.client.cinema.cutscene.CutsceneScreen;
import standin.Host;

/** Cinema screens placed, written, turned and clicked through the Host's player and client lines. */
class CinemaScreenJobsTest {

    /** Places screens at x..x+n-1 (y 64, z 0 in the overworld, facing south) with the player in front, and types the lines into them. */
    private static Host wall(int x, int n, String... lines) {
        Host host = Host.start(true);
        // Out of the ethereal spawn, where a first login lands, onto open ground.
        run(host, "tp " + x + " 64 4 minecraft:overworld");
        // One screen per x along a single row, so adjacent screens join into one group.
        for (int i = 0; i < n; i++) run(host, "place " + (x + i) + " 64 0 phoenixconflux:cinema_screen north");
        // For x = 20 and n = 3, the player stands at 21.5, in front of the middle screen.
        run(host, "tp " + (x + n / 2) + ".5 64 4", "op 2");
        // Each line is a ctrl-use on the middle screen, then the text, then enter. A typed
        // backslash-n stays inside one stored line and splits into page parts only when the page
        // is read.
        for (String line : lines) run(host, "use " + (x + n / 2) + " 64 0 ctrl", "type " + line, "key enter");
        return host;
    }

    private static CinemaScreenBlockEntity screen(Host host, int x) {
        return (CinemaScreenBlockEntity) host.player.level().getBlockEntity(new BlockPos(x, 64, 0));
    }

    @Test
    void screensSideBySideFormOneGroupWhoseCentreDrawsThePage() {
        Host host = wall(0, 3, "# Hall\\nWelcome");
        for (int x = 0; x < 3; x++) {
            CinemaGroupUtil.GroupLayout g = CinemaGroupUtil.getLayout(host.player.level(), new BlockPos(x, 64, 0));
            // Every member reports the same group and origin and differs only in the first value,
            // which follows its own x.
            assertEquals(new CinemaGroupUtil.GroupLayout(x, 0, 3, 1, new BlockPos(0, 64, 0)), g);
            // Only the middle of three is the centre, and only it draws: below, the centre draws
            // two texts and the left edge none.
            assertEquals(x == 1, g.isCenterCell());
        }
        String out = run(host, "render 1 64 0", "render 0 64 0");
        assertTrue(out.contains("[render] CinemaScreenRenderer at 1 64 0: 2 texts drawn") && out.contains("\"Welcome\""), out);
        assertTrue(out.contains("[render] CinemaScreenRenderer at 0 64 0: 0 texts drawn"), out);
    }

    @Test
    void typedLinesAreAddedInThePageFormat() {
        Host host = wall(10, 1, "# Title\\nBody text\\n@button Go|next\\n@item minecraft:book|A book\\n@if no_discipline");
        String out = run(host, "data get block 10 64 0", "render 10 64 0");
        // The whole typed text is stored as a single line, and SNBT shows each backslash doubled.
        assertTrue(out.contains("Lines:[\"# Title\\\\nBody text\\\\n@button Go|next\\\\n@item minecraft:book|A book\\\\n@if no_discipline\"]"), out);
        assertTrue(out.contains("[render] CinemaScreenRenderer at 10 64 0") && out.contains("\"A book\""), out);
        CinemaPage page = CinemaClientState.pageOf(CinemaClientState.target(Minecraft.getInstance().level, new BlockPos(10, 64, 0)));
        // The page parses into title, body, one button Go with action next, the @if condition, and
        // the item picture with its caption.
        assertEquals(new CinemaPage("Title", "Body text", List.of(new CinemaPage.Button("Go", "next")), "no_discipline",
                List.of(new CinemaPage.Picture(true, "minecraft:book", "A book", "")), true, 0f), page);
    }

    @Test
    void serverPagedScreensTurnRecolourAndLoseALine() throws InterruptedException {
        Host host = wall(20, 3, "First", "Second");
        CinemaScreenBlockEntity centre = screen(host, 21);
        assertEquals(1, centre.getCurrentLineIndex());
        run(host, "use 22 64 0");
        // Using a side screen changes the page, and screen 20 shows the same index as the centre,
        // so paging applies to the whole group.
        assertEquals(0, centre.getCurrentLineIndex());
        assertEquals(0, screen(host, 20).getCurrentLineIndex());
        // The client re-reads the page every 250 ms, as it draws.
        Thread.sleep(300);
        assertEquals("First", CinemaClientState.pageOf(CinemaClientState.target(Minecraft.getInstance().level, centre.getBlockPos())).body());
        run(host, "use 20 64 0");
        assertEquals(1, centre.getCurrentLineIndex());
        int colour = centre.getTextColor();
        // The click held down fires on the next tick again, and still takes one line.
        run(host, "use 21 64 0 alt", "hit 21 64 0 shift", "tick step 1", "hit 21 64 0 shift");
        assertNotEquals(colour, centre.getTextColor());
        // Of the two typed lines, one removal leaves only First.
        assertEquals(1, centre.getLines().size());
        assertEquals("First", centre.getLines().get(0).getString());
    }

    @Test
    void buttonsRunTheirActions() {
        Host host = wall(30, 1, "@button Take|give:minecraft:book 2 once");
        // The check compares against the starting count, so it holds whatever the inventory held
        // beforehand.
        int before = books(host);
        // With once, the first use gives two books and the second gets a refusal message instead.
        String out = run(host, "use 30 64 0", "use 30 64 0");
        assertEquals(before + 2, books(host));
        assertTrue(out.contains("You have already taken this."), out);
        wall(32, 1, "@button Say|command:say hello from the screen");
        assertTrue(run(host, "use 32 64 0").contains("[chat] [Dev] hello from the screen"));
        // An action with no known form reports itself instead of running.
        wall(34, 1, "@button Huh|dance");
        assertTrue(run(host, "use 34 64 0").contains("Unknown button action: dance"));
        wall(36, 1, "@button Watch|cutscene:phoenixconflux:origins");
        run(host, "use 36 64 0");
        assertTrue(Minecraft.getInstance().screen instanceof CutsceneScreen);
        wall(38, 1, "@button Terminal|hud:conflux");
        run(host, "use 38 64 0");
        assertTrue(Minecraft.getInstance().screen instanceof ResearchTerminalScreen);
        wall(40, 1, "@button Pick|open_discipline_picker");
        // Escape first closes the terminal opened above, so the picker opens with no other screen
        // in front of it.
        run(host, "key escape", "use 40 64 0");
        assertTrue(Minecraft.getInstance().screen instanceof DisciplinePickerScreen);
        run(host, "key escape");
    }

    @Test
    void giveIsRefusedFarAwayAndForActionsTheScreenDoesNotOffer() {
        Host host = wall(50, 1, "@button Far|give:minecraft:book 1 repeat");
        int before = books(host);
        // From 20 blocks back the use gives nothing, so give depends on where the player stands.
        run(host, "tp 50.5 64 20", "use 50 64 0");
        assertEquals(before, books(host));
        // The client fills in {level} (0), so what it asks for is not what the screen offers.
        wall(52, 1, "@button Lvl|give:minecraft:book {level}");
        run(host, "use 52 64 0");
        // Still compared with the count from before the far attempt, so neither screen gave a
        // book.
        assertEquals(before, books(host));
    }

    @Test
    void statTokensFillInAndIfLinesHideOnLocalPages() {
        Host host = wall(60, 1, "@button Me|command:say I am {player}");
        // {player} is replaced by the user's name before the command runs.
        assertTrue(run(host, "use 60 64 0").contains("[chat] [Dev] I am Dev"));
        // Local pages, as the mod's own builders set them: the @if line needs a discipline, which Dev lacks.
        wall(70, 3, "One", "@if has_discipline\\nHidden", "Three");
        // Local pages are turned on the client; the centre's goto:2 action is what the last use
        // below follows.
        screen(host, 71).setLocalPages(true);
        screen(host, 71).setAction("goto:2");
        CinemaClientState.Target t = CinemaClientState.target(Minecraft.getInstance().level, new BlockPos(71, 64, 0));
        // Three lines but two pages: the @if has_discipline page is hidden for a player without a
        // discipline.
        assertEquals(2, CinemaClientState.pageCount(t));
        // The right screen moves on to Three and the left back to One. The centre's goto:2 then
        // lands on Three again.
        run(host, "use 72 64 0");
        assertEquals("Three", CinemaClientState.pageOf(t).body());
        run(host, "use 70 64 0");
        assertEquals("One", CinemaClientState.pageOf(t).body());
        run(host, "use 71 64 0");
        assertEquals("Three", CinemaClientState.pageOf(t).body());
    }
}
