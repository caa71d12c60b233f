/*
 * Checks the epilogue as another mod reaches it. ConfluxHooks supplies the gift, and
 * EpilogueService moves the player into the hall built for an Ending and back out again. endingOf
 * reads the ending from the team's trail of chosen and abandoned disciplines. Each test starts its
 * own Host.
 */
package net.miterix.conflux.common.ending;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;
import standin.Host;

/** Another mod's calls into the epilogue: the ending, the hall with its screens, the gift, arriving and leaving. */
class EpilogueTest {

    @Test
    void arriveInTheHallAndLeave() {
        Host host = Host.start(false);
        // The static gift hook is set before any arrival, so the gift is a book.
        ConfluxHooks.giftSupplier = () -> new ItemStack(Items.BOOK);
        // Without a discipline the trail leads to no ending.
        assertTrue(console(host, "epilogue endingOf").contains("endingOf -> Ending[from=null, to=null]"));

        Ending ending = new Ending("phoenix", "void");
        EpilogueService.arrive(host.player, ending);
        assertEquals(EpilogueService.DIMENSION, host.player.level().dimension());
        BlockPos spawn = EpilogueHall.spawn(ending), centre = EpilogueHall.centre(ending);
        // The player stands at the centre of the spawn block, hence the + 0.5.
        assertEquals(spawn.getX() + 0.5, host.player.getX());
        // The screens stand at fixed offsets from the hall centre: 0,7,-19 for the line and
        // -12,5,-19 for the title.
        var screen = (CinemaScreenBlockEntity) host.player.level().getBlockEntity(centre.offset(0, 7, -19));
        assertEquals("The fire you left still burns behind you.", screen.getLines().get(0).getString());
        var title = (CinemaScreenBlockEntity) host.player.level().getBlockEntity(centre.offset(-12, 5, -19));
        assertEquals("FIRE TO SILENCE", title.getLines().get(0).getString());
        // The gift lands in the first inventory slot.
        assertEquals(Items.BOOK, host.player.getInventory().items.get(0).getItem());

        console(host, "epilogue leave");
        assertEquals("minecraft:overworld", host.player.level().dimension().location().toString());
        // A scheduled arrival happens on its tick, into the hall of the trail's ending.
        console(host, "epilogue scheduleArrival 3", "tick step 2");
        assertEquals("minecraft:overworld", host.player.level().dimension().location().toString());
        console(host, "tick step 1");
        // The trail is empty, so the player arrives in the hall for Ending.NONE.
        assertEquals(EpilogueHall.spawn(Ending.NONE).getX() + 0.5, host.player.getX());
        // After both arrivals the inventory holds exactly one book.
        assertEquals(1, host.player.getInventory().items.stream().filter(s -> s.is(Items.BOOK)).count());
    }

    @Test
    void endingFollowsTheTrail() {
        Host host = Host.start(false);
        WorldResearchData data = WorldResearchData.get(host.player.serverLevel());
        UUID team = ResearchTeamHelper.getTeamId(host.player);
        ResearchTreeRegistry trees = ResearchTreeRegistry.INSTANCE;
        assertTrue(data.chooseDiscipline(team, "phoenix", trees));
        // A single chosen discipline gives the all-the-way ending for it.
        assertEquals(Ending.allTheWay("phoenix"), EpilogueService.endingOf(host.player));
        data.abandon(team, trees);
        data.chooseDiscipline(team, "void", trees);
        // Leaving phoenix and then taking void gives an ending that runs from the discipline left
        // to the current one.
        assertEquals("phoenix_to_void", EpilogueService.endingOf(host.player).id());
        data.abandon(team, trees);
        data.chooseDiscipline(team, "void", trees);
        // Coming back to the discipline left counts as all the way.
        assertEquals("all_void", EpilogueService.endingOf(host.player).id());
        data.abandon(team, trees);
        // With the last path abandoned there is no ending.
        assertEquals(Ending.NONE, EpilogueService.endingOf(host.player));
    }
}
