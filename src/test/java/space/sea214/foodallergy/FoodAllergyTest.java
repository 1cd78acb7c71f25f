/*
 * Drives the plug-in through the harness's server with text lines such as "join Alice" or "eat
 * Alice BREAD antihistamine". It then checks the player's list in the plug-in's map (held) and in
 * allergies.yml (saved), along with the effects and messages the player got. Lists are compared as
 * FOOD:level strings, and generated ones are checked only for their shape, because their foods
 * vary from run to run.
 */
package space.sea214.foodallergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import space.sea214.foodallergy.model.Allergy;

/** The plug-in with allergies.yml for storage. */
class FoodAllergyTest extends PluginHarness {
    @Test
    void startWritesTheDefaultConfigAndRegistersListenersCommandAndMetrics() throws Exception {
        start();
        // With no settings given, the plug-in's copy of the jar's config.yml supplies these
        // values: 5 allergies per player and MySQL port 3306.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugins, "FoodAllergy/config.yml"));
        assertEquals(5, config.getInt("allergicAmount"));
        assertEquals(3306, config.getInt("mysql.port"));
        assertTrue(allergiesFile().isFile());
        // The harness wrote only enabled: false to this file, so a serverUuid key shows that the
        // plug-in's start-up added to it.
        assertTrue(YamlConfiguration.loadConfiguration(new File(plugins, "bStats/config.yml")).isSet("serverUuid"));
        // With no arguments the executor returns false, so the usage is Alice's only message.
        server.dispatchCommand(alice, "foodallergy");
        assertEquals(List.of("/foodallergy reload"), alice.messages);
    }

    @Test
    void joinGivesANewPlayerASavedListAndKeepsAnExistingOne() throws Exception {
        start();
        server.handle("join Alice");
        List<Allergy> list = plugin.allergyListMap.get(alice.getUniqueId());
        assertNewRandomList(held("Alice"), 5);
        assertEquals(held("Alice"), saved("Alice"));
        server.handle("join Alice");
        assertSame(list, plugin.allergyListMap.get(alice.getUniqueId()));
    }

    @Test
    void eatingAFoodOnTheListReactsByItsLevelAndNothingElseDoes() throws Exception {
        start();
        give("Alice", "APPLE:1", "BREAD:2", "CARROT:3", "COOKIE:0", "STONE:3");
        server.handle("eat Alice APPLE");
        server.handle("eat Alice BREAD");
        server.handle("eat Alice CARROT");
        // Level 1 gives both CONFUSION and BLINDNESS, level 2 gives POISON and level 3 gives
        // WITHER, as the single-food checks in other tests show. So the three foods give four
        // effects, each lasting 200 ticks at amplifier 1.
        assertEquals(List.of("CONFUSION for 200 ticks at amplifier 1", "BLINDNESS for 200 ticks at amplifier 1",
                "POISON for 200 ticks at amplifier 1", "WITHER for 200 ticks at amplifier 1"), alice.effects);
        assertEquals(List.of("§c你感到一些不适", "§c你的肠胃似乎不太接受这个", "§c你感到浑身难受"), alice.messages);
        // Level 0, a food off the list and an item that cannot be eaten give nothing.
        server.handle("eat Alice COOKIE");
        server.handle("eat Alice POTATO");
        server.handle("eat Alice STONE");
        assertEquals(4, alice.effects.size());
        assertEquals(3, alice.messages.size());
    }

    @Test
    void perfectAntihistamineClearsEveryLevel() throws Exception {
        start("antihistamine", true);
        give("Alice", "APPLE:3", "BREAD:2");
        // BREAD is itself on the list at level 2, yet the perfect lore clears every food and skips
        // the reaction, so no effect is added.
        server.handle("eat Alice BREAD antihistamine");
        assertEquals(List.of("APPLE:0", "BREAD:0"), held("Alice"));
        assertEquals(held("Alice"), saved("Alice"));
        assertEquals(List.of("§eAll your allergies have been cleared."), alice.messages);
        assertTrue(alice.effects.isEmpty());
        // Bob never joined and was never given a list, so he gets a red refusal instead.
        server.handle("eat Bob BREAD antihistamine");
        assertEquals(List.of("§cYou have no allergies to clear."), server.player("Bob").messages);
    }

    @Test
    void antihistamineLoreRules() throws Exception {
        start("antihistamine", true);
        give("Alice", "APPLE:3");
        // The perfect lore is checked before the imperfect one.
        server.handle("eat Alice BREAD imperfectAntihistamine, antihistamine");
        assertEquals(List.of("APPLE:0"), held("Alice"));
        // Lore on an item that cannot be eaten does nothing.
        give("Alice", "APPLE:3");
        server.handle("eat Alice STONE antihistamine");
        assertEquals(List.of("APPLE:3"), held("Alice"));
        // With antihistamine off the lore does nothing and the food reacts as usual.
        restart("antihistamine", false);
        server.handle("eat Alice APPLE antihistamine");
        assertEquals(List.of("APPLE:3"), held("Alice"));
        assertEquals(List.of("WITHER for 200 ticks at amplifier 1"), alice.effects);
    }

