// Stand-in for the Bukkit API: boss bar flags, of which the plug-in sets none.
package org.bukkit.boss;

public enum BarFlag {
}
