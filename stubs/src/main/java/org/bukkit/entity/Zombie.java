// Stand-in for the Bukkit API: a zombie, adult or baby, that drops rotten flesh.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Zombie extends LivingEntity {

    private boolean baby;

    public Zombie(Location location) {
        super(EntityType.ZOMBIE, location);
        drops.add(new ItemStack(Material.ROTTEN_FLESH));
    }

    public boolean isAdult() {
        return !baby;
    }

    public void setBaby() {
        baby = true;
    }
}