    @Test
    void imperfectAntihistamineRegeneratesTheList() throws Exception {
        start("antihistamine", true);
        // Even a list with every level at 0 is replaced: the imperfect lore draws a new list of
        // allergicAmount entries, which is 5 by default.
        give("Alice", "APPLE:0");
        server.handle("eat Alice APPLE imperfectAntihistamine");
        assertNewRandomList(held("Alice"), 5);
        assertEquals(held("Alice"), saved("Alice"));
        assertEquals(List.of("§eYour allergies have been regenerated!"), alice.messages);
    }

    @Test
    void fileStorageKeepsListsOverARestartAndOtherPlayersOnASave() throws Exception {
        start("antihistamine", true);
        server.handle("join Alice");
        server.handle("join Bob");
        List<String> aliceList = held("Alice");
        List<String> bobList = held("Bob");
        restart();
        assertEquals(aliceList, held("Alice"));
        assertEquals(bobList, held("Bob"));
        // Alice's list is random, so APPLE may not be on it; the perfect lore clears every level
        // whatever food carries it.
        server.handle("eat Alice APPLE antihistamine");
        assertTrue(saved("Alice").stream().allMatch(entry -> entry.endsWith(":0")));
        assertEquals(bobList, saved("Bob"));
    }

    @Test
    void autoRefreshGivesEveryStoredPlayerANewListEachInterval() throws Exception {
        // Here refresh-interval 1 is 1200 ticks: after 1199 ticks nothing has changed, and the
        // 1200th tick regenerates the lists.
        start("auto-refresh", true, "refresh-interval", 1);
        give("Alice", "APPLE:0");
        give("Bob", "BREAD:0");
        ticks(1199);
        assertEquals(List.of("APPLE:0"), held("Alice"));
        ticks(1);
        // Bob was only given a list and never joined, yet he is refreshed too, so the task covers
        // every stored player.
        for (String name : List.of("Alice", "Bob")) {
            assertNewRandomList(held(name), 5);
            assertEquals(held(name), saved(name));
        }
    }

    @Test
    void reloadAppliesTheNewConfigAndOtherArgumentsShowTheUsage() throws Exception {
        start();
        give("Alice", "APPLE:1");
        // These settings reach the running plug-in only through the reload command, not when the
        // file is written.
        configure("allergicAmount", 2, "Message.lowAllergic", "itchy", "antihistamine", true);
        server.dispatchCommand(alice, "foodallergy reload");
        // APPLE is level 1, so its message is now the configured Message.lowAllergic text "itchy".
        server.handle("eat Alice APPLE");
        server.handle("eat Alice BREAD antihistamine");
        server.handle("join Bob");
        assertNewRandomList(held("Bob"), 2);
        server.dispatchCommand(alice, "foodallergy help");
        assertEquals(List.of("§eFoodAllergy config reloaded.", "itchy", "§eAll your allergies have been cleared.",
                "/foodallergy reload"), alice.messages);
    }

    @Test
    void reloadRestartsTheRefreshTaskByTheNewSettingsAndStopsItWhenTurnedOff() throws Exception {
        start("auto-refresh", true, "refresh-interval", 1);
        give("Alice", "APPLE:0");
        // Interval 2 means 2400 ticks, counted from the reload: there is no change at 1200 and a
        // new list at 2400.
        configure("refresh-interval", 2);
        server.dispatchCommand(alice, "foodallergy reload");
        ticks(1200);
        assertEquals(List.of("APPLE:0"), held("Alice"));
        ticks(1200);
        assertNewRandomList(held("Alice"), 5);
        give("Alice", "APPLE:0");
        // Turning auto-refresh off and reloading stops the task, so 2400 ticks later the list is
        // unchanged.
        configure("auto-refresh", false);
        server.dispatchCommand(alice, "foodallergy reload");
        ticks(2400);
        assertEquals(List.of("APPLE:0"), held("Alice"));
    }

    @Test
    void stopCancelsTheRefreshTask() throws Exception {
        start("auto-refresh", true, "refresh-interval", 1);
        give("Alice", "APPLE:0");
        server.handle("stop");
        ticks(1200);
        assertEquals(List.of("APPLE:0"), held("Alice"));
        assertEquals(List.of("APPLE:0"), saved("Alice"));
    }
}
