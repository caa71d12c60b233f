package net.miterix.conflux.cinema;

import com.google.gson.JsonParser;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.miterix.conflux.cinema.spec.Condition;

import org.junit.jupiter.api.Test;

import static net.miterix.conflux.cinema.CutsceneProgressTest.rl;
import static org.junit.jupiter.api.Assertions.*;

class PlayerFactsTest {

    static boolean test(String json, PlayerFacts facts) {
        return Condition.parse(JsonParser.parseString(json)).test(facts);
    }

    @Test
    void conditionsReadTheLivePlayer() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer p = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "p");
        PlayerFacts facts = new PlayerFacts(p);
        String all = """
                {"all":[{"tag":"hero"},{"flag":"met"},{"seen":"t:intro"},{"advancement":"t:adv"},
                 {"item":"minecraft:book"},{"dimension":"minecraft:overworld"},{"permission":2},
                 {"not":{"item":"minecraft:written_book"}}]}""";
        assertFalse(test(all, facts));

        p.getTags().add("hero");
        CutsceneProgress.setFlag(p, "met");
        CutsceneProgress.markSeen(p, rl("t:intro"));
        AdvancementHolder adv = new AdvancementHolder(rl("t:adv"));
        server.getAdvancements().advancements.put(adv.id(), adv);
        p.getAdvancements().getOrStartProgress(adv).grantProgress("done");
        p.getInventory().offhand.set(0, new ItemStack(Items.BOOK));
        p.permissionLevel = 3;
        assertTrue(test(all, facts));
        assertEquals(3, facts.permission());

        p.getInventory().armor.set(0, new ItemStack(Items.WRITTEN_BOOK));
        assertFalse(test(all, facts));
        assertFalse(test("{\"advancement\":\"t:unknown\"}", facts));
        assertFalse(test("{\"item\":\"t:no_such_item\"}", facts));
        assertFalse(test("{\"dimension\":\"minecraft:the_nether\"}", facts));
        assertTrue(test("{\"any\":[{\"tag\":\"nobody\"},{\"always\":{\"x\":1}}]}", facts));
        assertFalse(test("{\"any\":[]}", facts));
        assertTrue(test("{\"all\":[]}", facts));
    }
}
