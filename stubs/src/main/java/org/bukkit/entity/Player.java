// Stand-in for the Bukkit API: a player, who keeps the messages sent to them and prints them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Records each message and prints it to standard output. Plain chat lines are only printed here,
 * whereas Bukkit fires a chat event for them.
 */
public class Player extends LivingEntity implements CommandSender {

    private final String name;
    // Every permission of the plug-in defaults to op, so an op has them all and others none.
    private final boolean op;
    private final List<String> messages = new ArrayList<>();
    private final List<PotionEffect> potionEffects = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openInventory;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name, unlike Bukkit, where each node is checked on its own.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    // A "/" line is a command: PlayerCommandPreprocessEvent may cancel it before it runs.
    public void chat(String message) {
        if (!message.startsWith("/")) {
            System.out.println("<" + name + "> " + message);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Bukkit.dispatchCommand(this, message.substring(1));
        }
    }

    public void addPotionEffect(PotionEffect effect) {
        potionEffects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return potionEffects;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory top) {
        openInventory = new InventoryView(top, inventory, this);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        InventoryView view = openInventory;
        openInventory = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
