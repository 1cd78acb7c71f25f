package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitRunnable. It keeps the timers itself, and the stand-in server moves
 * them on one server tick at a time through tick.
 */
public abstract class BukkitRunnable implements Runnable {
    private static final List<BukkitRunnable> timers = new ArrayList<>();
    private long wait;
    private long period;
    private boolean cancelled;

    // The first run comes delay ticks from now, then one every period ticks.
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        this.wait = delay;
        this.period = period;
        timers.add(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static void tick() {
        timers.removeIf(BukkitRunnable::isCancelled);
        for (BukkitRunnable timer : new ArrayList<>(timers)) {
            if (!timer.cancelled && --timer.wait <= 0) {
                timer.wait = timer.period;
                timer.run();
            }
        }
    }
}
