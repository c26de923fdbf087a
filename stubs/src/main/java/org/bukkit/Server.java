// Stand-in for a Minecraft server, not a real one: it loads plug-in jars from plugins/, runs 20 ticks a second
// and takes players' actions and commands from its console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    public final File folder;
    public final PrintStream out;
    public final Map<String, Player> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Runnable> tasks = new ArrayList<>(); // each runs its plug-in task when that is due
    private final CommandSender console;
    private long tick;
    private boolean running = true;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = out::println;
        // Each new Server replaces the static one that Bukkit.getPlayerExact reads. Bukkit's own
        // setServer refuses a second server.
        Bukkit.server = this;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        ConfigurationSection description = YamlConfiguration.load(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String command : declared.getKeys(false)) {
            commands.put(command, new Command(command, declared.getString(command + ".usage"), plugin));
        }
        plugin.init(this, name);
        plugins.add(plugin);
        plugin.onEnable();
        out.println("Enabled " + name);
    }

    /** The server is its own plug-in manager and scheduler. */
    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    /**
     * The plug-in argument is ignored, and all listeners share one list. Bukkit records the owning
     * plug-in of each registered listener.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        long first = tick + delay;
        tasks.add(() -> {
            if (tick >= first && (tick - first) % period == 0) task.run();
        });
    }

    /** Calls each @EventHandler method whose parameter takes the event. */
    public void fire(Object event) {
        for (Listener listener : listeners) {
            // Only public methods are found here. Bukkit also registers non-public handler methods
            // declared on the listener's class.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // A handler's exception stops the event and reaches the caller. Bukkit
                        // logs it and goes on to the other handlers.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /** Runs the tasks that are due at this tick. */
    public void tick() {
        new ArrayList<>(tasks).forEach(Runnable::run);
        tick++;
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(this, words[1]);
                players.put(words[1], player);
                fire(new PlayerJoinEvent(player));
            }
            case "move" -> {
                Location to = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                fire(new PlayerMoveEvent(player, player.location, to));
                // The new location is kept whatever the handlers did, because this stub's move
                // event cannot be cancelled.
                player.location = to;
            }
            case "chat" -> command(player, words[2].substring(1), Arrays.copyOfRange(words, 3, words.length));
            case "click" -> {
                InventoryClickEvent event = new InventoryClickEvent(player.openInventory);
                fire(event);
                player.sendMessage("click on slot " + words[2] + (event.isCancelled() ? " cancelled" : " allowed"));
            }
            case "quit" -> player.quit();
            case "stop" -> {
                plugins.forEach(JavaPlugin::onDisable);
                running = false;
            }
            default -> command(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void command(CommandSender sender, String label, String[] args) {
        Command command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!command.owner.onCommand(sender, command, label, args)) {
            sender.sendMessage(command.usage.replace("<command>", label));
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            in.lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            server.tick();
            for (String line; server.running && (line = lines.poll()) != null; ) {
                try {
                    if (!line.isBlank()) server.run(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            Thread.sleep(50);
        }
        System.exit(0);
    }
}
