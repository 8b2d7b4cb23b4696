// Stand-in for the Bukkit API: one entity hurting another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {

    private final Entity damager;
    private final Entity entity;
    private double damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    // No armour or effects are modelled, so the final damage is the damage set.
    public double getFinalDamage() {
        return damage;
    }
}
