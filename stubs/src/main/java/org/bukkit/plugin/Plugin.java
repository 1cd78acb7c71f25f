/*
 * Declares only three of Bukkit's Plugin methods.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** Stand-in for Bukkit's plug-in. */
public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
