package org.bukkit.potion;

/** Stand-in for Bukkit's potion effect types that the plug-in gives. */
public enum PotionEffectType {
    BLINDNESS, CONFUSION, POISON, WITHER
}
