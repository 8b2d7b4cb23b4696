// Stand-in for the Bukkit API: a kind of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType BLINDNESS = new PotionEffectType();

    private PotionEffectType() {
    }
}
