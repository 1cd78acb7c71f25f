package org.bukkit;

import java.util.logging.Logger;

/** Stand-in for Bukkit's static entry point: only the server's logger. */
public final class Bukkit {
    private Bukkit() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("Server");
    }
}
