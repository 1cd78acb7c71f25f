package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

/** Stand-in for Bukkit's server, implemented by space.sea214.stub.StubServer. */
public interface Server {
    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);
}
