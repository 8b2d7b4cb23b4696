// Stand-in for the Bukkit API: the boss bar style config.yml names.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
