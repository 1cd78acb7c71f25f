/*
 * Schedules a repeating Bukkit task that regenerates every stored player's allergies through
 * AllergyList, reading auto-refresh and refresh-interval from the config. At most one task is
 * kept: starting again cancels the previous one, and reloadConfigAndRestartTask re-reads the
 * config before rescheduling.
 */
package space.sea214.foodallergy.util;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

import space.sea214.foodallergy.FoodAllergy;

public class AllergyRefreshTask {

    private final FoodAllergy plugin;
    private BukkitRunnable refreshTask;

    public AllergyRefreshTask(FoodAllergy plugin) {
        this.plugin = plugin;
    }

    // 启动自动刷新任务（如果配置中启用了自动刷新）
    public void startAutoRefreshTask() {
        FileConfiguration config = plugin.getConfig();

        // 如果任务已经存在，先取消旧任务
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel();
        }

        // The old task is cancelled before this check, so turning auto-refresh off and reloading
        // stops refreshing.
        if (!config.getBoolean("auto-refresh", false)) {
            return; // 如果未启用自动刷新，直接返回
        }

        int intervalMinutes = config.getInt("refresh-interval", 30); // 默认每30分钟刷新一次

        // 创建一个新的刷新任务
        refreshTask = new BukkitRunnable() {
            @Override
            public void run() {
                // 调用刷新方法
                plugin.allergyList.refreshAllPlayersAllergies();

                // 给服务器控制台输出相关信息
                Bukkit.getLogger().info("All players' allergens have been refreshed.");
            }
        };

        // 将刷新任务放到服务器定时器中，每隔一定的时间执行
        long intervalTicks = intervalMinutes * 60L * 20L; // 将分钟转为tick数 (1秒 = 20 tick)
        refreshTask.runTaskTimer(plugin, intervalTicks, intervalTicks);
    }

    // 停止任务（例如，当插件关闭时）
    public void stopTask() {
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel();
        }
    }

    // 重新加载配置并根据新配置重启任务
    public void reloadConfigAndRestartTask() {
        plugin.reloadConfig(); // 重新加载插件的配置文件
        startAutoRefreshTask(); // 根据新的配置重启任务
    }
}
