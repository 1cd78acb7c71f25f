package org.bukkit;

/** Stand-in for Bukkit's chat colours: each prints as its section-sign code. */
public enum ChatColor {
    RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
