/*
 * Lets a player redeem a gift card stored in the gc_cards table, either by numeric id plus
 * password or by serial alone. The card's type column picks one of four payouts: money through
 * Main.econ, items into the inventory, a command run by console or player, or a permission through
 * Main.perms. Each payout sits behind its own giftcard.redeem.* permission. redeemCard checks the
 * arguments, resets the shared fields and dispatches. Each helper then loads the row into those
 * fields, deletes an expired card, checks the password or serial, pays out, and finally deletes
 * the card or lowers its multiple count.
 */
package net.tormemex.giftcard.commands;

import java.sql.SQLException;

import net.tormemex.giftcard.InventoryUtil;
import net.tormemex.giftcard.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_6_R2.inventory.CraftInventoryCustom;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class redeem {
private Main plugin;
/**
 * Hold the card row being redeemed; the helpers write them and then read them back instead of
 * passing values around, so they persist on the instance between calls.
 */
String cardType, Password, itemInven, Command, Permission, expired, Serial;
int getSqlDataInt, amount;

    public redeem(Main plugin) {
        this.plugin = plugin;
    }
	
	/**
	 * Counters that redeemItem increments rather than assigns, so they depend on redeemCard
	 * zeroing them before every redemption.
	 */
	int emptySlot = 0;
	int slotNeeded = 0;
	/**
	 * Remaining extra uses of the card; null or 0 means this redemption deletes the row, any other
	 * value is decremented instead.
	 */
	Integer multiple;
/**
 * args[0] is not read; three arguments mean id and password, two mean serial, and any other count
 * prints both usage lines.
 */
public void redeemCard(CommandSender sender, String[] args) {
	
	if (!(sender instanceof Player)) {
	    sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
	    return;
	}
    
	//#redeem arg[]
	if (args.length == 3) {
		// Reset because the fields survive from the previous command on this instance; without it,
		// emptySlot and slotNeeded would keep counting from the last item redemption.
		cardType = null;
		Password = null;
		itemInven = null;
		Command = null;
		getSqlDataInt = 0;
		amount = 0;
		emptySlot = 0;
		slotNeeded = 0;
		//check if arg[1] is a int (id)
		try {
	        // The parsed value is discarded; this only rejects ids that are not a valid int, e.g.
	        // "12" passes while "abc" or "99999999999" report inputCardIdError.
	        Integer.parseInt(args[1]);
	    } catch (NumberFormatException e) {
	         e.printStackTrace();
	         sender.sendMessage(plugin.lang("inputCardIdError"));
	         return;
	    }
		
		try {
			// A type that matches none of the four names falls through every branch and the player
			// gets no message.
			cardType = plugin.sqlQueryGetString("SELECT type FROM gc_cards WHERE id="+args[1]+";", "type");
			if (cardType.equalsIgnoreCase("money")) {
				if (!sender.hasPermission("giftcard.redeem.money")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemMoney(sender, args);
			} else if (cardType.equalsIgnoreCase("item")) {
				if (!sender.hasPermission("giftcard.redeem.item")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemItem(sender, args);
			} else if (cardType.equalsIgnoreCase("command")) {
				if (!sender.hasPermission("giftcard.redeem.command")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemCommand(sender, args);
			} else if (cardType.equalsIgnoreCase("permission")) {
				if (sender.hasPermission("giftcard.redeem.permission")) {
					redeemPermission(sender, args);
				} else {
					sender.sendMessage(plugin.lang("noPermission"));
				}
			}
		} catch (SQLException e) {
			sender.sendMessage(plugin.lang("giftcardNotFound"));
	    } catch (NullPointerException e) {
	    	sender.sendMessage(plugin.lang("giftcardNotFound"));
	    }
	//#redeem arg[] arg[]
	} else if (args.length == 2) {
		cardType = null;
		Serial = null;
		itemInven = null;
		Command = null;
		getSqlDataInt = 0;
		amount = 0;
		emptySlot = 0;
		slotNeeded = 0;
		
		// the serial goes into SQL string literals, so quote characters must not reach the queries
		if (args[1].indexOf('\'') >= 0 || args[1].indexOf('\\') >= 0) {
			sender.sendMessage(plugin.lang("giftcardNotFound"));
			return;
		}
		
		try {
			cardType = plugin.sqlQueryGetString("SELECT type FROM gc_cards WHERE serial='"+args[1]+"';", "type");
			if (cardType.equalsIgnoreCase("money")) {
				if (!sender.hasPermission("giftcard.redeem.money")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemMoney(sender, args);
			} else if (cardType.equalsIgnoreCase("item")) {
				if (!sender.hasPermission("giftcard.redeem.item")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemItem(sender, args);
			} else if (cardType.equalsIgnoreCase("command")) {
				if (!sender.hasPermission("giftcard.redeem.command")) {
					sender.sendMessage(plugin.lang("noPermission"));
					return;
				}
				redeemCommand(sender, args);
			} else if (cardType.equalsIgnoreCase("permission")) {
				if (sender.hasPermission("giftcard.redeem.permission")) {
					redeemPermission(sender, args);
				} else {
					sender.sendMessage(plugin.lang("noPermission"));
				}
			}
		} catch (SQLException e) {
			sender.sendMessage(plugin.lang("giftcardNotFound"));
	    } catch (NullPointerException e) {
	    	sender.sendMessage(plugin.lang("giftcardNotFound"));
	    }
    } else {
		sender.sendMessage(plugin.lang("usageRedeem"));
		sender.sendMessage(plugin.lang("usageRedeemSerial"));
	}
}
/**
 * Runs the id-keyed and serial-keyed lookups together, and which set produces the card depends on
 * whether args[1] is an id or a serial.
 */
private void redeemMoney(CommandSender sender, String[] args) throws SQLException {
	amount = plugin.sqlQueryGetInt("SELECT amount FROM gc_cards WHERE id="+args[1]+";", "amount");
	Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+args[1]+";", "password");
	// Looked up by the serial itself, so it is non-null only when a row with that serial exists,
	// which is what the serial check below relies on.
	Serial = plugin.sqlQueryGetString("SELECT serial FROM gc_cards WHERE serial='"+args[1]+"';", "serial");
	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+args[1]+";", "multiple");
	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+args[1]+";", "expired");
	if (args.length == 2) {
		// For the serial form, this replaces the id-keyed expiry with one read through the
		// parameterised overload.
		expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial=?;", "expired", args[1]);
	}

	if (expired != null) {
	// expired holds a millisecond timestamp as text and a null value means the card never expires;
	// e.g. a stored 5000 is below the current clock, so the card is deleted and nothing is paid.
	if (System.currentTimeMillis() > Double.parseDouble(expired)) {
		sender.sendMessage(plugin.lang("cardExpired"));
		// Both deletes run because args[1] may be either key; only the one matching its form
		// removes the card.
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial=?;", args[1]);
		return;
		}
	}
	
	if (args.length == 3) {
		// The password match is case-sensitive, while the serial check below ignores case.
		if (!args[2].equals(Password)) {
		sender.sendMessage(plugin.lang("wrongPassword"));
			return;
		}
	} else {
    	if (!args[1].equalsIgnoreCase(Serial)){
    		sender.sendMessage(plugin.lang("wrongSerial"));
    		return;
      }
    	// The serial form re-reads amount, multiple and expiry by serial, replacing the values
    	// read by id above.
    	amount = plugin.sqlQueryGetInt("SELECT amount FROM gc_cards WHERE serial='"+args[1]+"';", "amount");
    	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE serial='"+args[1]+"';", "multiple");
    	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial='"+args[1]+"';", "expired");
	}
    Main.econ.depositPlayer(sender.getName(), amount);
    sender.sendMessage(plugin.lang("redeemedMoney").replace("{money}", ChatColor.BLUE + Main.econ.format(amount)));
	
    // Worked example: multiple 2 becomes 1, then 0, and the third redemption deletes the row, so
    // the card pays out three times in all.
    if (multiple == null || multiple == 0) {
	plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
	plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial='"+args[1]+"';");
    } else {
    plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE id="+args[1]+";");
	plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE serial='"+args[1]+"';");
	}
}
/**
 * Follows the same load, expiry and credential steps as redeemMoney, then decodes the stored item
 * text and gives the items only if the inventory has room.
 */
private void redeemItem(CommandSender sender, String[] args) throws SQLException {
	itemInven = plugin.sqlQueryGetString("SELECT item FROM gc_cards WHERE id="+args[1]+";", "item");
	Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+args[1]+";", "password");
	Serial = plugin.sqlQueryGetString("SELECT serial FROM gc_cards WHERE serial='"+args[1]+"';", "serial");
	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+args[1]+";", "multiple");
	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+args[1]+";", "expired");
	if (args.length == 2) {
		expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial=?;", "expired", args[1]);
	}
	
	if (expired != null) {
		if (System.currentTimeMillis() > Double.parseDouble(expired)) {
		sender.sendMessage(plugin.lang("cardExpired"));
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial=?;", args[1]);
		return;
		}
	}
    if (args.length == 3) {
    	if (!args[2].equals(Password)){
    		sender.sendMessage(plugin.lang("wrongPassword"));
			return;
    	}
    } else {
    	if (!args[1].equalsIgnoreCase(Serial)){
    		sender.sendMessage(plugin.lang("wrongSerial"));
    		return;
    	}
    	itemInven = plugin.sqlQueryGetString("SELECT item FROM gc_cards WHERE serial='"+args[1]+"';", "item");
    	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE serial='"+args[1]+"';", "multiple");
    	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial='"+args[1]+"';", "expired");
    }
    	Player player = (Player) sender;
        ItemStack[] giftItem;
    // The first three characters select the format, and index 3 is a separator skipped by
    // substring(4).
    if (itemInven.substring(0, 3).equals("B64")) {
    	giftItem = InventoryUtil.fromBase64(itemInven.substring(4)).getContents();
    } else if (itemInven.substring(0, 3).equals("MAT")) {
    	// Worked example: "MAT 357,64" gives materialId "357" and materialAmount "64", split at
    	// the last comma.
    	String materialId = itemInven.substring(4, itemInven.lastIndexOf(','));
    	String materialAmount = itemInven.substring(itemInven.lastIndexOf(',')+1);
    	// Nine-slot holder with the single stack at index 1, so the copy loop below finds it.
    	Inventory gifts = new CraftInventoryCustom(null, 9);
    	//MAT 357,64
    	ItemStack item = new ItemStack(Material.getMaterial(Integer.valueOf(materialId)), Integer.parseInt(materialAmount));
    	
    	gifts.setItem(1, item);
    	giftItem = gifts.getContents();
    } else {
    	// An unrecognised prefix ends here with no message, and the card is neither deleted nor
    	// decremented.
    	return;	
    }
		// Empty slots are null entries, e.g. six free slots can take a gift of up to six non-null
		// stacks.
		for (ItemStack is : player.getInventory().getContents()) {
			if (is == null) emptySlot++;
		}
		for (ItemStack is : giftItem) {
			if (is != null) slotNeeded++;
		}
		if (emptySlot >= slotNeeded) {
		// Reads indices 0 to 8, so giftItem needs at least nine entries; the MAT path supplies
		// exactly nine.
		for(int i=0; i<9; i++) {
			if (giftItem[i] != null) {
				player.getInventory().addItem(giftItem[i]);
			}
		}
		sender.sendMessage(plugin.lang("redeemedItem"));
		} else {
			sender.sendMessage(plugin.lang("notEnoughSlot"));
			// Returning before the delete or update leaves the card usable once space is made.
			return;
		}
		if (multiple == null || multiple == 0) {
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial='"+args[1]+"';");
	    } else {
			plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE id="+args[1]+";");
			plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE serial='"+args[1]+"';");
		}
}
/**
 * Same steps as redeemMoney, but the payout runs a stored command text.
 */
