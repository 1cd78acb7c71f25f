/*
 * Gives a player an allergy list on first join only. When the plug-in's map has no entry for the
 * UUID, a generated list goes into the map and is saved at once, so a later restart finds it. A
 * player already in the map keeps the very same list object.
 */
package space.sea214.foodallergy.event;

import java.util.List;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import space.sea214.foodallergy.FoodAllergy;
import space.sea214.foodallergy.model.Allergy;
import space.sea214.foodallergy.util.GenerateAllergiesList;

public class PlayerJoin implements Listener {

    private final FoodAllergy plugin;

    // 构造方法
    public PlayerJoin(FoodAllergy plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();

        // 已有过敏列表的玩家保留原列表，新玩家生成并保存一份
        if (!plugin.allergyListMap.containsKey(playerId)) {
            List<Allergy> allergies = GenerateAllergiesList.generateRandomAllergies(plugin);
            plugin.allergyListMap.put(playerId, allergies);
            plugin.allergyList.saveAllergyData(playerId, allergies);
        }
    }
}
