/*
 * Declares far fewer methods than Bukkit's Player.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/** Stand-in for Bukkit's player. */
public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean addPotionEffect(PotionEffect effect);
}
