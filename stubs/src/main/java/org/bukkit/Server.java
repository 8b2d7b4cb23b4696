// Stand-in for a Bukkit server: hosts the plug-in, its world, players, boss bars and tasks, and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {

    final Map<String, World> worlds = new HashMap<>();
    final List<Player> players = new ArrayList<>();
    public final List<BossBar> bossBars = new ArrayList<>();
    // Each task's next tick and period.
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private long currentTick;
    public final JavaPlugin plugin;
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    // Loads the plug-in that plugin.yml names, from a jar in plugins/ or else from the class
    // path, and enables it. Its data folder is plugins/<name>/.
    public Server(File folder) throws Exception {
        Bukkit.server = this;
        worlds.put("world", new World());
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        List<URL> jars = new ArrayList<>();
        for (File file : plugins.listFiles()) {
            if (file.getName().endsWith(".jar")) {
                jars.add(file.toURI().toURL());
            }
        }
        // Only the single plug-in whose plugin.yml this loader returns is loaded and enabled,
        // whereas Bukkit loads every plug-in jar in plugins/.
        ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), Server.class.getClassLoader());
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        plugin = (JavaPlugin) loader.loadClass(description.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(plugins, description.getString("name", null)), description);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, op, new Location(worlds.get("world"), 0, 64, 0));
        players.add(player);
        return player;
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + Math.max(1, delay), period});
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                long[] timing = task.getValue();
                if (task.getKey().isCancelled()) {
                    tasks.remove(task.getKey());
                } else if (timing[0] <= currentTick) {
                    timing[0] += timing[1];
                    // A RuntimeException from a task leaves tick here and skips the tasks still
                    // due that tick, whereas Bukkit's scheduler logs a task's exception and goes
                    // on.
                    task.getKey().run();
                }
            }
        }
    }

    public void stop() {
        plugin.onDisable();
        tasks.clear();
    }

    // Starts the server on the folder given, ticking 20 times a second. A console line is
    // "stop", "NAME: TEXT" typed by player NAME (an op, who joins on first use), or a command.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File(args[0]));
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    try {
                        server.tick(1);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        System.out.println("Server started on " + args[0] + "; type stop to stop it");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        Pattern playerLine = Pattern.compile("(\\w+): (.*)");
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            Matcher matcher = playerLine.matcher(line);
            synchronized (server) {
                try {
                    if (matcher.matches()) {
                        String name = matcher.group(1);
                        server.players.stream().filter(p -> p.getName().equals(name)).findFirst()
                                .orElseGet(() -> server.addPlayer(name, true)).chat(matcher.group(2));
                    } else if (!line.isBlank()) {
                        Bukkit.dispatchCommand(server.console, line);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (server) {
            server.stop();
        }
    }
}
