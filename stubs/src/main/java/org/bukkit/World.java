// Stand-in for the Bukkit API: a world that keeps its entities and the places lightning struck.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Entity> entities = new ArrayList<>();
    private final List<Location> lightningStrikes = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Location> getLightningStrikes() {
        return lightningStrikes;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.ZOMBIE ? new Zombie(location)
                : type.isAlive() ? new LivingEntity(type, location) : new Entity(type, location);
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(location, item);
        entities.add(entity);
        return entity;
    }

    /**
     * No lightning entity is spawned or returned, only the place recorded, unlike Bukkit, which
     * returns a LightningStrike.
     */
    public void strikeLightning(Location location) {
        lightningStrikes.add(location.clone());
    }
}
