/*
 * Lets a card's owner set its expiry to now plus args[2] days, stored in milliseconds in the
 * expired column. The id is checked as numeric and looked up first; other players' cards are
 * refused.
 */
package net.tormemex.giftcard.commands;

import net.tormemex.giftcard.Main;

import org.bukkit.command.CommandSender;

public class expire {
    private Main plugin;

    public expire(Main plugin){
        this.plugin = plugin;
    }

    public void expireCard(CommandSender sender, String[] args){
        // Milliseconds in one day: 24 × 60 × 60 × 1000.
        int aday = 86400000;
        if(!sender.hasPermission("giftcard.expire")){
            sender.sendMessage(plugin.lang("noPermission"));
            return;
        }
        if(args.length < 3){
            sender.sendMessage(plugin.lang("usageExpire"));
            return;
        }
        try{
            Integer.parseInt(args[1]);
        }catch(java.lang.NumberFormatException e){
            sender.sendMessage(plugin.lang("giftcardNotFound"));
            return;
        }
        String owner = plugin.sqlQueryGetString("SELECT owner FROM gc_cards WHERE id="+args[1]+";","owner");
        // A null owner means no row has this id.
        if(owner == null){
            sender.sendMessage(plugin.lang("giftcardNotFound"));
            return;
        }
        try{
            Integer.parseInt(args[2]);
        }catch(java.lang.NumberFormatException e){
            sender.sendMessage(plugin.lang("expireError"));
            return;
        }
        if(sender.getName().equals(owner)){
            // The cast to long comes before the multiply, so 30 days gives 2,592,000,000 ms
            // without int overflow. Negative days set a time already past.
            plugin.sqlQueryDel("UPDATE gc_cards SET expired="+String.valueOf(System.currentTimeMillis() + (Integer.parseInt(args[2])*(long)aday))+" WHERE id="+args[1]+";");
            sender.sendMessage(plugin.lang("expireSuccess").replace("{id}",args[1]).replace("{day}",args[2]));
        }else{
            sender.sendMessage(plugin.lang("expireErrorOther"));
            return;
        }
    }
}
