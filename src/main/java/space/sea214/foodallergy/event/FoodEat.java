/*
 * Applies allergy effects when a player consumes food: the eaten material is matched against the
 * player's list in plugin.allergyListMap and the first match's level picks potion effects and a
 * configured message. When the antihistamine option is on, food whose lore carries the configured
 * perfect marker zeroes every allergy level, and the imperfect marker replaces the list with a
 * freshly randomised one; both persist through AllergyList and skip the normal allergy check for
 * that meal.
 */
package space.sea214.foodallergy.event;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import space.sea214.foodallergy.FoodAllergy;
import space.sea214.foodallergy.model.Allergy;
import space.sea214.foodallergy.util.GenerateAllergiesList;

public class FoodEat implements Listener {

    // 构造方法
    public FoodEat(FoodAllergy plugin) {
        this.plugin = plugin;
    }

    FoodAllergy plugin;

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        ItemStack item = event.getItem();

        // Consumed items whose material is not edible are ignored entirely, including for the
        // antihistamine checks.
        if (item != null && item.getType().isEdible()) {
            // 检查是否启用抗过敏药功能
            if (plugin.config.getBoolean("antihistamine", false)) {
                // 检查完美抗过敏药
                if (hasSpecialLore(item, plugin.config.getString("antihistamineLore", "antihistamine"))) {
                    clearAllergies(player);
                    return; // 完美抗过敏药逻辑已经处理完毕
                }

                // 检查普通抗过敏药
                if (hasSpecialLore(item, plugin.config.getString("imperfectAntihistamineLore", "imperfectAntihistamine"))) {
                    regenerateAllergies(player);
                    return; // 普通抗过敏药逻辑已经处理完毕
                }
            }

            // 继续原本的过敏处理逻辑
            List<Allergy> allergies = plugin.allergyListMap.get(playerId);

            if (allergies != null) {
                for (Allergy allergy : allergies) {
                    // Material values are enum constants, so identity comparison matches the same
                    // food.
                    if (allergy.getFood() == item.getType()) {
                        int level = allergy.getLevel();

                        // Each effect lasts 20 * 10 = 200 ticks (10 seconds) at amplifier 1, i.e.
                        // level II; level 0, as set by clearAllergies, matches no case so that
                        // food causes nothing.
                        switch (level) {
                            case 1:
                                player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 20 * 10, 1));
                                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20 * 10, 1));
                                player.sendMessage(plugin.getLowAllergicMessage());
                                break;
                            case 2:
                                player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 20 * 10, 1));
                                player.sendMessage(plugin.getMediumAllergicMessage());
                                break;
                            case 3:
                                player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 20 * 10, 1));
                                player.sendMessage(plugin.getHighAllergicMessage());
                                break;
                        }
                        // Stops at the first matching entry, so a food listed twice never stacks
                        // effects.
                        break;
                    }
                }
            }
        }
    }

    // 检查物品中是否包含特殊 lore
    private boolean hasSpecialLore(ItemStack item, String specialLore) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasLore()) {
            List<String> lore = meta.getLore();
            if (lore != null) {
                for (String line : lore) {
                    // Case-sensitive substring match on each lore line, so extra text or colour
                    // codes around the marker still count.
                    if (line.contains(specialLore)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 重新生成过敏列表
    private void regenerateAllergies(Player player) {
        // 移除原有的过敏列表
        plugin.allergyListMap.remove(player.getUniqueId());

        // 重新生成过敏列表
        List<Allergy> newAllergies = GenerateAllergiesList.generateRandomAllergies(plugin);
        plugin.allergyListMap.put(player.getUniqueId(), newAllergies);

        // 保存新的过敏列表
        plugin.allergyList.saveAllergyData(player.getUniqueId(), newAllergies);
        player.sendMessage(ChatColor.YELLOW + "Your allergies have been regenerated!");
    }

    // 清除玩家的所有过敏食物
    private void clearAllergies(Player player) {
        UUID playerId = player.getUniqueId();
        List<Allergy> allergies = plugin.allergyListMap.get(playerId);

        if (allergies != null) {
            // Mutates the list object held in the map, so memory and the saved data both keep the
            // foods at level 0 rather than dropping them; the next refresh or regeneration
            // replaces them.
            allergies.forEach(allergy -> allergy.setLevel(0)); // 将所有过敏食物的过敏程度清零

            // 保存更新后的过敏数据
            plugin.allergyList.saveAllergyData(playerId, allergies);

            player.sendMessage(ChatColor.YELLOW + "All your allergies have been cleared.");
        } else {
            // Reached only by players with no loaded list; a list already cleared to level 0 is
            // simply cleared again above.
            player.sendMessage(ChatColor.RED + "You have no allergies to clear.");
        }
    }

}
