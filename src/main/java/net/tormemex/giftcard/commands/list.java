/*
 * Lists the gift cards the sender owns, seven per page, taking the page number from the optional
 * second argument. All of the sender's cards are fetched at once, and the page is cut from that
 * list in memory.
 */
package net.tormemex.giftcard.commands;

import java.util.List;

import net.tormemex.giftcard.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class list {
    private Main plugin;

    public list(Main plugin) {
	this.plugin = plugin;
    }

    public void giftList(CommandSender sender, String[] args) {
	if (!sender.hasPermission("giftcard.list")) {
	    sender.sendMessage(plugin.lang("noPermission"));
	    return;
	}

	// Cards are matched by the sender's name in the owner column, in whatever order the query
	// returns them.
	List<cardData> cardListPlayer = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE owner='" + sender.getName() + "';");
	int startFrom = 0;
	if (args.length > 1) {
	    try {
		Integer.parseInt(args[1]);
	    } catch (NumberFormatException e) {
		sender.sendMessage(ChatColor.RED + "Page number must be a number!");
		return;
	    }
	    // A page number of 1, 0 or anything below starts at the first card.
	    if (Integer.valueOf(args[1]) <= 1) {
		startFrom = 0;
	    } else {
		// Page n starts at index 7n - 7, so page 3 starts at index 14 and shows indices 14 to 20.
		startFrom = Integer.valueOf(args[1]) * 7 - 7;
	    }

	    // The page count rounds up, so 15 cards give 3 pages; a page past the end prints the
	    // headers but no rows.
	    sender.sendMessage(plugin.lang("listHeader") + ChatColor.YELLOW + plugin.lang("page") + args[1] + "/" + (int) Math.ceil((cardListPlayer.size()) / 7.0) + " ---");
	    sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC.toString() + (plugin.lang("id") + plugin.lang("type")));
	    if (cardListPlayer.size() == 0) {
		sender.sendMessage(plugin.lang("nocard").replace("{player}", "You"));
		return;
	    }
	    // The loop runs to the end of the list but prints only the seven rows from startFrom.
	    for (int i = startFrom; i < cardListPlayer.size(); i++) {
		if (i < startFrom + 7) {
		    sender.sendMessage(ChatColor.YELLOW + String.valueOf(cardListPlayer.get(i).getId()) + ". " + ChatColor.BLUE + cardListPlayer.get(i).getType());
		}
	    }
	} else {
	    sender.sendMessage(plugin.lang("listHeader") + ChatColor.YELLOW + plugin.lang("page") + "1/" + (int) Math.ceil((cardListPlayer.size()) / 7.0) + " ---");
	    sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC.toString() + (plugin.lang("id") + "." + plugin.lang("type")));
	    if (cardListPlayer.size() == 0) {
		sender.sendMessage(plugin.lang("nocard").replace("{player}", "You"));
		return;
	    }
	    for (int i = 0; i < cardListPlayer.size(); i++) {
		if (i < 7) {
		    sender.sendMessage(ChatColor.YELLOW + String.valueOf(cardListPlayer.get(i).getId()) + ". " + ChatColor.BLUE + cardListPlayer.get(i).getType());
		}
	    }

	}
    }
}
