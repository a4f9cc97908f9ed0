/*
 * Turns an existing card owned by the sender into a paper gift-card item. The sender must be a
 * player with giftcard.card, give a numeric id and hold paper unless they have
 * giftcard.card.admin. The row is fetched by owner and id, its stored type and value go into the
 * lore, and one plain paper is traded for the labelled card.
 */
package net.tormemex.giftcard.commands;

import java.util.ArrayList;
import java.util.List;

import net.tormemex.giftcard.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class createCard {
    private Main plugin;

    public createCard(Main plugin){
        this.plugin = plugin;
    }

    public void makeCard(CommandSender sender, String[] args){
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return;
        }
        if(!sender.hasPermission("giftcard.card")){
            sender.sendMessage(plugin.lang("noPermission"));
            return;
        }
        if(args.length < 2){
            sender.sendMessage(plugin.lang("usageCreateCard"));
            return;
        }
        Player player = (Player) sender;
        if(!sender.hasPermission("giftcard.card.admin") && !player.getInventory().containsAtLeast(new ItemStack(Material.PAPER, 1), 1)){
            sender.sendMessage(plugin.lang("needPaper"));
            return;
        }
        try{
            // Parsing only validates the id; the original string is reused in the query and the
            // lore.
            Integer.parseInt(args[1]);
        }catch(java.lang.NumberFormatException e){
            sender.sendMessage(plugin.lang("giftNumberError"));
            return;
        }
        // The owner filter means another player's id gives an empty list and the same error as a
        // missing card.
        java.util.List<cardData> cardListPlayer = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE owner='"+sender.getName()+"' AND id="+args[1]+";");
        if(cardListPlayer.isEmpty()){
            sender.sendMessage(plugin.lang("giftNumberError"));
            return;
        }
        java.util.List<String> cardInfo = new ArrayList<String>();
        cardInfo.add("§aCard §6#"+args[1]);
        cardInfo.add("§aType: §6"+cardListPlayer.get(0).getType());
        // The lore comes from the stored row here, unlike create.cardMake, which uses the typed
        // arguments.
        if(cardListPlayer.get(0).getType().equals("money")){
            cardInfo.add("§aAmount: §6"+Main.econ.format(cardListPlayer.get(0).getAmount()));
        }
        if(cardListPlayer.get(0).getType().equals("command")){
            cardInfo.add("§aCommand: §6"+cardListPlayer.get(0).getCommand());
        }
        if(cardListPlayer.get(0).getType().equals("permission")){
            cardInfo.add("§aAmount: §6"+cardListPlayer.get(0).getPermission());
        }
        ItemStack paper = new ItemStack(Material.PAPER, 1);
        // A plain stack separate from the renamed one, so removeItem consumes an ordinary paper.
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
}
