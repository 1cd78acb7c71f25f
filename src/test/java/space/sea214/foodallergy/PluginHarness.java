/*
 * Gives each test a fresh plug-in folder and helpers around StubServer. Settings are written into
 * config.yml before a start, and lists are put into or read from the plug-in's map and
 * allergies.yml as FOOD:level strings. Scheduled tasks advance only when ticks is called. Each
 * test writes a bStats config first and stops the server last.
 */
package space.sea214.foodallergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import space.sea214.foodallergy.model.Allergy;
import space.sea214.stub.StubServer;

/** Starts the plug-in as the stand-in server loads and enables it, in a folder of its own. */
abstract class PluginHarness {
    @TempDir
    File plugins;
    StubServer server;
    FoodAllergy plugin;
    StubServer.StubPlayer alice;

    @BeforeEach
    void turnOffBStats() throws Exception {
        Files.createDirectories(plugins.toPath().resolve("bStats"));
        Files.writeString(plugins.toPath().resolve("bStats/config.yml"), "enabled: false\n");
    }

    @AfterEach
    void stop() {
        server.handle("stop");
    }

    // Writes the given settings over config.yml (the jar's defaults when there is none), then starts.
    void start(Object... settings) throws Exception {
        // With no settings nothing is written, so a restart keeps the current file and a first
        // start leaves the copy to the plug-in.
        if (settings.length > 0) {
            configure(settings);
        }
        server = new StubServer(plugins);
        plugin = (FoodAllergy) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugin(plugin);
        alice = server.player("Alice");
    }

    void configure(Object... settings) throws Exception {
        File file = new File(plugins, "FoodAllergy/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file.exists() ? file : new File("src/main/resources/config.yml"));
        // Settings come in path, value pairs, and an odd count throws on the last path. A path
        // such as mysql.port sets a nested key.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file);
    }

    void restart(Object... settings) throws Exception {
        server.handle("stop");
        start(settings);
    }

    File allergiesFile() {
        return new File(plugins, "FoodAllergy/allergies.yml");
    }

    // Gives a player a list such as "APPLE:1", held and saved as the plug-in does.
    void give(String name, String... entries) {
        List<Allergy> list = new ArrayList<>();
        for (String entry : entries) {
            // "APPLE:1" gives APPLE at level 1, while a name that Material does not define throws.
            list.add(new Allergy(Material.valueOf(entry.split(":")[0]), Integer.parseInt(entry.split(":")[1])));
        }
        plugin.allergyListMap.put(server.player(name).getUniqueId(), list);
        plugin.allergyList.saveAllergyData(server.player(name).getUniqueId(), list);
    }

    List<String> held(String name) {
        List<Allergy> list = plugin.allergyListMap.get(server.player(name).getUniqueId());
        // Returns null when the player has no list yet, as for Bob before he joins.
        return list == null ? null : list.stream().map(a -> a.getFood() + ":" + a.getLevel()).collect(Collectors.toList());
    }

    List<String> saved(String name) {
        // The file is keyed by UUID text, and a player with no key gives an empty list.
        return YamlConfiguration.loadConfiguration(allergiesFile()).getStringList(server.player(name).getUniqueId().toString());
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            BukkitRunnable.tick();
        }
    }

    // A list as the generator gives it: amount distinct edible foods, each at level 1 to 3.
    static void assertNewRandomList(List<String> list, int amount) {
        assertEquals(amount, list.size(), list.toString());
        assertEquals(amount, list.stream().map(e -> e.split(":")[0]).distinct().count());
        assertTrue(list.stream().allMatch(e -> e.matches("[A-Z_]+:[123]") && Material.valueOf(e.split(":")[0]).isEdible()), list.toString());
    }
}
