package org.bukkit.command;

/** Stand-in for Bukkit's plug-in command: runs its executor and shows the usage when it returns false. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String usageMessage) {
        super(usageMessage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usageMessage);
        }
    }
}
