/*
 * Sets how many times a card can be used, which only the card's owner may do. The card id and the
 * count from the arguments are checked in turn, the owner is read from gc_cards, and the new count
 * is written back with an UPDATE.
 */
package net.tormemex.giftcard.commands;

import net.tormemex.giftcard.Main;

import org.bukkit.command.CommandSender;

public class multiply {
    private Main plugin;

    public multiply(Main plugin) {
	this.plugin = plugin;
    }

    public void multiplyCard(CommandSender sender, String[] args) {
	if (!sender.hasPermission("giftcard.multiply")) {
	    sender.sendMessage(plugin.lang("noPermission"));
	    return;
	}
	if (args.length < 3) {
	    sender.sendMessage(plugin.lang("usageMultiply"));
	    return;
	}
	// The card id goes into the query text, so it must be a plain number
	try {
	    Integer.parseInt(args[1]);
	} catch (NumberFormatException e) {
	    sender.sendMessage(plugin.lang("inputCardIdError"));
	    return;
	}
	// A null owner means no row matched the id.
	String owner = plugin.sqlQueryGetString("SELECT owner FROM gc_cards WHERE id=" + args[1] + ";", "owner");
	if (owner == null) {
	    sender.sendMessage(plugin.lang("giftcardNotFound"));
	    return;
	} else {
	    try {
		// The count must be a whole number of at least 1, and either failure gives the same
		// message.
		Integer.parseInt(args[2]);
	    } catch (NumberFormatException e) {
		sender.sendMessage(plugin.lang("multiplyError2"));
		return;
	    }
	    if (Integer.parseInt(args[2]) < 1) {
		sender.sendMessage(plugin.lang("multiplyError2"));
		return;
	    }
	    if (sender.getName().equals(owner)) {
		// The column stores the count minus one, so a request for 3 uses writes 2, and info adds
		// the 1 back when it shows the card.
		int multiple = Integer.parseInt(args[2]) - 1;
		plugin.sqlQueryDel("UPDATE gc_cards SET multiple=" + String.valueOf(multiple) + " WHERE id=" + args[1] + ";");
		sender.sendMessage(plugin.lang("multiplySuccess").replace("{id}", args[1]).replace("{time}", args[2]));
	    } else {
		sender.sendMessage(plugin.lang("multiplyError"));
	    }
	}
    }

}
