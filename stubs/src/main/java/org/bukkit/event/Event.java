package org.bukkit.event;

/** Stand-in for Bukkit's event base. */
public abstract class Event {
}
