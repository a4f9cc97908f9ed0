/*
 * Prints a fixed banner to whoever ran the command, giving the plugin's version, author and web
 * page and pointing to /giftcard help; it reads no state and checks no permission.
 */
package net.tormemex.giftcard.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class plugininfo {
    public void information(CommandSender sender) {
	sender.sendMessage(ChatColor.YELLOW + "@--------------[" + ChatColor.GOLD + " GiftCard " + ChatColor.YELLOW + "]--------------@");
	sender.sendMessage(ChatColor.GREEN + "Version : " + ChatColor.BLUE + "2.0 r2");
	sender.sendMessage(ChatColor.GREEN + "Created by : " + ChatColor.BLUE + "Alex Sample");
	sender.sendMessage(ChatColor.GREEN + "Web : " + ChatColor.BLUE + "plugins.example/giftcard/");
	sender.sendMessage(ChatColor.GREEN + "For help type " + ChatColor.BLUE + "/giftcard help");
    }
}
