/*
 * Runs a boss fight event on a Bukkit server, started from a weekly schedule in config or by
 * command. The event goes through a gathering phase, where players join with /boss join, then a
 * fight against a spawned, configured mob with timed special attacks, then an ended phase. The
 * fields eventRunning and gatheringPlayers mark the phase, and participants and currentPlayers
 * track who joined. One boss bar carries the gathering, fighting and ended titles in turn. Boss
 * drops are edited in a 54-slot inventory saved to drops.yml, and boss gear comes from config
 * under boss.equipment.
 */
package com.LorneDor.RabbitBosses;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The plugin registers itself in onEnable as the executor and tab completer of both commands and
 * as the listener for every event handler below.
 */
public class RabbitBosses extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Cached from getConfig(); the reload command assigns it again, because the old object keeps
     * the old values.
     */
    private FileConfiguration config;
    private BossBar bossBar;
    /**
     * Set in startEvent and cleared by endEvent, stop or reload. Running with gathering set is the
     * join phase; running without gathering is the fight.
     */
    private boolean eventRunning = false;
    private boolean gatheringPlayers = false;
    /**
     * Raised on join and lowered on leave or when a participant dies, so it moves in step with the
     * size of participants.
     */
    private int currentPlayers = 0;
    private int maxPlayers;
    private LivingEntity boss;
    private List<Player> participants = new ArrayList<>();
    /**
     * Keyed by drop-editor slot index; the same numbers are the keys under "drops" in drops.yml.
     */
    private Map<Integer, ItemStack> bossDrops = new HashMap<>();
    /**
     * Keyed by the uppercase slot names HEAD, BODY, LEGS and FOOTS, the names spawnBoss looks up.
     */
    private Map<String, ItemStack> bossEquipment = new HashMap<>();
    private Inventory dropInventory;
    private File dropFile;
    private FileConfiguration dropConfig;
    private final Random random = new Random();
    /**
     * The fight's per-tick timer, cancelled before a new one starts and on stop, reload, end or
     * disable.
     */
    private BukkitRunnable superAttacksTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = getConfig();
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("bosses").setExecutor(this);
        getCommand("boss").setExecutor(this);
        getCommand("bosses").setTabCompleter(this);
        getCommand("boss").setTabCompleter(this);
        // Drops and equipment are loaded before the scheduler starts, so an event that fires on
        // the very first check already has them.
        loadDrops();
        loadEquipment();
        scheduleEvents();
    }

    @Override
    public void onDisable() {
        // The boss entity is removed and the bar is hidden from every player, so neither outlives
        // the plugin.
        if (boss != null) {
            boss.remove();
        }
        if (bossBar != null) {
            bossBar.removeAll();
        }
        if (superAttacksTask != null) {
            superAttacksTask.cancel();
        }
        // Writes the in-memory drop map, including editor changes not yet saved by closing the
        // inventory.
        saveDrops();
    }

    /**
     * Copies the bundled drops.yml when none exists, then reads the "drops" section. Its keys must
     * parse as integers, because Integer.parseInt throws NumberFormatException on any other key.
     * The editor inventory is rebuilt from the resulting map.
     */
    private void loadDrops() {
        dropFile = new File(getDataFolder(), "drops.yml");
        if (!dropFile.exists()) {
            saveResource("drops.yml", false);
        }
        dropConfig = YamlConfiguration.loadConfiguration(dropFile);
        bossDrops.clear();
        ConfigurationSection drops = dropConfig.getConfigurationSection("drops");
        if (drops != null) {
            for (String slot : drops.getKeys(false)) {
                ItemStack item = drops.getItemStack(slot);
                if (item != null) {
                    bossDrops.put(Integer.parseInt(slot), item);
                }
            }
        }
        // 54 slots is six rows. A new inventory object is made on every load, and the click and
        // close handlers compare against this field.
        dropInventory = Bukkit.createInventory(null, 54, "Boss Drops");
        for (Map.Entry<Integer, ItemStack> entry : bossDrops.entrySet()) {
            // Entries with a slot of 54 or more stay in bossDrops, and so in drops.yml, but are
            // not shown in the editor.
            if (entry.getKey() < 54) {
                dropInventory.setItem(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Config keys are uppercased, so "head" in the file matches the "HEAD" lookup in spawnBoss.
     * The equip command writes lowercase keys, and they map back the same way.
     */
    private void loadEquipment() {
        bossEquipment.clear();
        ConfigurationSection equip = config.getConfigurationSection("boss.equipment");
        if (equip != null) {
            for (String slot : equip.getKeys(false)) {
                ItemStack item = equip.getItemStack(slot);
                if (item != null) {
                    bossEquipment.put(slot.toUpperCase(), item);
                }
            }
        }
    }

    private void saveDrops() {
        // The whole section is cleared first, so a slot removed in the editor leaves no stale
        // drops.N entry behind.
        dropConfig.set("drops", null);
        for (Map.Entry<Integer, ItemStack> entry : bossDrops.entrySet()) {
            dropConfig.set("drops." + entry.getKey(), entry.getValue());
        }
        try {
            dropConfig.save(dropFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save drops.yml: " + e.getMessage());
        }
    }

    /**
     * Starts a repeating check that runs for the plugin's lifetime; it starts an event whenever a
     * schedule entry matches the current day and minute.
     */
    private void scheduleEvents() {
        new BukkitRunnable() {
            // The minute of the last scheduled start, so that one minute starts one event.
            String lastStart = "";

            @Override
            public void run() {
                LocalDateTime now = LocalDateTime.now();
                // DayOfWeek names are uppercase English, such as FRIDAY, so day becomes "friday".
                String day = now.getDayOfWeek().toString().toLowerCase();
                String time = now.format(DateTimeFormatter.ofPattern("HH:mm"));
                // The list is read again on every check, so edits loaded by reload apply without a
                // restart.
                List<String> schedules = config.getStringList("schedule");
                for (String schedule : schedules) {
                    String[] parts = schedule.split(";");
                    // An entry reads "<day>;<HH:mm>", where day is "daily" or an English weekday
                    // name in any case, for example "friday;20:00". A matching entry fires on the
                    // first check that falls inside that minute.
                    if (parts.length == 2 && (parts[0].equalsIgnoreCase("daily") || parts[0].equalsIgnoreCase(day)) && parts[1].equals(time) && !time.equals(lastStart)) {
                        // With both "daily;20:00" and "friday;20:00" listed, the first match on a
                        // Friday at 20:00 sets lastStart to "20:00". The second entry is then
                        // skipped by the condition, and so are the remaining checks in that
                        // minute.
                        lastStart = time;
                        startEvent();
                    }
                }
            }
        }.runTaskTimer(this, 0, 20); // Check every second, so server lag cannot skip a minute
    }

    /**
     * Does nothing while an event runs. Otherwise it resets the counters, shows a gathering bar to
     * the players online now and starts a countdown that runs once a second.
     */
    private void startEvent() {
        if (eventRunning) {
            getLogger().info("Event already running, cannot start new event");
            return;
        }
        eventRunning = true;
        gatheringPlayers = true;
        currentPlayers = 0;
        participants.clear();
        // Read once per event, so changing it mid-gathering does not alter the current limit.
        maxPlayers = config.getInt("event.max-players", 10);
        String gatheringTitle = colorize(config.getString("bossbar.gathering", "Битва с боссом | Набор игроков: %players%/%max_players%")
                .replace("%players%", String.valueOf(currentPlayers))
                .replace("%max_players%", String.valueOf(maxPlayers)));
        getLogger().info("Starting event with gathering title: " + gatheringTitle);
        // The colour and style strings must be exact enum constant names such as BLUE or SOLID,
        // because valueOf matches case-sensitively.
        bossBar = Bukkit.createBossBar(
                gatheringTitle,
                BarColor.valueOf(config.getString("bossbar.gathering-color", "BLUE")),
                BarStyle.valueOf(config.getString("bossbar.gathering-style", "SOLID"))
        );
        bossBar.setProgress(1.0);
        // Players who log in after this point are not added to the bar.
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }

        new BukkitRunnable() {
            // Counted in seconds, because the timer runs every 20 ticks.
            int timeLeft = config.getInt("event.gather-time", 300);

            @Override
            public void run() {
                // Stop and reload clear gatheringPlayers, so this countdown ends without spawning
                // a boss.
                if (!gatheringPlayers) {
                    getLogger().info("Gathering stopped, proceeding to spawn boss");
                    cancel();
                    return;
                }
                // The value drops before the test, and the first run is at delay 0. With
                // gather-time 300, timeLeft reaches 0 on the 300th run, about 299 seconds after
                // the start.
                timeLeft--;
                // A full roster spawns the boss on the next run, without waiting for the timer.
                if (timeLeft <= 0 || currentPlayers >= maxPlayers) {
                    gatheringPlayers = false;
                    getLogger().info("Gathering phase ended, calling spawnBoss with " + currentPlayers + " players");
                    spawnBoss();
                    cancel();
                } else {
                    // The placeholders are filled each second; with 3 joined and a maximum of 10,
                    // "%players%/%max_players%" reads "3/10".
                    String updatedTitle = colorize(config.getString("bossbar.gathering", "Битва с боссом | Набор игроков: %players%/%max_players%")
                            .replace("%players%", String.valueOf(currentPlayers))
                            .replace("%max_players%", String.valueOf(maxPlayers)));
                    bossBar.setTitle(updatedTitle);
                    getLogger().info("Updated gathering title: " + updatedTitle);
                }
            }
        }.runTaskTimer(this, 0, 20);
    }

    /**
     * Spawns the configured mob at the configured point, applies its name, health and gear,
     * switches the bar to fighting and starts the special attacks. A missing world, an unknown
     * type or a non-living type ends the event through endEvent.
     */
    private void spawnBoss() {
        getLogger().info("Entering spawnBoss method");
        // Ensure bossBar is active and players are associated
        if (bossBar == null) {
            getLogger().warning("BossBar is null at start of spawnBoss, attempting to recreate");
            String fightingTitle = colorize(config.getString("bossbar.fighting", "Битва с боссом | Одолейте босса"));
            bossBar = Bukkit.createBossBar(
                    fightingTitle,
                    BarColor.valueOf(config.getString("bossbar.fighting-color", "RED")),
                    BarStyle.valueOf(config.getString("bossbar.fighting-style", "SOLID"))
            );
            bossBar.setProgress(1.0);
            for (Player player : Bukkit.getOnlinePlayers()) {
                bossBar.addPlayer(player);
            }
        }
        World world = Bukkit.getWorld(config.getString("boss.spawn.world", "world"));
        if (world == null) {
            getLogger().severe("Мир '" + config.getString("boss.spawn.world", "world") + "' не найден!");
            endEvent();
            return;
        }
        double x = config.getDouble("boss.spawn.x", 0);
        double y = config.getDouble("boss.spawn.y", 64);
        double z = config.getDouble("boss.spawn.z", 0);
        Location spawnLoc = new Location(world, x, y, z);
        EntityType type;
        try {
            // The name must match an EntityType constant exactly, for example ZOMBIE; anything
            // else throws and is handled just below.
            type = EntityType.valueOf(config.getString("boss.type", "ZOMBIE"));
            getLogger().info("Boss type set to: " + type);
        } catch (IllegalArgumentException e) {
            getLogger().severe("Неверный тип моба: " + config.getString("boss.type", "ZOMBIE"));
            endEvent();
            return;
        }
        try {
            // A type that spawns a non-living entity fails this cast, and the ClassCastException
            // handler at the end of this method ends the event.
            boss = (LivingEntity) world.spawnEntity(spawnLoc, type);
            boss.setCustomName(colorize(config.getString("boss.name", "&cBoss")));
            boss.setCustomNameVisible(true);
            // Max health is set first, because Bukkit's setHealth throws IllegalArgumentException
            // for a value above the current maximum, for example 300 on a mob whose max is 20.
            boss.setMaxHealth(config.getDouble("boss.health", 100.0));
            boss.setHealth(config.getDouble("boss.health", 100.0));
            // Apply equipment
            if (boss.getEquipment() != null) {
                if (bossEquipment.containsKey("HEAD")) {
                    boss.getEquipment().setHelmet(bossEquipment.get("HEAD"));
                }
                if (bossEquipment.containsKey("BODY")) {
                    boss.getEquipment().setChestplate(bossEquipment.get("BODY"));
                }
                if (bossEquipment.containsKey("LEGS")) {
                    boss.getEquipment().setLeggings(bossEquipment.get("LEGS"));
                }
                if (bossEquipment.containsKey("FOOTS")) {
                    boss.getEquipment().setBoots(bossEquipment.get("FOOTS"));
                }
            }
            // Update boss bar
            String fightingTitle = colorize(config.getString("bossbar.fighting", "Битва с боссом | Одолейте босса"));
            getLogger().info("Attempting to set fighting title: " + fightingTitle);
            // The existing bar already holds the players added when gathering began, so only its
            // look is changed.
            if (bossBar != null) {
                bossBar.setTitle(fightingTitle);
                bossBar.setColor(BarColor.valueOf(config.getString("bossbar.fighting-color", "RED")));
                bossBar.setStyle(BarStyle.valueOf(config.getString("bossbar.fighting-style", "SOLID")));
                bossBar.setProgress(1.0);
                getLogger().info("Fighting title set successfully");
            } else {
                getLogger().severe("BossBar is null when setting fighting title, recreating");
                bossBar = Bukkit.createBossBar(
                        fightingTitle,
                        BarColor.valueOf(config.getString("bossbar.fighting-color", "RED")),
                        BarStyle.valueOf(config.getString("bossbar.fighting-style", "SOLID"))
                );
                bossBar.setProgress(1.0);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    bossBar.addPlayer(player);
                }
            }
            // Start super attacks
            startSuperAttacks();
        } catch (ClassCastException e) {
            getLogger().severe("Тип моба " + type + " не является живой сущностью! Error: " + e.getMessage());
            endEvent();
        }
    }

    /**
     * Runs every tick and counts runs in ticks. Each attack fires when ticks is a multiple of its
     * period and its config flag is true (the default). At tick 1200, lightning (600) and
     * blindness (1200) fire together; at tick 2400, heal fires as well.
     */
    private void startSuperAttacks() {
        if (superAttacksTask != null) {
            superAttacksTask.cancel();
        }
        superAttacksTask = new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // The task ends itself once the event ends, a new gathering begins, or the boss is
                // gone or dead.
                if (!eventRunning || gatheringPlayers || boss == null || boss.isDead()) {
                    cancel();
                    return;
                }
                // Counting starts at 1, so nothing fires on the first run. At 20 ticks a second,
                // lightning comes every 30 s, zombies every 50 s, blindness every 60 s and healing
                // every 120 s.
                ticks++;
                // Summon baby zombies every 1000 ticks
                if (config.getBoolean("boss.super-attacks.summon-zombies.enabled", true) && ticks % 1000 == 0) {
                    for (int i = 0; i < 10; i++) {
                        // Generate random offset within a 3-block radius
                        double angle = random.nextDouble() * 2 * Math.PI;
                        double radius = random.nextDouble() * 3.0;
                        double offsetX = Math.cos(angle) * radius;
                        double offsetZ = Math.sin(angle) * radius;
                        Location spawnLoc = boss.getLocation().clone().add(offsetX, 0, offsetZ);
                        Zombie babyZombie = (Zombie) boss.getWorld().spawnEntity(spawnLoc, EntityType.ZOMBIE);
                        babyZombie.setBaby();
                        babyZombie.setCustomName(colorize("&cМалыш Босса"));
                        babyZombie.setCustomNameVisible(true);
                    }
                    getLogger().info("Boss summoned 10 baby zombies");
                }
                // Lightning attack every 600 ticks
                if (config.getBoolean("boss.super-attacks.lightning.enabled", true) && ticks % 600 == 0) {
                    // Only participants within 15 blocks of the boss are struck; players who did
                    // not join are not targeted.
                    for (Player player : participants) {
                        if (player.getLocation().distance(boss.getLocation()) <= 15) {
                            boss.getWorld().strikeLightning(player.getLocation());
                        }
                    }
                    getLogger().info("Boss used lightning attack");
                }
                // Blindness attack every 1200 ticks
                if (config.getBoolean("boss.super-attacks.blindness.enabled", true) && ticks % 1200 == 0) {
                    for (Player player : participants) {
                        if (player.getLocation().distance(boss.getLocation()) <= 15) {
                            // 200 ticks is 10 seconds, and amplifier 0 is level I.
                            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0));
                        }
                    }
                    getLogger().info("Boss used blindness attack");
                }
                // Heal 10% every 2400 ticks
                if (config.getBoolean("boss.super-attacks.heal.enabled", true) && ticks % 2400 == 0) {
                    // With max 200 and health 150, the boss goes to 170; at 195 it would reach
                    // 215, which is capped to 200.
                    double maxHealth = boss.getMaxHealth();
                    double newHealth = boss.getHealth() + (maxHealth * 0.1);
                    if (newHealth > maxHealth) {
                        newHealth = maxHealth;
                    }
                    boss.setHealth(newHealth);
                    getLogger().info("Boss healed for 10% HP");
                }
            }
        };
        superAttacksTask.runTaskTimer(this, 0, 1);
    }

    /**
     * Clears both phase flags so the join, leave and command-block checks see no live fight, stops
     * the attack timer, and turns the bar into the ended bar. The boss entity itself is not
     * touched here.
     */
    private void endEvent() {
        eventRunning = false;
        gatheringPlayers = false;
        if (superAttacksTask != null) {
            superAttacksTask.cancel();
            superAttacksTask = null;
        }
        if (bossBar != null) {
            String endedTitle = colorize(config.getString("bossbar.ended", "Битва с боссом | Босс убит!"));
            getLogger().info("Setting ended title: " + endedTitle);
            bossBar.setTitle(endedTitle);
            bossBar.setColor(BarColor.valueOf(config.getString("bossbar.ended-color", "GREEN")));
            bossBar.setStyle(BarStyle.valueOf(config.getString("bossbar.ended-style", "SOLID")));
            bossBar.setProgress(1.0);
            // The "ended" bar stays up for event.end-time seconds, counted down every 20 ticks,
            // then is removed, and cleared unless a new event has put up its own bar meanwhile.
            final BossBar endedBar = bossBar;
            new BukkitRunnable() {
                // Counted in seconds, with the same decrement-first timing as the gather
                // countdown, so 60 removes the bar about 59 seconds later.
                int timeLeft = config.getInt("event.end-time", 60);

                @Override
                public void run() {
                    timeLeft--;
                    if (timeLeft <= 0) {
                        endedBar.removeAll();
                        if (bossBar == endedBar) bossBar = null;
                        cancel();
                    }
                }
            }.runTaskTimer(this, 0, 20);
        }
    }

    /**
     * Dispatches on the command's registered name, not the typed alias. Each /bosses subcommand
     * checks its own permission node, and an unknown subcommand sends nothing and still returns
     * true.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("bosses")) {
            if (args.length == 0) {
                sender.sendMessage(colorize("&cИспользование: /bosses <start|stop|reload|drop|equip>"));
                return true;
            }
            if (args[0].equalsIgnoreCase("start")) {
                if (!sender.hasPermission("rabbitbosses.start")) {
                    sender.sendMessage(colorize("&cНет прав!"));
                    return true;
                }
                startEvent();
                sender.sendMessage(colorize("&aИвент начат!"));
            } else if (args[0].equalsIgnoreCase("stop")) {
                if (!sender.hasPermission("rabbitbosses.stop")) {
                    sender.sendMessage(colorize("&cНет прав!"));
                    return true;
                }
                // Stop tears the event down directly instead of calling endEvent, so no ended bar
                // is shown. A gathering countdown still running sees gatheringPlayers false and
                // stops itself.
                if (eventRunning) {
                    if (boss != null) boss.remove();
                    if (bossBar != null) bossBar.removeAll();
                    if (superAttacksTask != null) superAttacksTask.cancel();
                    eventRunning = false;
                    gatheringPlayers = false;
                    sender.sendMessage(colorize("&aИвент остановлен!"));
                } else {
                    sender.sendMessage(colorize("&cИвент не активен!"));
                }
            } else if (args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("rabbitbosses.reload")) {
                    sender.sendMessage(colorize("&cНет прав!"));
                    return true;
                }
                // A running event is torn down the same way as stop before config, drops and
                // equipment are read again.
                if (eventRunning) {
                    if (boss != null) boss.remove();
                    if (bossBar != null) bossBar.removeAll();
                    if (superAttacksTask != null) superAttacksTask.cancel();
                    eventRunning = false;
                    gatheringPlayers = false;
                }
                reloadConfig();
                // reloadConfig replaces the plugin's config object, so the cached field must be
                // assigned again.
                config = getConfig();
                loadDrops();
                loadEquipment();
                sender.sendMessage(colorize("&aПлагин перезагружен!"));
            } else if (args[0].equalsIgnoreCase("drop")) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(colorize("&cКоманда только для игроков!"));
                    return true;
                }
                if (!sender.hasPermission("rabbitbosses.drop")) {
                    sender.sendMessage(colorize("&cНет прав!"));
                    return true;
                }
                ((Player) sender).openInventory(dropInventory);
            } else if (args[0].equalsIgnoreCase("equip")) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(colorize("&cКоманда только для игроков!"));
                    return true;
                }
                if (!sender.hasPermission("rabbitbosses.equip")) {
                    sender.sendMessage(colorize("&cНет прав!"));
                    return true;
                }
                // The slot name is checked case-insensitively, so "head" and "HEAD" are both
                // accepted.
                if (args.length < 2 || !Arrays.asList("HEAD", "BODY", "LEGS", "FOOTS").contains(args[1].toUpperCase())) {
                    sender.sendMessage(colorize("&cИспользование: /bosses equip <HEAD|BODY|LEGS|FOOTS>"));
                    return true;
                }
                Player player = (Player) sender;
                ItemStack item = player.getInventory().getItemInMainHand();
                // An empty main hand reads as an air item, which this check rejects.
                if (item == null || item.getType().isAir()) {
                    sender.sendMessage(colorize("&cДержите предмет в руке!"));
                    return true;
                }
                // The map stores a clone, so later changes to the held stack do not change the
                // stored gear. The config key is lowercase, and loadEquipment uppercases it again
                // on reload.
                bossEquipment.put(args[1].toUpperCase(), item.clone());
                config.set("boss.equipment." + args[1].toLowerCase(), item);
                saveConfig();
                sender.sendMessage(colorize("&aЭкипировка для " + args[1] + " установлена!"));
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("boss")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(colorize("&cКоманда только для игроков!"));
                return true;
            }
            Player player = (Player) sender;
            if (args.length == 0) {
                sender.sendMessage(colorize("&cИспользование: /boss <join|leave>"));
                return true;
            }
            // Joining requires, in order: an active gathering, not being a participant already, a
            // free place and an existing target world. Only then is the player added, counted and
            // teleported.
            if (args[0].equalsIgnoreCase("join")) {
                if (!gatheringPlayers) {
                    sender.sendMessage(colorize("&cСбор игроков не активен!"));
                    return true;
                }
                if (participants.contains(player)) {
                    sender.sendMessage(colorize("&cВы уже участвуете!"));
                    return true;
                }
                // With max-players 10 and 10 joined, an 11th is refused; the gather countdown
                // spawns the boss on its next run.
                if (currentPlayers >= maxPlayers) {
                    sender.sendMessage(colorize("&cМеста заполнены!"));
                    return true;
                }
                World world = Bukkit.getWorld(config.getString("event.join-location.world", "world"));
                if (world == null) {
                    sender.sendMessage(colorize("&cМир для телепортации не найден!"));
                    return true;
                }
                participants.add(player);
                currentPlayers++;
                double x = config.getDouble("event.join-location.x", 0);
                double y = config.getDouble("event.join-location.y", 64);
                double z = config.getDouble("event.join-location.z", 0);
                player.teleport(new Location(world, x, y, z));
                sender.sendMessage(colorize("&aВы присоединились к ивенту!"));
            } else if (args[0].equalsIgnoreCase("leave")) {
                if (!participants.contains(player)) {
                    sender.sendMessage(colorize("&cВы не участвуете в ивенте!"));
                    return true;
                }
                // Leaving is refused only while a living boss is being fought; during gathering or
                // after the boss has died it is allowed.
                if (!gatheringPlayers && eventRunning && boss != null && !boss.isDead()) {
                    sender.sendMessage(colorize("&cНельзя выйти во время битвы!"));
                    return true;
                }
                participants.remove(player);
                currentPlayers--;
                sender.sendMessage(colorize("&aВы покинули ивент!"));
            }
            return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (command.getName().equalsIgnoreCase("bosses")) {
            if (args.length == 1) {
                completions.addAll(Arrays.asList("start", "stop", "reload", "drop", "equip"));
            } else if (args.length == 2 && args[0].equalsIgnoreCase("equip")) {
                completions.addAll(Arrays.asList("HEAD", "BODY", "LEGS", "FOOTS"));
            }
        } else if (command.getName().equalsIgnoreCase("boss")) {
            if (args.length == 1) {
                completions.addAll(Arrays.asList("join", "leave"));
            }
        }
        return completions;
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (eventRunning && !gatheringPlayers && participants.contains(event.getPlayer()) && boss != null && !boss.isDead()) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(colorize("&cКоманды заблокированы во время битвы!"));
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity().equals(boss)) {
            double health = boss.getHealth() - event.getFinalDamage();
            if (health < 0) health = 0;
            bossBar.setProgress(health / config.getDouble("boss.health", 100.0));
        } else if (event.getDamager().equals(boss) && event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (participants.contains(player)) {
                // For participants hit by the boss, the damage is replaced by the configured flat
                // value, whatever the hit would have dealt.
                event.setDamage(config.getDouble("boss.damage", 5.0));
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity().equals(boss)) {
            event.getDrops().clear();
            Location loc = boss.getLocation();
            World world = loc.getWorld();
            for (ItemStack drop : bossDrops.values()) {
                if (drop != null) {
                    // Clone the ItemStack to avoid reference issues
                    ItemStack clone = drop.clone();
                    // Random offset within a 10-block radius
                    double angle = random.nextDouble() * 2 * Math.PI;
                    // Each drop lands at a random point within 10 blocks horizontally, raised one
                    // block above the boss's height.
                    double radius = random.nextDouble() * 10.0;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;
                    Location dropLoc = loc.clone().add(offsetX, 0, offsetZ);
                    // Ensure drop spawns above terrain
                    dropLoc.setY(loc.getY() + 1.0);
                    Item itemEntity = world.dropItem(dropLoc, clone);
                    itemEntity.setGlowing(true);
                    // Random velocity for natural fall
                    double velocityY = 0.5 + random.nextDouble() * 0.5; // Up to 1.0
                    double velocityX = (random.nextDouble() - 0.5) * 0.4; // Spread out
                    double velocityZ = (random.nextDouble() - 0.5) * 0.4;
                    itemEntity.setVelocity(new Vector(velocityX, velocityY, velocityZ));
                }
            }
            endEvent();
            // Cleared after endEvent, so the damage, leave and command checks no longer match the
            // dead entity.
            boss = null;
        } else if (event.getEntity() instanceof Player && participants.contains(event.getEntity())) {
            participants.remove(event.getEntity());
            currentPlayers--;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getInventory().equals(dropInventory)) return;
        if (event.getClickedInventory() == null) return;
        if (event.getClickedInventory().equals(event.getView().getBottomInventory())) {
            // Adding item to drop inventory
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                // Find first empty slot
                int slot = -1;
                // Takes the lowest empty slot; with slots 0 to 2 filled and 3 empty, the copy goes
                // to slot 3.
                for (int i = 0; i < dropInventory.getSize(); i++) {
                    if (dropInventory.getItem(i) == null || dropInventory.getItem(i).getType().isAir()) {
                        slot = i;
                        break;
                    }
                }
                if (slot != -1) {
                    ItemStack item = event.getCurrentItem().clone();
                    bossDrops.put(slot, item);
                    dropInventory.setItem(slot, item);
                    event.setCancelled(true);
                } else {
                    event.getWhoClicked().sendMessage(colorize("&cНет свободных слотов в инвентаре дропа!"));
                    event.setCancelled(true);
                }
            }
        } else if (event.getClickedInventory().equals(dropInventory)) {
            // Removing item from drop inventory
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                // For the top inventory of a view, the raw slot equals the editor's own index, 0
                // to 53, which is also the key in bossDrops.
                bossDrops.remove(event.getRawSlot());
                dropInventory.setItem(event.getRawSlot(), null);
            }
            // Every click here is cancelled, so nothing, such as a number key swap onto an empty
            // slot, puts an item in the editor that the drops would not keep.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Every close of the editor writes drops.yml, so the file matches what was last shown.
        if (event.getInventory().equals(dropInventory)) {
            saveDrops();
            event.getPlayer().sendMessage(colorize("&aДроп босса сохранён!"));
        }
    }

    /**
     * Returns "" for null. The first pass turns & codes into section-sign codes. Each #RRGGBB is
     * then rewritten as &x plus six &-prefixed digits, for example "#ff8800" becomes
     * "&x&f&f&8&8&0&0". The second pass converts those & marks as well.
     */
    private String colorize(String message) {
        if (message == null) {
            return "";
        }
        String colored = ChatColor.translateAlternateColorCodes('&', message);
        // Turn #RRGGBB into &x&R&R&G&G&B&B
        Matcher matcher = Pattern.compile("#([A-Fa-f0-9]{6})").matcher(colored);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("&x");
            for (char c : matcher.group(1).toCharArray()) {
                hex.append('&').append(c);
            }
            // The built replacement holds only &, x and hex digits, so none of the $ or \
            // characters that appendReplacement treats specially can occur.
            matcher.appendReplacement(buffer, hex.toString());
        }
        matcher.appendTail(buffer);
        colored = buffer.toString();
        return ChatColor.translateAlternateColorCodes('&', colored);
    }
}
