/*
 * Shows the full details of one gift card to a command sender after checking permission, argument
 * shape and card access. getCardInfo reads the card row from gc_cards through the plugin's query
 * helper, uses only the first row returned, and prints each field as a labelled line with text
 * from plugin.lang. The owner sees the card freely, but any other sender must give the stored
 * password as the third argument. Item cards are decoded from one of two text formats before they
 * are listed.
 */
package net.tormemex.giftcard.commands;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tormemex.giftcard.InventoryUtil;
import net.tormemex.giftcard.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class info {
    private Main plugin;

    public info(Main plugin) {
	this.plugin = plugin;
    }

    /**
     * args[1] is the card id, and args[2] is the password, which is read only when the sender is
     * not the owner.
     */
    public void getCardInfo(CommandSender sender, String[] args) {
	String itemList = "";
	if (!sender.hasPermission("giftcard.check")) {
	    sender.sendMessage(plugin.lang("noPermission"));
	    return;
	}
	if (args.length < 2) {
	    sender.sendMessage(plugin.lang("usageInfo"));
	    return;
	}
	try {
	    // The parsed value is discarded: the parse only rejects a non-numeric id before the raw
	    // args[1] text goes into the query.
	    Integer.parseInt(args[1]);
	} catch (NumberFormatException e) {
	    sender.sendMessage(plugin.lang("inputCardIdError"));
	    return;
	}
	List<cardData> cardInfo = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE id=" + args[1] + ";");
	if (cardInfo.size() == 0) {
	    sender.sendMessage(plugin.lang("giftcardNotFound"));
	    return;
	}
	if (cardInfo.get(0).getOwner().equals(sender.getName())) {
	    // Going next
	} else {
	    // If not owner ask for password
	    try {
		// With no third argument, args[2] throws an index exception, and the catch below turns it
		// into the needPassword message.
		if (args[2].equals(cardInfo.get(0).getPassword())) {
		    // Going next
		} else {
		    sender.sendMessage(plugin.lang("wrongPassword"));
		    return;
		}
	    } catch (Exception e) {
		sender.sendMessage(plugin.lang("needPassword"));
		return;
	    }
	}
	sender.sendMessage(plugin.lang("checkHeader"));
	sender.sendMessage(ChatColor.GOLD + plugin.lang("id") + ": " + ChatColor.BLUE + cardInfo.get(0).getId());
	sender.sendMessage(ChatColor.GOLD + plugin.lang("owner") + ": " + ChatColor.BLUE + cardInfo.get(0).getOwner());
	sender.sendMessage(ChatColor.GOLD + plugin.lang("type") + ": " + ChatColor.BLUE + cardInfo.get(0).getType());

	if (cardInfo.get(0).getType().equals("money")) {
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("amount") + ": " + ChatColor.BLUE + Main.econ.format(cardInfo.get(0).getAmount()));
	} else if (cardInfo.get(0).getType().equals("item")) {
	    // The first three characters tag the payload format, and the data begins at index 4, one
	    // character after the tag.
	    if (cardInfo.get(0).getItem().substring(0, 3).equals("B64")) {
		Inventory dataInventoryHotbar = InventoryUtil.fromBase64(cardInfo.get(0).getItem().substring(4));
		// Only the first nine slots of the decoded inventory are listed.
		for (int i = 0; i < 9; i++) {
		    if (dataInventoryHotbar.getContents()[i] != null) {
			// Each entry gets a leading comma, so two slots holding 64 STONE and 3 DIRT build
			// ",STONE(64),DIRT(3)", and substring(1) below drops the first comma.
			itemList += "," + dataInventoryHotbar.getContents()[i].getType().toString() + "(" + dataInventoryHotbar.getContents()[i].getAmount() + ")";
		    }
		}
	    } else if (cardInfo.get(0).getItem().substring(0, 3).equals("MAT")) {
		String itemInven = cardInfo.get(0).getItem();
		// lastIndexOf(',') finds the last comma. A payload "1,64" gives material id "1" and amount
		// "64".
		String materialId = itemInven.substring(4, itemInven.lastIndexOf(','));
		String materialAmount = itemInven.substring(itemInven.lastIndexOf(',') + 1);
		ItemStack item = new ItemStack(Material.getMaterial(Integer.valueOf(materialId)), Integer.parseInt(materialAmount));
		// The leading space plays the same part as the comma above, so substring(1) removes it and
		// leaves only the name and amount.
		itemList = " " + item.getType().toString() + "(" + item.getAmount() + ")";
	    }
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("item") + ": " + ChatColor.BLUE + (itemList.substring(1)));
	} else if (cardInfo.get(0).getType().equals("command")) {
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("command") + ": " + ChatColor.BLUE + cardInfo.get(0).getCommand());
	} else if (cardInfo.get(0).getType().equals("permission")) {
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("permission") + ": " + ChatColor.BLUE + cardInfo.get(0).getPermission());
	}

	if (cardInfo.get(0).getMultiple() != null) {
	    // The column holds the use count minus one, as multiply writes it, so a stored 4 prints as
	    // 5 time(s).
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("multipleUse") + ": " + ChatColor.BLUE + (cardInfo.get(0).getMultiple() + 1) + " time(s)");
	} else {
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("multipleUse") + ": " + ChatColor.BLUE + "0 time");
	}

	if (cardInfo.get(0).getExpired() != null) {
	    SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM/yyyy HH:mm");
	    // The expiry is kept as epoch milliseconds in text and is shown in the default time zone
	    // as weekday, day/month/year and 24-hour time.
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("expiredDate") + ": " + ChatColor.BLUE + format.format(new Date(Long.parseLong(cardInfo.get(0).getExpired()))));
	} else {
	    sender.sendMessage(ChatColor.GOLD + plugin.lang("expiredDate") + ": " + ChatColor.BLUE + "never");
	}

	sender.sendMessage(ChatColor.GOLD + plugin.lang("password") + ": " + ChatColor.BLUE + cardInfo.get(0).getPassword());
	sender.sendMessage(ChatColor.GOLD + plugin.lang("serial") + ": " + ChatColor.BLUE + cardInfo.get(0).getSerial());
    }
}
