// Stand-in for the Bukkit API: the entity types the plug-in, its tests and this server use.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(true), SKELETON(true), PLAYER(true), ARMOR_STAND(false), DROPPED_ITEM(false);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
