package org.bukkit.configuration.file;

/** Stand-in for Bukkit's YamlConfiguration options: the header it saves, and the copy of its defaults. */
public class YamlConfigurationOptions {
    private final FileConfiguration config;

    YamlConfigurationOptions(FileConfiguration config) {
        this.config = config;
    }

    public YamlConfigurationOptions header(String header) {
        config.header = header;
        return this;
    }

    // Copies each default whose path holds no value yet into the configuration.
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) {
            config.defaults.forEach((path, value) -> {
                if (!config.isSet(path)) {
                    config.set(path, value);
                }
            });
        }
        return this;
    }
}
