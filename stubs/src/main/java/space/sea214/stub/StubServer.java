package space.sea214.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server, which cannot be had here. It loads each plug-in jar in plugins/,
 * runs 20 ticks a second and reads console lines: "join NAME", "eat NAME MATERIAL [LORE]", "stop",
 * or a command.
 */
public class StubServer implements Server, PluginManager {
    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, StubPlayer> players = new HashMap<>();

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    public StubServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StubServer server = new StubServer(new File("plugins"));
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StubServer.class.getClassLoader());
            server.enablePlugin(server.loadPlugin(loader));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                BukkitRunnable.tick();
                nextTick += 50;
            } else if (!server.handle(line.trim())) {
                System.exit(0);
            }
        }
    }

    // Reads plugin.yml through the loader, creates the main class and declares its commands.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, settings) -> commands.put(name, new PluginCommand((String) settings.get("usage"))));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling the plug-in", e);
            disablePlugin(plugin);
        }
    }

    // One console line; false once the server stops.
    public boolean handle(String line) {
        String[] words = line.split(" ", 4);
        try {
            switch (words[0]) {
                case "stop" -> {
                    plugins.forEach(this::disablePlugin);
                    return false;
                }
                case "join" -> callEvent(new PlayerJoinEvent(player(words[1])));
                case "eat" -> {
                    ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()));
                    if (words.length > 3) {
                        ItemMeta meta = item.getItemMeta();
                        meta.setLore(List.of(words[3]));
                        item.setItemMeta(meta);
                    }
                    callEvent(new PlayerItemConsumeEvent(player(words[1]), item));
                }
                case "" -> { }
                default -> dispatchCommand(System.out::println, line);
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
        return true;
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public StubPlayer player(String name) {
        return players.computeIfAbsent(name, StubPlayer::new);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Every public method marked @EventHandler that takes one parameter is kept in
        // registration order. The annotation's priority and ignoreCancelled are ignored, unlike
        // Bukkit, which orders handlers by EventPriority and can skip cancelled events.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    // Hands the event to each handler that takes its type, while that handler's plug-in is enabled.
    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    // An exception from a handler stops the handlers after it and reaches the
                    // caller wrapped here, unlike Bukkit, which logs it and goes on to the next
                    // handler.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    /**
     * Only the enabled flag changes. Listeners stay registered, and callEvent skips them only
     * through its isEnabled check. BukkitRunnable timers keep running, unlike Bukkit, which also
     * cancels the plug-in's tasks and unregisters its listeners.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    /** A player with an offline-style UUID from its name; what it is sent and given is printed and kept. */
    public static class StubPlayer implements Player {
        private final String name;
        public final List<String> messages = new ArrayList<>();
        public final List<String> effects = new ArrayList<>();

        StubPlayer(String name) {
            this.name = name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
            messages.add(message);
        }

        /**
         * Always returns true, since that is what List.add returns here, whereas Bukkit reports
         * whether the effect could be added.
         */
        @Override
        public boolean addPotionEffect(PotionEffect effect) {
            System.out.println("[effect on " + name + "] " + effect);
            return effects.add(effect.toString());
        }
    }
}