private void redeemCommand(CommandSender sender, String[] args) throws SQLException {
	
	Command = plugin.sqlQueryGetString("SELECT command FROM gc_cards WHERE id="+args[1]+";", "command");
	Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+args[1]+";", "password");
	Serial = plugin.sqlQueryGetString("SELECT serial FROM gc_cards WHERE serial='"+args[1]+"';", "serial");
	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+args[1]+";", "multiple");
	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+args[1]+";", "expired");
	if (args.length == 2) {
		expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial=?;", "expired", args[1]);
	}
	if (expired != null) {
		if (System.currentTimeMillis() > Double.parseDouble(expired)) {
			sender.sendMessage(plugin.lang("cardExpired"));
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial=?;", args[1]);
			return;
		}
	}
	if (args.length == 3) {
		if (!args[2].equals(Password)) {
			sender.sendMessage(plugin.lang("wrongPassword"));
			return;
		}
	} else {
		if (!args[1].equalsIgnoreCase(Serial)){
			sender.sendMessage(plugin.lang("wrongSerial"));
			return;
		}
		Command = plugin.sqlQueryGetString("SELECT command FROM gc_cards WHERE serial='"+args[1]+"';", "command");
		multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE serial='"+args[1]+"';", "multiple");
		expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial='"+args[1]+"';", "expired");
	}
	
	Player player = (Player) sender;
		  
	// A leading "#" runs the command as the console after swapping "@p" for the player's name,
	// e.g. "#give @p diamond 1" for Steve runs "give Steve diamond 1".
	if (Command.startsWith("#")) {
		Command = Command.substring(1);
		Command = Command.replace("@p", sender.getName());
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Command);
		sender.sendMessage(plugin.lang("redeemedConsole").replace("{command}", ChatColor.BLUE + Command));
	} else {
		// Without "#", the text goes through Player.chat as if the player typed it, so a leading
		// slash runs it as the player's own command under their own permissions.
		player.chat(Command);
		sender.sendMessage(plugin.lang("redeemedCommand").replace("{command}", ChatColor.BLUE + Command));
	}
	if (multiple == null || multiple == 0) {
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial='"+args[1]+"';");
	} else {
		plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE id="+args[1]+";");
		plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE serial='"+args[1]+"';");
	}
}
/**
 * Same steps as redeemMoney, with the payout being a permission node granted through Main.perms.
 */
