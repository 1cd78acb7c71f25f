/*
 * Serves as the plugin entry point: on enable it prepares the config and data folder, registers
 * the join and eat listeners, picks file or MySQL storage from use-mysql, loads every saved
 * allergy list into allergyListMap, wires the foodallergy command and starts the periodic refresh
 * task. allergyListMap is the shared in-memory state keyed by player UUID that the listeners,
 * AllergyList and the refresh task read and replace. Config getters supply the allergy count and
 * the three severity messages with built-in defaults, and onDisable stops the refresh task before
 * closing the MySQL connection.
 */
package space.sea214.foodallergy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bstats.bukkit.Metrics;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import space.sea214.foodallergy.command.FoodAllergyCommand;
import space.sea214.foodallergy.event.FoodEat;
import space.sea214.foodallergy.event.PlayerJoin;
import space.sea214.foodallergy.model.Allergy;
import space.sea214.foodallergy.util.AllergyList;
import space.sea214.foodallergy.util.AllergyRefreshTask;

public final class FoodAllergy extends JavaPlugin {
    /**
     * Per-player allergy lists held in memory; FoodEat reads it on every meal and AllergyList
     * fills it on load and overwrites entries on refresh, so a player with no entry here gets no
     * allergy effects.
     */
    public Map<UUID, List<Allergy>> allergyListMap = new HashMap<>();
    public AllergyList allergyList;
    // 插件配置引用
    public FileConfiguration config;

    // MySQL connection
    private Connection mysqlConnection;

    // Flag to check if MySQL should be used
    private boolean useMySQL;
    /**
     * Kept so the reload command can restart it and onDisable can cancel it.
     */
    private AllergyRefreshTask allergyRefreshTask;

    @Override
    public void onEnable() {
        int pluginId = 23475;
        // Constructing Metrics starts bStats reporting for this plugin; the object itself is not
        // kept.
        Metrics metrics = new Metrics(this, pluginId);

        // 插件启动时的逻辑

        //创建/复制默认的配置文件
        this.saveDefaultConfig();

        // 获取配置文件
        config = getConfig();

        // 注册玩家加入事件
        getServer().getPluginManager().registerEvents(new PlayerJoin(this), this);

        // 注册玩家吃东西事件
        getServer().getPluginManager().registerEvents(new FoodEat(this), this);

        // 创建数据文件夹
        createDataFolder();

        // Check if we should use MySQL or file-based storage
        // Read only here at enable. Reloading the config later does not switch the storage
        // backend, because isUsingMySQL and AllergyList branch on this stored flag.
        useMySQL = config.getBoolean("use-mysql", false);

        // Both branches build the same AllergyList and loadAllergyData branches on useMySQL by
        // itself, so the MySQL branch only adds opening the connection and ensuring the table
        // exists first.
        if (useMySQL) {
            setupMySQLConnection();  // Setup MySQL connection
            createMySQLTables();     // Create MySQL tables if needed
            allergyList = new AllergyList(this);
            allergyList.loadAllergyData(); // Load allergy data from MySQL
        } else {
            allergyList = new AllergyList(this);
            allergyList.loadAllergyData(); // Load allergy data from the file
        }

        // 注册命令
        getCommand("foodallergy").setExecutor(new FoodAllergyCommand(this));

        // Created after allergyList is assigned, since each scheduled run calls
        // plugin.allergyList.refreshAllPlayersAllergies.
        allergyRefreshTask = new AllergyRefreshTask(this);
        allergyRefreshTask.startAutoRefreshTask();
    }

    @Override
    public void onDisable() {
        // 插件关闭时的逻辑
        if (allergyRefreshTask != null) {
            // stopTask does nothing when auto-refresh was never scheduled or was already
            // cancelled.
            allergyRefreshTask.stopTask();
        }
        // Null when file storage is in use or the MySQL connect failed.
        if (mysqlConnection != null) {
            try {
                mysqlConnection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void createDataFolder() {
        // 获取插件的数据文件夹
        File folder = getDataFolder();
        // 如果文件夹不存在，则创建它
        if (!folder.exists()) {
            folder.mkdirs();  // 创建文件夹
        }
    }

    // 获取 allergicAmount 值
    public int getAllergicAmount() {
        // Falls back to 5 when allergicAmount is absent; GenerateAllergiesList caps it at the
        // number of edible materials.
        return config.getInt("allergicAmount", 5);
    }

    // Lv1 信息
    public String getLowAllergicMessage() {
        return config.getString("Message.lowAllergic", "§c你感到一些不适");
    }

    // Lv2 信息，使用 getMediumAllergicMessage
    public String getMediumAllergicMessage() {
        return config.getString("Message.mediumAllergic", "§c你的肠胃似乎不太接受这个");
    }

    // Lv3 信息，使用 getHighAllergicMessage
    public String getHighAllergicMessage() {
        return config.getString("Message.highAllergic", "§c你感到浑身难受");
    }

    // 配置MySQL连接
    private void setupMySQLConnection() {
        String host = getConfig().getString("mysql.host");
        int port = getConfig().getInt("mysql.port");
        String database = getConfig().getString("mysql.database");
        String username = getConfig().getString("mysql.username");
        String password = getConfig().getString("mysql.password");

        String jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false";

        try {
            mysqlConnection = DriverManager.getConnection(jdbcUrl, username, password);
            getLogger().info("MySQL connection established.");
        } catch (SQLException e) {
            e.printStackTrace();
            getLogger().severe("Failed to connect to MySQL. Check your configuration.");
            // On failure mysqlConnection stays null, so createMySQLTables and the AllergyList
            // MySQL load and save skip their work.
            getServer().getPluginManager().disablePlugin(this);  // Disable plugin if connection fails
        }
    }

    // 创建MySQL表格（如果不存在）
    private void createMySQLTables() {
        if (mysqlConnection != null) {
            // The composite primary key allows one row per food per player, and VARCHAR(36) fits
            // the hyphenated UUID string form.
            String createTableSQL = "CREATE TABLE IF NOT EXISTS allergies (" +
                    "player_uuid VARCHAR(36) NOT NULL, " +
                    "food VARCHAR(50) NOT NULL, " +
                    "level INT NOT NULL, " +
                    "PRIMARY KEY (player_uuid, food));";

            try (PreparedStatement stmt = mysqlConnection.prepareStatement(createTableSQL)) {
                stmt.executeUpdate();
                getLogger().info("Allergies table created or already exists.");
            } catch (SQLException e) {
                e.printStackTrace();
                getLogger().severe("Failed to create allergies table.");
            }
        }
    }

    // 获取MySQL连接
    public Connection getMySQLConnection() {
        return mysqlConnection;
    }

    // 自动刷新任务，供 /foodallergy reload 重启
    public AllergyRefreshTask getAllergyRefreshTask() {
        return allergyRefreshTask;
    }

    // Check if the plugin is using MySQL
    public boolean isUsingMySQL() {
        return useMySQL;
    }
}
