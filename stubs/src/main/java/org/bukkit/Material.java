// Stand-in for the Bukkit API: the item types the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, GOLD_INGOT, DIAMOND_BOOTS, ROTTEN_FLESH;

    public boolean isAir() {
        return this == AIR;
    }
}
