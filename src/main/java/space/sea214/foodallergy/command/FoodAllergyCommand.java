/*
 * Acts only on a single reload argument, in any letter case: the refresh task's reload-and-restart
 * runs first, then plugin.config is taken from getConfig(), and the sender gets a yellow
 * confirmation.
 */
package space.sea214.foodallergy.command;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import space.sea214.foodallergy.FoodAllergy;

public class FoodAllergyCommand implements CommandExecutor {

    private final FoodAllergy plugin;

    // 构造方法
    public FoodAllergyCommand(FoodAllergy plugin) {
        this.plugin = plugin;
    }

    // /foodallergy reload：重新加载配置并按新配置重启自动刷新任务，其他用法返回 false 以显示 usage
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, two arguments, or a word such as help return false, so the usage
        // "/foodallergy reload" is shown instead.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        plugin.getAllergyRefreshTask().reloadConfigAndRestartTask();
        // FoodEat 与 getAllergicAmount 读取 plugin.config，因此换成重新加载后的配置
        plugin.config = plugin.getConfig();
        sender.sendMessage(ChatColor.YELLOW + "FoodAllergy config reloaded.");
        return true;
    }
}
