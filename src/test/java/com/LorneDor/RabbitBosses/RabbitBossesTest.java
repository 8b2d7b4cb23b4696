/*
 * Drives the RabbitBosses plug-in end to end through the test server: before every test a fresh
 * temporary folder gets a new Server, which loads and enables the plug-in, and the op player Steve
 * is added. Tests act only through chat commands, console commands, inventory click events and
 * server ticks. They then check what players, the world, boss bars and the plug-in's YAML files
 * show. configure rewrites config.yml and reloads, so it has to run before any step that should
 * see the new values. fight assumes gather-time 1, so the boss exists after a single tick.
 */
package com.LorneDor.RabbitBosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test runs the plug-in on a stand-in server, acting only as its admin and players would.
class RabbitBossesTest {

    /**
     * Boss bar title prefix while players gather; the tests expect it followed by joined/max, e.g.
     * "0/10" with the default maximum.
     */
    private static final String GATHERING = "Битва с боссом | Набор игроков: ";
    /**
     * Bar title the tests expect once an event is over, whether the boss died or its spawn failed.
     */
    private static final String ENDED = "Битва с боссом | Босс убит!";

    /**
     * JUnit injects a new temporary directory for every test, so each server starts from an empty
     * plugins folder and no state leaks between tests.
     */
    @TempDir
    File folder;
    Server server;
    World world;
    Player steve;
    final List<String> consoleMessages = new ArrayList<>();
    /**
     * Records what the plug-in sends to this sender, in order, so a test can compare the whole
     * list; server.console prints to stdout instead, so messages sent there are not captured.
     */
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission check passes, so console commands can fail only on checks that need
            // a player.
            return true;
        }
    };

    /**
     * Creating the Server sets Bukkit's static server, so Bukkit.getWorld and dispatchCommand in
     * the tests reach this test's instance; Steve is made an op because the tests show a non-op
     * cannot run /bosses start.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        world = Bukkit.getWorld("world");
        steve = server.addPlayer("Steve", true);
    }

    /**
     * Path inside the plug-in's data folder, which Server names after plugin.yml's name entry; the
     * tests rely on that name being RabbitBosses.
     */
    private File file(String name) {
        return new File(folder, "plugins/RabbitBosses/" + name);
    }

    // Edits the server folder's config.yml, then runs /bosses reload from the console.
    private void configure(Object... pathsAndValues) throws Exception {
        // Loading the current file first keeps unrelated keys; arguments come in (path, value)
        // pairs, and a null value removes the key, which the spawn test uses to undo each bad
        // setting.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(file("config.yml"));
        // The reload also sends its confirmation to consoleMessages, which is why that message is
        // the first entry joinAndLeaveFollowTheGathering expects.
        Bukkit.dispatchCommand(console, "bosses reload");
    }

    // With a gather time of 1, the boss spawns on the first tick after the start.
    private LivingEntity fight(Player... joiners) {
        steve.chat("/bosses start");
        for (Player joiner : joiners) {
            joiner.chat("/boss join");
        }
        server.tick(1);
        // The boss is taken as the newest world entity, so nothing may be added to the world
        // between its spawn and this line.
        return (LivingEntity) world.getEntities().get(world.getEntities().size() - 1);
    }

    /**
     * Bars stay in server.bossBars after removeAll, but an emptied bar lists no players and so is
     * never found; null means the player sees no bar.
     */
    private BossBar bar(Player player) {
        return server.bossBars.stream().filter(bar -> bar.getPlayers().contains(player)).findFirst().orElse(null);
    }

    /**
     * Newest chat message sent to the player; fails if none was sent.
     */
    private String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    /**
     * The tests treat raw slot 54 + n as slot n of the player's inventory below the 54-slot
     * editor; the event is returned so a test can check whether the plug-in cancelled it.
     */
    private InventoryClickEvent click(Player player, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    @Test
    void enableWritesFilesAndDisableCleansUp() throws Exception {
        // drops.yml must exist right after enable, before any editing.
        assertTrue(file("drops.yml").exists());
        configure("event.gather-time", 1);
        LivingEntity boss = fight(steve);
        BossBar bar = bar(steve);
        Player alex = server.addPlayer("Alex", true);
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        alex.chat("/bosses drop");
        // Puts Alex's diamond (raw slot 54 is his slot 0) into the editor and leaves it open, so
        // disable has an unsaved drop to write.
        click(alex, 54);
        // Disable is expected to kill the living boss, empty the bar and save the still-open
        // editor.
        server.stop();
        assertTrue(boss.isDead());
        assertTrue(bar.getPlayers().isEmpty());
        assertEquals(Material.DIAMOND, YamlConfiguration.loadConfiguration(file("drops.yml")).getItemStack("drops.0").getType());
        // Starting a second server on the same folder must keep the edited gather-time rather than
        // restore a default.
        new Server(folder);
        assertEquals(1, YamlConfiguration.loadConfiguration(file("config.yml")).getInt("event.gather-time", 0));
    }

    @Test
    void scheduleStartsTheGatheringOnTheMinuteCheck() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        String thisMinute = now.format(DateTimeFormatter.ofPattern("HH:mm"));
        String nextMinute = now.plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        // Schedule entries are DAY;HH:mm with a DayOfWeek name or daily; using tomorrow's day,
        // neither entry may fire today.
        String otherDay = now.getDayOfWeek().plus(1).toString();
        configure("schedule", List.of(otherDay + ";" + thisMinute, otherDay + ";" + nextMinute));
        server.tick(1);
        assertNull(bar(steve));
        // Today's entry for this minute and a daily entry for the next one both match, so the
        // check holds even if the minute rolls over while the test runs.
        configure("schedule", List.of(now.getDayOfWeek() + ";" + thisMinute, "daily;" + nextMinute));
        // Checked every second, so a lagging server still meets the minute.
        server.tick(20);
        assertEquals(GATHERING + "0/10", bar(steve).getTitle());
    }

    @Test
    void startShowsTheGatheringBarOnce() {
        Player alex = server.addPlayer("Alex", false);
        alex.chat("/bosses start");
        // A non-op's start is refused with a message and shows no bar.
        assertEquals("§cНет прав!", last(alex));
        assertNull(bar(alex));
        steve.chat("/bosses start");
        // The bar started by Steve is shown to Alex too, who took no part in starting it.
        BossBar bar = bar(alex);
        assertEquals(GATHERING + "0/10", bar.getTitle());
        // A second start, here from the console, must not add a second bar.
        Bukkit.dispatchCommand(console, "bosses start");
        assertEquals(1, server.bossBars.size());
    }

    @Test
    void joinAndLeaveFollowTheGathering() throws Exception {
        // A maximum of 2 lets three players reach the full-roster case; join-location.x is where
        // joiners are moved.
        configure("event.max-players", 2, "event.join-location.x", 10);
        steve.chat("/boss join");
        assertEquals("§cСбор игроков не активен!", last(steve));
        steve.chat("/bosses start");
        steve.chat("/boss join");
        assertEquals(10, steve.getLocation().getX());
        // A repeated join is refused, so Steve counts once and the title reads 1/2.
        steve.chat("/boss join");
        assertEquals("§cВы уже участвуете!", last(steve));
        server.tick(1);
        assertEquals(GATHERING + "1/2", bar(steve).getTitle());
        Player alex = server.addPlayer("Alex", false);
        Player carl = server.addPlayer("Carl", false);
        alex.chat("/boss join");
        carl.chat("/boss join");
        // Alex took the second place, so Carl is refused and then, never having joined, cannot
        // leave.
        assertEquals("§cМеста заполнены!", last(carl));
        carl.chat("/boss leave");
        assertEquals("§cВы не участвуете в ивенте!", last(carl));
        alex.chat("/boss leave");
        assertEquals("§aВы покинули ивент!", last(alex));
        // After Alex leaves and a further tick, the count is back to 1 of 2.
        server.tick(20);
        assertEquals(GATHERING + "1/2", bar(steve).getTitle());
        Bukkit.dispatchCommand(console, "boss join");
        // The console list holds only configure's reload message and the players-only refusal of
        // /boss join.
        assertEquals(List.of("§aПлагин перезагружен!", "§cКоманда только для игроков!"), consoleMessages);
    }

    @Test
    void bossSpawnsWhenGatheringEndsOrTheRosterIsFull() throws Exception {
        // With gather-time 2 the boss is expected on tick 21, not 20, while gather-time 1 gives it
        // on tick 1, so each further unit adds 20 ticks.
        configure("event.gather-time", 2, "boss.name", "&c#FF8800Boss", "boss.health", 200, "boss.spawn.x", 5);
        steve.chat("/bosses start");
        server.tick(20);
        assertTrue(world.getEntities().isEmpty());
        server.tick(1);
        LivingEntity boss = (LivingEntity) world.getEntities().get(0);
        assertEquals(EntityType.ZOMBIE, boss.getType());
        assertEquals(5, boss.getLocation().getX());
        // &c becomes §c, and #FF8800 becomes §x followed by each hex digit behind its own §, in
        // lower case.
        assertEquals("§c§x§f§f§8§8§0§0Boss", boss.getCustomName());
        assertEquals(200, boss.getHealth());
        assertEquals("Битва с боссом | Одолейте босса", bar(steve).getTitle());
        assertEquals(BarColor.RED, bar(steve).getColor());

        // gather-time is still 2 here, so the boss fight finds after one tick can only come from
        // Steve's join filling the roster of one.
        configure("event.max-players", 1, "boss.type", "SKELETON");
        assertEquals(EntityType.SKELETON, fight(steve).getType());

        // Each of these ends the event at spawn time.
        for (String[] bad : new String[][] {{"boss.spawn.world", "nether"}, {"boss.type", "DRAGON"}, {"boss.type", "ARMOR_STAND"}}) {
            configure(bad[0], bad[1]);
            steve.chat("/bosses start");
            steve.chat("/boss join");
            // max-players is still 1, so Steve's join triggers the spawn attempt on this tick.
            server.tick(1);
            assertEquals(ENDED, bar(steve).getTitle());
            assertTrue(world.getEntities().stream().noneMatch(entity -> entity instanceof LivingEntity));
            // Removing the key restores the default before the next case, so each case fails for
            // its own reason only.
            configure(bad[0], null);
        }
    }

    @Test
    void fightSetsTheBarAndTheBossDamageAndBlocksCommands() throws Exception {
        configure("event.gather-time", 1);
        Player alex = server.addPlayer("Alex", true);
        LivingEntity boss = fight(steve);
        boss.damage(15, steve);
        // 0.85 = (100 - 15) / 100, so the bar tracks health over a default maximum of 100.
        assertEquals(0.85, bar(steve).getProgress(), 1e-9);
        // Both players start at 20 health; the same hit from the boss takes 5 from Steve, who is
        // fighting, but only 1 from Alex, who did not join.
        steve.damage(1, boss);
        alex.damage(1, boss);
        assertEquals(15, steve.getHealth());
        assertEquals(19, alex.getHealth());
        // Steve is a fighter, so even as an op his /bosses stop is refused and the boss lives.
        steve.chat("/bosses stop");
        assertEquals("§cКоманды заблокированы во время битвы!", last(steve));
        assertFalse(boss.isDead());
    }

    @Test
    void superAttacksComeOnTheirTicks() throws Exception {
        configure("event.gather-time", 1);
        Player alex = server.addPlayer("Alex", true);
        LivingEntity boss = fight(steve, alex);
        // Moving Alex 100 blocks off lets the blindness check tell a nearby player from a distant
        // one.
        alex.teleport(new Location(world, 100, 64, 0));
        // Brings the boss to 95, so the final check of 100 can only pass if a later attack heals
        // it.
        boss.damage(5, steve);
        // Lightning is due on tick 600 of the fight and not before; the one strike shows it hits
        // once, not once per fighter.
        server.tick(599);
        assertTrue(world.getLightningStrikes().isEmpty());
        server.tick(1);
        assertEquals(1, world.getLightningStrikes().size());
        // By tick 1000 the fight has spawned exactly ten baby zombies.
        server.tick(400);
        assertEquals(10, world.getEntities().stream().filter(entity -> entity instanceof Zombie zombie && !zombie.isAdult()).count());
        // By tick 1200 blindness has hit Steve, but not Alex, 100 blocks away.
        server.tick(200);
        assertSame(PotionEffectType.BLINDNESS, steve.getActivePotionEffects().get(0).getType());
        assertTrue(alex.getActivePotionEffects().isEmpty());
        // By tick 2400 the boss is back at 100 health.
        server.tick(1200);
        assertEquals(100, boss.getHealth());

        configure("boss.super-attacks.lightning.enabled", false);
        // Strikes from the first fight stay in the world's list, so the count is taken before the
        // new fight and must not grow in its first 600 ticks.
        int strikes = world.getLightningStrikes().size();
        fight(steve);
        server.tick(600);
        assertEquals(strikes, world.getLightningStrikes().size());
    }

    @Test
    void bossDeathDropsTheConfiguredItemsAndEndsTheEvent() throws Exception {
        YamlConfiguration drops = YamlConfiguration.loadConfiguration(file("drops.yml"));
        drops.set("drops.0", new ItemStack(Material.DIAMOND));
        // Beyond the 54-slot editor, yet still dropped.
        drops.set("drops.60", new ItemStack(Material.GOLD_INGOT));
        drops.save(file("drops.yml"));
        // end-time 2 keeps the ended bar shown for a while after the boss dies; see the check at
        // the end.
        configure("event.gather-time", 1, "event.end-time", 2);
        Player alex = server.addPlayer("Alex", true);
        LivingEntity boss = fight(steve, alex);
        // Killing Alex drops him from the event, so his leave is refused.
        alex.damage(100, steve);
        alex.chat("/boss leave");
        assertEquals("§cВы не участвуете в ивенте!", last(alex));

        // A 1000-damage hit kills the boss, which must drop both stored items.
        boss.damage(1000, steve);
        List<Item> items = world.getEntities().stream().filter(entity -> entity instanceof Item).map(entity -> (Item) entity).toList();
        assertEquals(List.of(Material.DIAMOND, Material.GOLD_INGOT), items.stream().map(item -> item.getItemStack().getType()).sorted().toList());
        for (Item item : items) {
            assertTrue(item.isGlowing());
            // clone is needed because add changes the location it is called on and would move the
            // boss's own location.
            assertTrue(item.getLocation().distance(boss.getLocation().clone().add(0, 1, 0)) <= 10);
        }
        assertEquals(ENDED, bar(steve).getTitle());
        // The ended bar goes after end-time, while the next event, started before that, keeps
        // its own bar.
        LivingEntity next = fight(steve);
        // Runs past the removal time of the old ended bar; the 0.9 = 90 / 100 check shows
        // bar(steve) still finds the new fight's bar.
        server.tick(21);
        next.damage(10, steve);
        assertEquals(0.9, bar(steve).getProgress(), 1e-9);
    }

    @Test
    void stopAndReloadEndTheEvent() throws Exception {
        configure("event.gather-time", 1);
        Player alex = server.addPlayer("Alex", true);
        LivingEntity boss = fight(steve);
        BossBar bar = bar(steve);
        // Alex is an op but not a fighter, so his stop is allowed during the fight.
        alex.chat("/bosses stop");
        assertEquals("§aИвент остановлен!", last(alex));
        assertTrue(boss.isDead());
        assertTrue(bar.getPlayers().isEmpty());
        alex.chat("/bosses stop");
        assertEquals("§cИвент не активен!", last(alex));

        // The reload inside configure ends the gathering Alex just started, so no bar is left.
        alex.chat("/bosses start");
        configure("event.max-players", 5);
        assertNull(bar(alex));
        // The next start uses the reloaded maximum of 5.
        alex.chat("/bosses start");
        assertEquals(GATHERING + "0/5", bar(alex).getTitle());
    }

    @Test
    void dropEditorAddsRemovesAndSavesDrops() throws Exception {
        Bukkit.dispatchCommand(console, "bosses drop");
        assertEquals(List.of("§cКоманда только для игроков!"), consoleMessages);
        steve.getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        steve.getInventory().setItem(4, new ItemStack(Material.GOLD_INGOT));
        steve.chat("/bosses drop");
        Inventory editor = steve.getOpenInventory().getTopInventory();
        assertEquals(54, editor.getSize());
        // A click in the player's inventory is cancelled, and the clicked item is copied into the
        // first free editor slot, so Steve keeps his diamond and the gold lands in slot 1.
        assertTrue(click(steve, 54 + 3).isCancelled());
        click(steve, 54 + 4);
        assertEquals(Material.DIAMOND, steve.getInventory().getItem(3).getType());
        assertEquals(Material.GOLD_INGOT, editor.getItem(1).getType());
        // Clicking an editor slot removes its item.
        click(steve, 0);
        assertNull(editor.getItem(0));
        steve.closeInventory();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file("drops.yml"));
        // Closing saves drops keyed by editor slot, so only key 1, the gold, remains.
        assertEquals(List.of("1"), new ArrayList<>(saved.getConfigurationSection("drops").getKeys(false)));

        Bukkit.dispatchCommand(console, "bosses reload");
        steve.chat("/bosses drop");
        // After a reload the editor reopens with the saved gold still in slot 1.
        assertEquals(Material.GOLD_INGOT, steve.getOpenInventory().getTopInventory().getItem(1).getType());
        // The gold leaves 53 free slots, so the 54th copy of the diamond finds none and gets the
        // no-free-slot message.
        for (int i = 0; i < 54; i++) {
            click(steve, 54 + 3);
        }
        assertEquals("§cНет свободных слотов в инвентаре дропа!", last(steve));
    }

    @Test
    void equipStoresTheHeldItemForTheNextBoss() throws Exception {
        // The empty-hand check comes before the slot-name check, since FOOTS is a valid name here.
        steve.chat("/bosses equip FOOTS");
        assertEquals("§cДержите предмет в руке!", last(steve));
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_BOOTS));
        // FEET is refused; the usage names HEAD, BODY, LEGS and FOOTS.
        steve.chat("/bosses equip FEET");
        assertEquals("§cИспользование: /bosses equip <HEAD|BODY|LEGS|FOOTS>", last(steve));
        // Leaving out the slot sends the usage again, so two usage messages are counted.
        steve.chat("/bosses equip");
        assertEquals(2, steve.getMessages().stream().filter(message -> message.contains("<HEAD|BODY|LEGS|FOOTS>")).count());
        // Lower case is accepted and stored under boss.equipment.foots in config.yml.
        steve.chat("/bosses equip foots");
        assertEquals(Material.DIAMOND_BOOTS, YamlConfiguration.loadConfiguration(file("config.yml")).getItemStack("boss.equipment.foots").getType());
        // The stored boots survive the reload in configure and are put on the next boss.
        configure("event.gather-time", 1);
        assertEquals(Material.DIAMOND_BOOTS, fight(steve).getEquipment().getBoots().getType());
    }

    @Test
    void tabCompletesBothCommands() {
        assertEquals(List.of("start", "stop", "reload", "drop", "equip"), complete("bosses", ""));
        assertEquals(List.of("HEAD", "BODY", "LEGS", "FOOTS"), complete("bosses", "equip", ""));
        assertEquals(List.of("join", "leave"), complete("boss", ""));
        // After join, the boss command offers nothing more.
        assertEquals(List.of(), complete("boss", "join", ""));
    }

    private List<String> complete(String command, String... args) {
        // Calls the command's completer directly, with the command name as alias.
        return server.plugin.getCommand(command).tabComplete(steve, command, args);
    }
}
