// Stand-in for the Bukkit API: the boss bar colours config.yml names.
package org.bukkit.boss;

public enum BarColor {
    BLUE, RED, GREEN
}
