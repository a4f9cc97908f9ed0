/*
 * Handles creating gift cards of four kinds: money, item, command and permission. createCard
 * reloads the fee from config, reads the kind from args[1], checks the kind's permission, then
 * calls the matching creator. Each creator charges the creation fee unless the sender has
 * giftcard.create.admin. It then inserts a gc_cards row with a generated password and serial, and
 * prints the card's details. passCreator and serialCreator store their results in the shared
 * fields passwd and serial while the INSERT string is built, and the messages that follow read
 * those fields. A "-c" flag makes cardMake hand the player a labelled paper card.
 */
package net.tormemex.giftcard.commands;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.tormemex.giftcard.InventoryUtil;
import net.tormemex.giftcard.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class create {
    private Main plugin;
    /**
     * Built fresh by createItem for each card as a comma-prefixed list such as
     * ",STONE(64),DIRT(3)"; the leading comma is cut off when it is sent.
     */
    String itemList;
    private String createWhat;
    /**
     * Id returned by plugin.sqlQuery for the latest INSERT; it is shown to the sender and passed
     * to cardMake.
     */
    private int lastID;
    /**
     * Reloaded from the config key "fee" at the start of every createCard call, so a config change
     * applies on the next command.
     */
    private int fee;

    public create(Main plugin){
        this.plugin = plugin;
    }

    /**
     * Overwritten by passCreator and serialCreator on each card, then read back for the chat
     * output; one instance should not build two cards at once.
     */
    private String passwd = "";
    private String serial = "";
    private final SecureRandom random = new SecureRandom();

    /**
     * The 26 lowercase letters, indexed 0 to 25 by passCreator and randomCN.
     */
    private String[] pass_char = { "a", "b", "c", "d", "e", "f", "g", "h",
    "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };

    public void createCard(CommandSender sender, String[] args){
        fee = plugin.config.getConfig().getInt("fee");
        try{
            // A bare "create" with no kind throws here and gets the general usage message.
            createWhat = args[1];
        }catch (ArrayIndexOutOfBoundsException e){
            sender.sendMessage(plugin.lang("usageCreate"));
            return;
        }
        if(createWhat.equalsIgnoreCase("money")){
            if(!sender.hasPermission("giftcard.create.money")){
                sender.sendMessage(plugin.lang("noPermission"));
                return;
            }
            try{
                // args[2] is the amount, parsed as a double, so "100" and "12.5" both work; a
                // missing amount throws before createMoney runs.
                createMoney(sender,Double.parseDouble(args[2]),args);
            }catch (java.lang.NumberFormatException e){
                sender.sendMessage(plugin.lang("amountError"));
                return;
            }catch (ArrayIndexOutOfBoundsException e){

            }
            // Runs after the attempt, and only matters when the attempt threw because args[2] was
            // missing.
            if(args.length < 3){
                sender.sendMessage(plugin.lang("usageCreateMoney"));
                return;
            }
        }else if(createWhat.equalsIgnoreCase("item")){
            if(!sender.hasPermission("giftcard.create.item")){
                sender.sendMessage(plugin.lang("noPermission"));
                return;
            }
            try{
                createItem(sender,args);
            }catch (ArrayIndexOutOfBoundsException e){

            }
        }else if(createWhat.equalsIgnoreCase("command")){
            if(!sender.hasPermission("giftcard.create.command")){
                sender.sendMessage(plugin.lang("noPermission"));
                return;
            }
            try{
                String commands = args[2];
                // A trailing "-c" is left out of the joined command. For example, args
                // create,command,give,@p,stone,-c gives words 5 and the command "give @p stone".
                int words = args[args.length-1].equalsIgnoreCase("-c") ? args.length-1 : args.length;
                for(int i = 3; i < words; i++) {
                    commands+= " "+args[i];

                }
                createCommand(sender,commands,args);
            }catch (ArrayIndexOutOfBoundsException e){

            }
            // Reached with fewer than three arguments, when args[2] threw before any fee was
            // charged.
            if(args.length < 3){
                sender.sendMessage(plugin.lang("usageCreateCommand"));
                return;
            }
        }else if(createWhat.equalsIgnoreCase("permission")){
            if(!sender.hasPermission("giftcard.create.permission")){
                sender.sendMessage(plugin.lang("noPermission"));
                return;
            }
            try{
                // args[2] is the permission node. createPermission reads args[3] for the flag, and
                // the catch covers its absence.
                createPermission(sender,args[2],args);
            }catch (ArrayIndexOutOfBoundsException e){

            }
            if(args.length < 3){
                sender.sendMessage(plugin.lang("usageCreatePermission"));
                return;
            }
        }else{
            sender.sendMessage(plugin.lang("giftType"));
            return;
        }
    }

    private void createMoney(CommandSender sender, Double amount,String[] args){
        // Amounts below 1, such as 0.5 or negative values, are refused before any money moves.
        if(amount < 1){
            sender.sendMessage(plugin.lang("createError0"));
            return;
        }
        if(!sender.hasPermission("giftcard.create.admin")){
            if(!(Main.econ.getBalance(sender.getName()) >= fee)){
                sender.sendMessage(plugin.lang("notEnoughMoneyCreate"));
                return;
            }else{
                // Senders who must also pay the amount need fee plus amount up front. For example,
                // fee 10 and amount 100 need 110, so the fee is never taken when the amount cannot
                // be covered.
                if(!sender.hasPermission("giftcard.create.money.admin") && !sender.isOp() && !(Main.econ.getBalance(sender.getName()) >= fee + amount)){
                    sender.sendMessage(plugin.lang("notEnoughMoney"));
                    return;
                }
                Main.econ.withdrawPlayer(sender.getName(), fee);
                // With feeuser "server" the fee is only withdrawn; otherwise it is paid to that
                // account.
                if(!"server".equals(plugin.feeuser)){
                    Main.econ.depositPlayer(plugin.feeuser,fee);
                }
                sender.sendMessage(plugin.lang("createFee")+Main.econ.format(fee));
            }
        }
        // Ops and holders of giftcard.create.money.admin create money cards without paying the
        // amount.
        if(!sender.hasPermission("giftcard.create.money.admin") && !sender.isOp()){
            if(!(Main.econ.getBalance(sender.getName()) >= amount)){
                sender.sendMessage(plugin.lang("notEnoughMoney"));
                return;
            }else{
                Main.econ.withdrawPlayer(sender.getName(), amount);
            }
        }
        // passCreator and serialCreator run while this string is built, which sets passwd and
        // serial for the messages below. The amount is written as a Double, for example 100.0.
        lastID = plugin.sqlQuery("INSERT INTO gc_cards (owner,type,amount,password,serial) VALUES('"+sender.getName()+"','money',"+amount+",'"+passCreator()+"','"+serialCreator("m",sender.getName())+"');");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("giftcardCreated"));
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("id")+": " + ChatColor.GOLD + lastID);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("type")+": " + ChatColor.GOLD + "money");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("amount")+": " + ChatColor.GOLD + Main.econ.format(amount));
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("password")+": " + ChatColor.GOLD + passwd);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("serial")+": " + ChatColor.GOLD + serial);
        // The flag is expected as the fourth argument, as in "create money 100 -c".
        if(args[3].equalsIgnoreCase("-c")&&sender.hasPermission("giftcard.card")){
            cardMake(args,lastID,sender);
        }
    }

    private void createItem(CommandSender sender, String[] args){
        // Only players qualify, because the card's contents come from the hotbar.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return;
        }
        itemList = "";
        Player player = (Player) sender;
        int hasItem = 0;
        // Slots 0 to 8 are the hotbar; at least one of them must hold something.
        for(int i = 0 ; i < 9 ; i++) {
            if (player.getInventory().getItem(i) != null){
                hasItem++;
            }
        }
        if(hasItem == 0){
            sender.sendMessage(plugin.lang("noItem"));
            return;
        }
        if(!sender.hasPermission("giftcard.create.admin")){
            if(!(Main.econ.getBalance(sender.getName()) >= fee)){
                sender.sendMessage(plugin.lang("notEnoughMoneyCreate"));
                return;
            }else{
                Main.econ.withdrawPlayer(sender.getName(), fee);
                if(!"server".equals(plugin.feeuser)){
                    Main.econ.depositPlayer(plugin.feeuser,fee);
                }
                sender.sendMessage(plugin.lang("createFee")+Main.econ.format(fee));
            }
        }
        // A holderless 9-slot copy lets InventoryUtil.toBase64 encode just the hotbar.
        Inventory hotbar = Bukkit.createInventory(null, 9);
        for(int i = 0 ; i < 9 ; i++) {
            hotbar.setItem(i, player.getInventory().getItem(i));
        }
        String dataInventory = InventoryUtil.toBase64(hotbar);
        // The hotbar is emptied only after encoding; ops and item admins keep their items.
        if(!sender.hasPermission("giftcard.create.item.admin") && !sender.isOp()){
            for(int i = 0 ; i < 9 ; i++) {
                player.getInventory().setItem(i, null);
            }
        }
        // The stored item column is "B64:" followed by the encoded hotbar.
        lastID = plugin.sqlQuery("INSERT INTO gc_cards (owner,type,item,password,serial) VALUES('"+sender.getName()+"','item','B64:"+dataInventory+"','"+passCreator()+"','"+serialCreator("i",sender.getName())+"');");
        // Decodes the just-encoded data to list what the card holds.
        final Inventory dataInventoryHotbar = InventoryUtil.fromBase64(dataInventory);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("giftcardCreated")+"");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("id")+": " + ChatColor.GOLD + lastID);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("type")+": " + ChatColor.GOLD + "item");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("item")+": ");
        for(int i = 0 ; i < 9 ; i++) {
            if(dataInventoryHotbar.getContents()[i] != null){
                itemList += ","+dataInventoryHotbar.getContents()[i].getType().toString()+"("+dataInventoryHotbar.getContents()[i].getAmount()+")";
                
            }
        }
        // substring(1) drops the leading comma of the first entry.
        sender.sendMessage(itemList.substring(1));
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("password")+": " + ChatColor.GOLD + passwd);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("serial")+": " + ChatColor.GOLD + serial);
        // For items the flag is the third argument, as in "create item -c".
        if(args[2].equalsIgnoreCase("-c")&&sender.hasPermission("giftcard.card")){
            cardMake(args,lastID,sender);
        }
    }

    private void createCommand(CommandSender sender, String command,String[] args){
        if(!sender.hasPermission("giftcard.create.admin")){
            if(!(Main.econ.getBalance(sender.getName()) >= fee)){
                sender.sendMessage(plugin.lang("notEnoughMoneyCreate"));
                return;
            }else{
                Main.econ.withdrawPlayer(sender.getName(), fee);
                if(!"server".equals(plugin.feeuser)){
                    Main.econ.depositPlayer(plugin.feeuser,fee);
                }
                sender.sendMessage(plugin.lang("createFee")+Main.econ.format(fee));
            }
        }
        // Single quotes in the command are doubled so the text stays inside its SQL string
        // literal.
        lastID = plugin.sqlQuery("INSERT INTO gc_cards (owner,type,command,password,serial) VALUES('"+sender.getName()+"','command','"+command.replace("'", "''")+"','"+passCreator()+"','"+serialCreator("c",sender.getName())+"');");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("giftcardCreated"));
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("id")+": " + ChatColor.GOLD + lastID);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("type")+": " + ChatColor.GOLD + "command");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("command")+": " + ChatColor.GOLD + command);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("password")+": " + ChatColor.GOLD + passwd);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("serial")+": " + ChatColor.GOLD + serial);
        // Checks the last argument, the same rule createCard uses to leave "-c" out of the
        // command.
        if(args[args.length-1].equalsIgnoreCase("-c")&&sender.hasPermission("giftcard.card")){
            cardMake(args,lastID,sender);
        }
    }

    private void createPermission(CommandSender sender, String perm,String[] args){
        if(!sender.hasPermission("giftcard.create.admin")){
            if(!(Main.econ.getBalance(sender.getName()) >= fee)){
                sender.sendMessage(plugin.lang("notEnoughMoneyCreate"));
                return;
            }else{
                Main.econ.withdrawPlayer(sender.getName(), fee);
                if(!"server".equals(plugin.feeuser)){
                    Main.econ.depositPlayer(plugin.feeuser,fee);
                }
                sender.sendMessage(plugin.lang("createFee")+Main.econ.format(fee));
            }
        }
        lastID = plugin.sqlQuery("INSERT INTO gc_cards (owner,type,permission,password,serial) VALUES('"+sender.getName()+"','permission','"+perm.replace("'", "''")+"','"+passCreator()+"','"+serialCreator("p",sender.getName())+"');");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("giftcardCreated"));
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("id")+": " + ChatColor.GOLD + lastID);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("type")+": " + ChatColor.GOLD + "permission");
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("permission")+": " + ChatColor.GOLD + perm);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("password")+": " + ChatColor.GOLD + passwd);
        sender.sendMessage(ChatColor.YELLOW + plugin.lang("serial")+": " + ChatColor.GOLD + serial);
        // For permissions the flag is the fourth argument, as in "create permission some.node -c".
        if(args[3].equalsIgnoreCase("-c")&&sender.hasPermission("giftcard.card")){
            cardMake(args,lastID,sender);
        }
    }

    private void cardMake(String[] args, int id,CommandSender sender){
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return;
        }
        Player player = (Player) sender;
        // Holders of giftcard.card.admin need no paper; everyone else must hold at least one.
        if(!sender.hasPermission("giftcard.card.admin") && !player.getInventory().containsAtLeast(new ItemStack(Material.PAPER, 1), 1)){
            sender.sendMessage(plugin.lang("needPaper"));
            return;
        }
        java.util.List<String> cardInfo = new ArrayList<String>();
        cardInfo.add("§aCard §6#"+id);
        // The lore is built from the typed arguments, not from the stored row; money re-parses
        // args[2] for display.
        cardInfo.add("§aType: §6"+args[1]);
        if(args[1].equalsIgnoreCase("money")){
            cardInfo.add("§aAmount: §6"+Main.econ.format(Double.parseDouble(args[2])));
        }
        if(args[1].equalsIgnoreCase("command")){
            // Only args[2], the first word of the command, goes into the lore.
            cardInfo.add("§aCommand: §6"+args[2]);
        }
        if(args[1].equals("permission")){
            cardInfo.add("§aAmount: §6"+args[2]);
        }
        ItemStack paper = new ItemStack(Material.PAPER, 1);
        // A separate unmodified stack, so removeItem takes one plain paper rather than looking for
        // the renamed card.
        ItemStack plainPaper = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName("§r§bGift Card");
        meta.setLore(cardInfo);
        paper.setItemMeta(meta);
        if(!sender.hasPermission("giftcard.card.admin")){
            player.getInventory().removeItem(plainPaper);
        }
        player.getInventory().addItem(paper);
        
    }

    /**
     * Builds a 5-character password (x from 0 to 4). Each character has an even chance of being a
     * lowercase letter or a digit from 1 to 9, so 0 never appears.
     */
    private String passCreator(){
        passwd = "";
        for(int x = 0; x <= 4; x++) {
            int radType = 1 + random.nextInt(2);
            if(radType == 1){
                int intString = random.nextInt(26);
                passwd += pass_char[intString];
            }else{
                int intString = 1 + random.nextInt(9);
                passwd += String.valueOf(intString);
            }
        }
        return passwd;
    }

    /**
     * Returns one character with the same split as passCreator: radType is 1 or 2, a letter index
     * from 0 to 25, or a digit from 1 to 9, drawn from Math.random.
     */
    private String randomCN(){
        String cn = "";
        int radType = 1 + (int)(Math.random() * ((2 - 1) + 1));
        if(radType == 1){
            int intString = 0 + (int)(Math.random() * ((25 - 0) + 1));
            cn += pass_char[intString];
        }else{
            int intString = 1 + (int)(Math.random() * ((9 - 1) + 1));
            cn += String.valueOf(intString);
        }
        return cn;
    }

    /**
     * Builds a serial shaped as 4 characters, "-", 4 characters, "-", 4 characters. For example, a
     * millisecond time ending in 34 with type "m" and owner "Steve" gives something like
     * "k34x-ma9b-sq23". The type letter and the owner's first letter are fixed; the two time
     * digits come from the clock.
     */
    private String serialCreator(String type, String owner){
        String id = String.valueOf(System.currentTimeMillis());
        serial = "";
        serial += randomCN();
        serial += randomCN();
        serial += id.substring(id.length()-1);
        serial += randomCN();
        serial += "-";
        serial += type;
        serial += randomCN();
        serial += randomCN();
        serial += randomCN();
        serial += "-";
        // Takes the owner's first character in lowercase; the name must not be empty.
        serial += owner.substring(0,1).toLowerCase();
        serial += randomCN();
        serial += randomCN();
        if(id.length()>1){
            serial += id.substring(id.length()-2, id.length()-1);
        }else{
            serial += "0";
        }
        return serial;
    }
}
