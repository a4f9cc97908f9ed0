/*
 * Runs the admin subcommands "info", "list" and "remove", where args[1] picks the action and each
 * action first checks its own giftcard.admin permission. Each action builds SQL against the
 * gc_cards table and passes it to the plugin's query helpers, getting rows back as cardData.
 * "info" prints one card's fields by type, "list" pages a player's cards seven at a time, and
 * "remove" deletes a card by id.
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

public class admin {

    private Main plugin;
    public admin(Main plugin) {
        this.plugin = plugin;
    }

	/**
	 * Callers route here only when args[0] is "admin", so args has at least one element and a
	 * length of 1 means no action was given.
	 */
	public void adminCommand(CommandSender sender,String[] args){
		if (args.length==1) {
			sender.sendMessage(plugin.lang("usageAdmin"));
		} else if (args[1].equalsIgnoreCase("info")){

			String itemList="";
			if (!sender.hasPermission("giftcard.admin.info")) {
				sender.sendMessage( plugin.lang("noPermission") );
				return;
			}
			if (args.length<3) {
				sender.sendMessage( plugin.lang("usageAdminInfo") );
				return;
			}
			// The id is checked as an integer before it is joined into the SQL text, so only a
			// number reaches the query.
			try {
				Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				sender.sendMessage(plugin.lang("inputCardIdError"));
				return;
			}
			List<cardData> cardInfo = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE id="+args[2]+";");
			if(cardInfo.size()==0){sender.sendMessage(plugin.lang("giftcardNotFound"));return;}
			sender.sendMessage(plugin.lang("checkHeader"));
			sender.sendMessage(ChatColor.GOLD+plugin.lang("id")+": "+ChatColor.BLUE+cardInfo.get(0).getId());
			sender.sendMessage(ChatColor.GOLD+plugin.lang("owner")+": "+ChatColor.BLUE+cardInfo.get(0).getOwner());
			sender.sendMessage(ChatColor.GOLD+plugin.lang("type")+": "+ChatColor.BLUE+cardInfo.get(0).getType());
			if(cardInfo.get(0).getType().equals("money")){
				sender.sendMessage(ChatColor.GOLD+plugin.lang("amount")+": "+ChatColor.BLUE+Main.econ.format(cardInfo.get(0).getAmount()));
			} else if(cardInfo.get(0).getType().equals("item")){
				// The item column starts with a three-letter tag. "B64" marks a serialized
				// inventory whose data begins at index 4, skipping one separator character, and
				// only its first nine slots (the hotbar) are listed.
				if(cardInfo.get(0).getItem().substring(0, 3).equals("B64")){
					Inventory dataInventoryHotbar = InventoryUtil.fromBase64( cardInfo.get(0).getItem().substring(4));
					for(int i=0;i<9;i++){
						if (dataInventoryHotbar.getContents()[i] != null){
							itemList+=","+dataInventoryHotbar.getContents()[i].getType().toString()+"("+dataInventoryHotbar.getContents()[i].getAmount()+")";
						}
					}
				} else if(cardInfo.get(0).getItem().substring(0, 3).equals("MAT")){ // One item material ID,amount
					String itemInven = cardInfo.get(0).getItem();
					// The text between index 4 and the last comma is the numeric material id, and
					// the text after that comma is the stack size.
					String materialId = itemInven.substring(4, itemInven.lastIndexOf(','));
					String materialAmount = itemInven.substring(itemInven.lastIndexOf(',')+1);
					ItemStack item = new ItemStack(Material.getMaterial(Integer.valueOf(materialId)), Integer.parseInt(materialAmount));
					itemList+=" "+item.getType().toString()+"("+item.getAmount()+")";
				}
			// Each entry was added with a leading separator, and substring(1) drops that first
			// character.
			sender.sendMessage(ChatColor.GOLD+plugin.lang("item")+": "+ChatColor.BLUE+itemList.substring(1));
			} else if (cardInfo.get(0).getType().equals("command")){
				sender.sendMessage(ChatColor.GOLD+plugin.lang("command")+": "+ChatColor.BLUE+cardInfo.get(0).getCommand());
			} else if (cardInfo.get(0).getType().equals("permission")){
				sender.sendMessage(ChatColor.GOLD+plugin.lang("permission")+": "+ChatColor.BLUE+cardInfo.get(0).getPermission());
			}

			// The displayed use count is the stored multiple value plus one, so a stored 2 prints
			// "3 time(s)".
			if(!(cardInfo.get(0).getMultiple()==null)){sender.sendMessage(ChatColor.GOLD+plugin.lang("multipleUse")+": "+ChatColor.BLUE+String.valueOf(cardInfo.get(0).getMultiple()+1)+" time(s)");} 
			else { sender.sendMessage(ChatColor.GOLD+plugin.lang("multipleUse")+": "+ChatColor.BLUE+"0 time");}
			if(!(cardInfo.get(0).getExpired()==null)){
				SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM/yyyy HH:mm");	
				// The expired column holds epoch milliseconds as a string, which is parsed into a
				// Date for formatting.
				sender.sendMessage(ChatColor.GOLD+plugin.lang("expiredDate")+": "+ChatColor.BLUE+format.format(new Date(Long.parseLong(cardInfo.get(0).getExpired()))));
			} else { sender.sendMessage(ChatColor.GOLD+plugin.lang("expiredDate")+": "+ChatColor.BLUE+"never");}
			sender.sendMessage(ChatColor.GOLD+plugin.lang("password")+": "+ChatColor.BLUE+cardInfo.get(0).getPassword());
		} else if(args[1].equalsIgnoreCase("list")){
			if(!sender.hasPermission("giftcard.admin.list")){sender.sendMessage( plugin.lang("noPermission") );return;}

			if(args.length==3){
				// Doubling single quotes keeps the player name inside the SQL string literal.
				List<cardData> cardListPlayer = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE owner='"+args[2].replace("'", "''")+"';");
				// The page count rounds up over pages of seven cards, so 15 cards give
				// ceil(15/7.0) = 3.
				sender.sendMessage(plugin.lang("listHeader")+ChatColor.YELLOW+plugin.lang("page")+"1/"+((int) Math.ceil(cardListPlayer.size()/7.0))+" ---");
				sender.sendMessage(ChatColor.GRAY.toString()+ChatColor.ITALIC.toString()+plugin.lang("id")+"."+plugin.lang("type"));
				if(cardListPlayer.size()==0){ sender.sendMessage(plugin.lang("nocardAdmin").replace("{player}", args[2])); return;}
				for(int i=0;i<cardListPlayer.size();i++){
					if(i<7){sender.sendMessage(ChatColor.YELLOW+String.valueOf(cardListPlayer.get(i).getId())+". "+ChatColor.BLUE+cardListPlayer.get(i).getType());}
				}
			} else if(args.length>3){
				List<cardData> cardListPlayer = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE owner='"+args[2].replace("'", "''")+"';");		
				int startFrom = 0;
				try {
					Integer.parseInt(args[3]);
				} catch (NumberFormatException e) {
					sender.sendMessage(ChatColor.RED + "Page number must be a number!");
					return;
				}
				// The page number maps to a zero-based start index: page 3 gives 3*7-7 = 14, so
				// the loop prints rows 14 to 20. Page 1, page 0 and negative pages all start at 0.
				if(Integer.valueOf(args[3])<=1) { startFrom=0; } 
				else { startFrom = (Integer.valueOf(args[3])*7)-7; }

				sender.sendMessage(plugin.lang("listHeader")+ChatColor.YELLOW+plugin.lang("page")+args[3]+"/"+((int) Math.ceil(cardListPlayer.size()/7.0))+" ---");
				sender.sendMessage(ChatColor.GRAY.toString()+ChatColor.ITALIC.toString()+plugin.lang("id")+plugin.lang("type"));
				if(cardListPlayer.size()==0){ sender.sendMessage(plugin.lang("nocardAdmin").replace("{player}", args[2])); return;}
				for(int i=startFrom;i<cardListPlayer.size();i++){
					if(i<startFrom+7){sender.sendMessage(ChatColor.YELLOW+String.valueOf(cardListPlayer.get(i).getId())+". "+ChatColor.BLUE+cardListPlayer.get(i).getType());}
				}
			} else { sender.sendMessage(plugin.lang("usageAdminList")); return; }
		} else if(args[1].equalsIgnoreCase("remove")){
			if(!sender.hasPermission("giftcard.admin.remove")){sender.sendMessage( plugin.lang("noPermission") );return;}
			// ArrayIndexOutOfBoundsException is also caught because no length check comes before
			// args[2] in this branch.
			try {
				Integer.parseInt(args[2]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				sender.sendMessage(plugin.lang("inputCardIdError"));
				return;
			}
			plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+args[2]+";");
			sender.sendMessage(ChatColor.GREEN+plugin.lang("removedAdmin")+" #"+args[2]);
		}
	}
}
