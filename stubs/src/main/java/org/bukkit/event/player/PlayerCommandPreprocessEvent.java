// Stand-in for the Bukkit API: a player's command line, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCommandPreprocessEvent extends Event {

    private final Player player;

    public PlayerCommandPreprocessEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
