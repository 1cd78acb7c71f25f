/*
 * Persists and restores the per-player allergy lists in plugin.allergyListMap, choosing MySQL or a
 * YAML file from the plugin's stored use-mysql flag. In the file each player UUID string is a key
 * mapped to entries such as "APPLE:2"; in MySQL each allergy is one row of the allergies table.
 * loadAllergyData fills the map at enable, saveAllergyData rewrites one player's data, and
 * refreshAllPlayersAllergies, driven by AllergyRefreshTask, gives every stored player a new random
 * list and saves it.
 */
package space.sea214.foodallergy.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import space.sea214.foodallergy.FoodAllergy;
import space.sea214.foodallergy.model.Allergy;

public class AllergyList {

    private final FoodAllergy plugin;

    public AllergyList(FoodAllergy plugin) {
        this.plugin = plugin;
    }

    // 保存过敏数据 (如果使用MySQL，则保存到MySQL，否则保存到文件)
    public void saveAllergyData(UUID playerId, List<Allergy> allergyList) {
        if (plugin.isUsingMySQL()) {
            // Save to MySQL
            saveAllergyDataToMySQL(playerId, allergyList);
        } else {
            // Save to file
            File file = new File(plugin.getDataFolder(), "allergies.yml");

            // 如果文件不存在，创建新文件
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reloads the whole file and replaces only this player's key, so other players'
            // entries survive the save.
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // Encodes each allergy as Material name, colon, level, e.g. COOKIE at level 3 becomes
            // "COOKIE:3", the form loadAllergyData splits.
            List<String> allergyData = allergyList.stream()
                    .map(allergy -> allergy.getFood().name() + ":" + allergy.getLevel())
                    .collect(Collectors.toList());
            config.set(playerId.toString(), allergyData);

            try {
                config.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 加载过敏数据 (如果使用MySQL，则从MySQL加载，否则从文件加载)
    public void loadAllergyData() {
        if (plugin.isUsingMySQL()) {
            loadAllergyDataFromMySQL();  // Load from MySQL
        } else {
            // Load from file
            File file = new File(plugin.getDataFolder(), "allergies.yml");

            // 如果文件不存在，创建新文件
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Still false only when createNewFile failed; a freshly created empty file yields no
            // keys and loads nothing.
            if (file.exists()) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                for (String key : config.getKeys(false)) {
                    // Every top-level key must be a UUID string and every entry NAME:level with a
                    // valid Material name, otherwise fromString, valueOf or parseInt throws and
                    // loading stops there.
                    UUID playerId = UUID.fromString(key);
                    List<String> allergyStrings = config.getStringList(key);
                    List<Allergy> allergies = allergyStrings.stream().map(allergyString -> {
                        String[] parts = allergyString.split(":");
                        Material food = Material.valueOf(parts[0]);
                        int level = Integer.parseInt(parts[1]);
                        return new Allergy(food, level);
                    }).collect(Collectors.toList());
                    // put replaces any list already held for the player.
                    plugin.allergyListMap.put(playerId, allergies);
                }
            }
        }
    }

    // 保存过敏数据到MySQL
    public void saveAllergyDataToMySQL(UUID playerId, List<Allergy> allergyList) {
        Connection connection = plugin.getMySQLConnection();

        if (connection != null) {
            try {
                // Delete old data for this player
                String deleteQuery = "DELETE FROM allergies WHERE player_uuid = ?";
                PreparedStatement deleteStmt = connection.prepareStatement(deleteQuery);
                deleteStmt.setString(1, playerId.toString());
                deleteStmt.executeUpdate();
                deleteStmt.close();

                // Insert new data
                String insertQuery = "INSERT INTO allergies (player_uuid, food, level) VALUES (?, ?, ?)";
                PreparedStatement insertStmt = connection.prepareStatement(insertQuery);

                for (Allergy allergy : allergyList) {
                    insertStmt.setString(1, playerId.toString());
                    insertStmt.setString(2, allergy.getFood().name());
                    insertStmt.setInt(3, allergy.getLevel());
                    // All rows go to the server in one executeBatch call after the loop.
                    insertStmt.addBatch(); // 批量处理插入
                }

                insertStmt.executeBatch(); // 执行批量插入
                insertStmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 从MySQL加载过敏数据
    public void loadAllergyDataFromMySQL() {
        Connection connection = plugin.getMySQLConnection();

        if (connection != null) {
            try {
                String query = "SELECT player_uuid, food, level FROM allergies";
                PreparedStatement stmt = connection.prepareStatement(query);
                ResultSet rs = stmt.executeQuery();

                while (rs.next()) {
                    UUID playerId = UUID.fromString(rs.getString("player_uuid"));
                    Material food = Material.valueOf(rs.getString("food"));
                    int level = rs.getInt("level");
                    Allergy allergy = new Allergy(food, level);

                    // 将数据加载到Map中
                    plugin.allergyListMap.computeIfAbsent(playerId, k -> new ArrayList<>()).add(allergy);
                }
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 刷新所有玩家的过敏列表 (如果使用MySQL，从MySQL加载，否则从文件加载)
    public void refreshAllPlayersAllergies() {
        if (plugin.isUsingMySQL()) {
            refreshAllFromMySQL();
        } else {
            refreshAllFromFile();
        }
    }

    // 从MySQL中刷新所有玩家的过敏数据
    private void refreshAllFromMySQL() {
        // 共享的插件连接，不能在此关闭
        Connection connection = plugin.getMySQLConnection();
        try {
            // 查询所有玩家的 UUID
            String query = "SELECT player_uuid FROM allergies";
            // Only players that already have rows in the table are refreshed.
            try (PreparedStatement stmt = connection.prepareStatement(query);
                 ResultSet rs = stmt.executeQuery()) {

                // 遍历所有玩家
                while (rs.next()) {
                    UUID playerId = UUID.fromString(rs.getString("player_uuid"));

                    // 生成新的过敏列表
                    List<Allergy> newAllergies = GenerateAllergiesList.generateRandomAllergies(plugin);

                    // 更新内存中的过敏列表
                    plugin.allergyListMap.put(playerId, newAllergies);

                    // 保存新的过敏数据到MySQL
                    saveAllergyDataToMySQL(playerId, newAllergies);
                }
            }
            System.out.println("All players' allergies have been refreshed.");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 从文件中刷新所有玩家的过敏数据
    private void refreshAllFromFile() {
        // Open the allergies.yml file
        File file = new File(plugin.getDataFolder(), "allergies.yml");

        // No file means no stored players, so nothing is regenerated.
        if (!file.exists()) {
            return; // If the file doesn't exist, no data to refresh
        }

        // Load the configuration from the file
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        // Iterate over all players (keys in the YAML file)
        for (String key : config.getKeys(false)) {
            // Keys are the UUID strings that saveAllergyData writes.
            UUID playerId = UUID.fromString(key);

            // Generate a new list of allergies for the player
            List<Allergy> newAllergies = GenerateAllergiesList.generateRandomAllergies(plugin);

            // Update the in-memory allergy list
            plugin.allergyListMap.put(playerId, newAllergies);

            // Save the new allergy list back to the file
            saveAllergyData(playerId, newAllergies);
        }

        // Log success message
        System.out.println("All players' allergies have been refreshed.");
    }

}
