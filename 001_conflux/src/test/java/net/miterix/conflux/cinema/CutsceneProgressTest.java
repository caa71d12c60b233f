/*
 * Exercises the per-player cutscene store on a bare ServerPlayer: flags and seen ids, action
 * bookkeeping (used actions, groups, fired markers, cooldowns), and conditions evaluated through
 * PlayerFacts. Each test builds its own server and player, so no state is shared between tests and
 * their order does not matter. The invariants checked are the caps of 512 entries, set semantics
 * for repeated ids, and a legacy list stored beside the progress root that is still read and
 * reset.
 */
package net.miterix.conflux.cinema;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.miterix.conflux.cinema.spec.Condition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CutsceneProgressTest {

    /**
     * Each call uses a fresh random UUID, so two players made here never share persisted data.
     */
    static ServerPlayer player(MinecraftServer server) {
        return new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "p");
    }

    static ResourceLocation rl(String s) {
        return ResourceLocation.parse(s);
    }

    @Test
    void flagsAndSeenAreCappedSets() {
        ServerPlayer p = player(new MinecraftServer());
        // Setting a flag that is already present still reports true, both below the cap and at it.
        assertTrue(CutsceneProgress.setFlag(p, "a"));
        assertTrue(CutsceneProgress.setFlag(p, "a"));
        // Flag "a" plus f1..f511 makes 512, which is the cap. A new 513th flag is refused, while
        // setting "a" again is still accepted.
        for (int i = 1; i < 512; i++) assertTrue(CutsceneProgress.setFlag(p, "f" + i));
        assertFalse(CutsceneProgress.setFlag(p, "one-too-many"));
        assertTrue(CutsceneProgress.setFlag(p, "a"));
        assertEquals(512, CutsceneProgress.flags(p).size());
        // Clearing one flag frees a slot, so the flag refused earlier now fits.
        CutsceneProgress.clearFlag(p, "a");
        assertFalse(CutsceneProgress.flag(p, "a"));
        assertTrue(CutsceneProgress.setFlag(p, "one-too-many"));

        // Seen ids form a set: marking the same id twice lists it once.
        CutsceneProgress.markSeen(p, rl("t:intro"));
        CutsceneProgress.markSeen(p, rl("t:intro"));
        assertEquals(List.of("t:intro"), CutsceneProgress.seenList(p));
        CutsceneProgress.forgetSeen(p, rl("t:intro"));
        assertFalse(CutsceneProgress.seen(p, rl("t:intro")));
    }

    @Test
    void actionBookkeepingResetsWithLegacyLists() {
        ServerPlayer p = player(new MinecraftServer());
        ResourceLocation act = rl("t:act");
        // An action with no stored cooldown reads as 0.
        assertEquals(0, CutsceneProgress.cooldownUntil(p, act));
        CutsceneProgress.markUsed(p, act);
        CutsceneProgress.markGroup(p, "g");
        CutsceneProgress.markFired(p, "login");
        CutsceneProgress.setCooldown(p, act, 900);
        CutsceneProgress.setFlag(p, "kept");
        // an older save kept used actions and groups beside the root
        CompoundTag persisted = p.getPersistentData().getCompound("PlayerPersisted");
        ListTag legacy = new ListTag();
        legacy.add(StringTag.valueOf("t:old"));
        persisted.put("phoenixconflux_cutscene_actions", legacy);
        assertTrue(CutsceneProgress.used(p, rl("t:old")));
        assertTrue(CutsceneProgress.used(p, act) && CutsceneProgress.groupUsed(p, "g") && CutsceneProgress.fired(p, "login"));
        assertEquals(900, CutsceneProgress.cooldownUntil(p, act));

        // resetActions clears used actions (the legacy list included), groups, fired markers and
        // cooldowns, and returns 2 for this state, where two used action ids exist: one current
        // and one legacy. Flags survive the reset.
        assertEquals(2, CutsceneProgress.resetActions(p));
        assertFalse(CutsceneProgress.used(p, act) || CutsceneProgress.used(p, rl("t:old")));
        assertFalse(CutsceneProgress.groupUsed(p, "g") || CutsceneProgress.fired(p, "login"));
        assertEquals(0, CutsceneProgress.cooldownUntil(p, act));
        assertTrue(CutsceneProgress.flag(p, "kept"));

        // cooldowns hold 512 actions, but a stored one still updates
        for (int i = 0; i < 512; i++) CutsceneProgress.setCooldown(p, rl("t:c" + i), i);
        CutsceneProgress.setCooldown(p, rl("t:late"), 5);
        assertEquals(0, CutsceneProgress.cooldownUntil(p, rl("t:late")));
        CutsceneProgress.setCooldown(p, rl("t:c7"), 70);
        assertEquals(70, CutsceneProgress.cooldownUntil(p, rl("t:c7")));

        // Unlike resetActions, resetAll also removes flags.
        CutsceneProgress.resetAll(p);
        assertFalse(CutsceneProgress.flag(p, "kept"));
    }

    /**
     * Parses a condition from JSON text and evaluates it against the given facts.
     */
    static boolean test(String json, PlayerFacts facts) {
        return Condition.parse(JsonParser.parseString(json)).test(facts);
    }

    @Test
    void conditionsReadTheLivePlayer() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer p = player(server);
        // The facts object is built before the player changes, and later asserts still see every
        // change, so PlayerFacts reads the player when it is tested rather than copying it up
        // front.
        PlayerFacts facts = new PlayerFacts(p);
        String all = """
                {"all":[{"tag":"hero"},{"flag":"met"},{"seen":"t:intro"},{"advancement":"t:adv"},
                 {"item":"minecraft:book"},{"dimension":"minecraft:overworld"},{"permission":2},
                 {"not":{"item":"minecraft:written_book"}}]}""";
        // The all-of list fails on a fresh player, since none of its tag, flag, seen, advancement,
        // item, dimension-independent or permission requirements hold yet.
        assertFalse(test(all, facts));

        p.getTags().add("hero");
        CutsceneProgress.setFlag(p, "met");
        CutsceneProgress.markSeen(p, rl("t:intro"));
        AdvancementHolder adv = new AdvancementHolder(rl("t:adv"));
        // The advancement is registered in the server's advancement map and then granted, which
        // satisfies the advancement check.
        server.getAdvancements().advancements.put(adv.id(), adv);
        p.getAdvancements().getOrStartProgress(adv).grantProgress("done");
        // A book in the offhand satisfies the item check, and permission level 3 satisfies a
        // requirement of 2.
        p.getInventory().offhand.set(0, new ItemStack(Items.BOOK));
        p.permissionLevel = 3;
        assertTrue(test(all, facts));
        assertEquals(3, facts.permission());

        // A written book in an armor slot makes the negated item check fail, so armor slots are
        // searched as well.
        p.getInventory().armor.set(0, new ItemStack(Items.WRITTEN_BOOK));
        assertFalse(test(all, facts));
        // An unknown advancement, an unknown item id and a dimension the player is not in all give
        // false rather than an error.
        assertFalse(test("{\"advancement\":\"t:unknown\"}", facts));
        assertFalse(test("{\"item\":\"t:no_such_item\"}", facts));
        assertFalse(test("{\"dimension\":\"minecraft:the_nether\"}", facts));
        // "any" succeeds when one part holds, and "always" accepts an object as its value. An
        // empty any is false and an empty all is true.
        assertTrue(test("{\"any\":[{\"tag\":\"nobody\"},{\"always\":{\"x\":1}}]}", facts));
        assertFalse(test("{\"any\":[]}", facts));
        assertTrue(test("{\"all\":[]}", facts));
    }
}