private void redeemPermission(CommandSender sender, String[] args) throws SQLException {
	
	Permission = plugin.sqlQueryGetString("SELECT permission FROM gc_cards WHERE id="+args[1]+";", "permission");
	Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+args[1]+";", "password");
	Serial = plugin.sqlQueryGetString("SELECT serial FROM gc_cards WHERE serial='"+args[1]+"';", "serial");
	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+args[1]+";", "multiple");
	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+args[1]+";", "expired");
	if (args.length == 2) {
		expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial=?;", "expired", args[1]);
	}
	if (expired != null) {
		if (System.currentTimeMillis() > Double.parseDouble(expired)) {
			sender.sendMessage(plugin.lang("cardExpired"));
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial=?;", args[1]);
			return;
		}
	}
	if (args.length == 3) {
		if (!args[2].equals(Password)) {
			sender.sendMessage(plugin.lang("wrongPassword"));
			return;
		}
	} else {
		if (!args[1].equalsIgnoreCase(Serial)){
			sender.sendMessage(plugin.lang("wrongSerial"));
			return;
		}
    	Permission = plugin.sqlQueryGetString("SELECT permission FROM gc_cards WHERE serial='"+args[1]+"';", "permission");
    	multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE serial='"+args[1]+"';", "multiple");
    	expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE serial='"+args[1]+"';", "expired");
	}
	Player player = (Player) sender;

	// The confirmation is sent before the grant is made.
	sender.sendMessage(plugin.lang("redeemedPermission").replace("{permission}", ChatColor.BLUE + Permission));
	Main.perms.playerAdd(player, Permission);
	
	if (multiple == null || multiple == 0) {
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[1]+";");
		plugin.sqlQueryDel("DELETE FROM gc_cards WHERE serial='"+args[1]+"';");
	} else {
		plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE id="+args[1]+";");
		plugin.sqlQueryDel("UPDATE gc_cards SET multiple="+String.valueOf(multiple-1)+" WHERE serial='"+args[1]+"';");
	}
}
}
