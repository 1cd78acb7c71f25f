package org.bukkit.command;

/** Stand-in for Bukkit's command: what it holds is the usage shown when its executor refuses. */
public abstract class Command {
    protected final String usageMessage;

    protected Command(String usageMessage) {
        this.usageMessage = usageMessage;
    }
}
