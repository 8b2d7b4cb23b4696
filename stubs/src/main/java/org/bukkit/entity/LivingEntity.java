// Stand-in for the Bukkit API: an entity with health, equipment and vanilla drops.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class LivingEntity extends Entity {

    private double health = 20;
    private double maxHealth = 20;
    private final EntityEquipment equipment = new EntityEquipment();
    final List<ItemStack> drops = new ArrayList<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + " (" + health + ")");
        }
        this.health = health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    // The hit goes through EntityDamageByEntityEvent, whose final damage is taken. At 0 health
    // the entity dies: EntityDeathEvent gets its drops, and what is left of them is dropped.
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) {
            Location location = getLocation();
            remove();
            EntityDeathEvent death = new EntityDeathEvent(this, new ArrayList<>(drops));
            Bukkit.getPluginManager().callEvent(death);
            for (ItemStack drop : death.getDrops()) {
                location.getWorld().dropItem(location, drop);
            }
        }
    }
}
