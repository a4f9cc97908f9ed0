/*
 * Turns a right-click with a paper card into a gift redemption. The handler reads a numeric card
 * id from the card's first lore line, looks up its type in the gc_cards table, takes one card from
 * the hand and calls one of four redeemers, for money, items, a command or a permission. Each
 * redeemer checks the expiry stamp, grants the reward, then deletes the row or lowers its multiple
 * count. State is shared through instance fields that are reset at the start of each event, and
 * the item redeemer leaves slot counts there that the handler reads afterwards to decide whether
 * to give the card back.
 */
package net.tormemex.giftcard.commands;

import java.sql.SQLException;

import net.tormemex.giftcard.InventoryUtil;
import net.tormemex.giftcard.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_6_R2.inventory.CraftInventoryCustom;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class redeemEvent implements Listener {

  private Main plugin;

  /**
   * Per-event scratch values are kept as fields, so one listener instance carries them between the
   * handler and the redeemers; the ones a redeemer reads are fetched from the table inside that
   * redeemer before use.
   */
  String cardType, Password, itemB64, Command, Permission, expired, itemInven;
  int getSqlDataInt, amount;

  public redeemEvent(Main plugin) {
    this.plugin = plugin;
  }

  /**
   * The slot counters are only ever incremented, in redeemCardItem, so they must be zeroed for
   * each event before the handler compares them after that call.
   */
  int emptySlot = 0;
  int slotNeeded = 0;
  int id = 0;
  Integer multiple;

  @EventHandler
  public void RedeemEvent(PlayerInteractEvent event) throws SQLException {
    final Player player = event.getPlayer();
    final String playerName = player.getName();
    if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    if (player.getItemInHand().getType() != Material.PAPER) {
      return;
    }
    if (!event.getPlayer().hasPermission("giftcard.redeem")) {
      event.getPlayer().sendMessage(plugin.lang("noPermissionRedeemCard"));
      return;
    }
    final ItemStack card = player.getItemInHand();
    try {
      // The id is whatever follows the first ten characters of the first lore line, so ten prefix
      // characters followed by "42" give id 42; paper with no meta, no lore or a non-numeric tail
      // throws, and the click is ignored without a message.
      id = Integer.parseInt(card.getItemMeta().getLore().get(0).substring(10));
    } catch (Exception e) {
      return;
    }
    // Cleared before any redeemer runs; without this a previous event's slot counts would add to
    // this one's and change the give-back decision.
    cardType = null;
    Password = null;
    itemB64 = null;
    Command = null;
    getSqlDataInt = 0;
    amount = 0;
    emptySlot = 0;
    slotNeeded = 0;

    /**
     * Detects the card type and redeems it for the player
     */
    cardType = plugin.sqlQueryGetString("SELECT type FROM gc_cards WHERE id="+id+";", "type");
    // One card of the stack in hand is taken; it is handed back where the card gives nothing.
    ItemStack rest = card.clone();
    // One card is taken before the type is known: a stack of 3 leaves 2 in hand, and a stack of 1
    // empties the hand. Branches that give nothing put the original stack back with
    // setItemInHand(card).
    rest.setAmount(card.getAmount() - 1);
    player.setItemInHand(card.getAmount() > 1 ? rest : null);
    // An unknown id keeps the card removed, as does a type string matching none of the four
    // branches.
    if (cardType == null) {
      /**
       * Invalid card
       */
      player.sendMessage(plugin.lang("invalidCard"));
      return;
    } else if (cardType.equalsIgnoreCase("money")) {
      if (player.hasPermission("giftcard.redeem.money")) {
        /**
         * Gift card redeemed an amount of cash
         */
        redeemCardMoney(player,id);
      } else {
        player.setItemInHand(card);
        player.sendMessage(plugin.lang("noPermission"));
        return;
      }
    } else if (cardType.equalsIgnoreCase("item")) {
      if (player.hasPermission("giftcard.redeem.item")) {
        /**
         * Gift card redeemed an item
         */
        redeemCardItem(playerName,id);
        // Only a shortage of slots restores the card; an expired card or an unrecognised item
        // prefix returns with both counters at zero, so the card stays taken.
        if (emptySlot < slotNeeded) {
          player.setItemInHand(card);
        }
      } else {
        player.setItemInHand(card);
        player.sendMessage(plugin.lang("noPermission"));
        return;
      }
    } else if (cardType.equalsIgnoreCase("command")) {
      if (player.hasPermission("giftcard.redeem.command")) {
        /**
         * Gift card redeemed a command
         */
        redeemCardCommand(player,id);
      } else {
        player.setItemInHand(card);
        player.sendMessage(plugin.lang("noPermission"));
        return;
      }
    } else if (cardType.equalsIgnoreCase("permission")) {
      if (player.hasPermission("giftcard.redeem.permission")) {
        /**
         * Gift card redeemed a permission
         */
        redeemCardPermission(player,id);
      } else {
        player.setItemInHand(card);
        player.sendMessage(plugin.lang("noPermission"));
        return;
      }
    }
  }

  private void redeemCardMoney(Player sender, int id) throws SQLException {
    amount = plugin.sqlQueryGetInt("SELECT amount FROM gc_cards WHERE id="+id+";", "amount");
    Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+id+";", "password");
    multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+id+";", "multiple");
    // expired holds epoch milliseconds as text and is parsed as a double; null means the card
    // never expires.
    expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+id+";", "expired");
    /**
     * Check if card is expired
     */
    if (expired == null || System.currentTimeMillis() <= Double.parseDouble(expired)) {
      /**
       * Give the player an amount of money
       */
      Main.econ.depositPlayer(sender.getName(), amount);
      sender.sendMessage(plugin.lang("redeemedMoney").replace("{money}",ChatColor.BLUE+Main.econ.format(amount)));
      // multiple 0 deletes the row now, while multiple 2 is stored as 1, so a card stored with
      // multiple n is accepted n+1 times.
      if (multiple == null || multiple == 0) {
        plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
      } else {
        plugin.sqlQueryDel("UPDATE gc_cards SET multiple=" + String.valueOf(multiple-1) + " WHERE id="+id+";");
      }
    } else {
      // The expired row is removed and nothing is paid; the card taken by the handler is not
      // handed back.
      sender.sendMessage(plugin.lang("cardExpired"));
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
    }
  }

  private void redeemCardItem(String playername, int id) throws SQLException {
    // The player is found again by name because the handler passes only the name here.
    final Player sender = Bukkit.getPlayer(playername);
    itemInven = plugin.sqlQueryGetString("SELECT item FROM gc_cards WHERE id="+id+";", "item");
    Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+id+";", "password");
    multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+id+";", "multiple");
    expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+id+";", "expired");
    /**
     * Check if card is expired
     */
    if (expired == null || System.currentTimeMillis() <= Double.parseDouble(expired)) {
    } else {
      sender.sendMessage(plugin.lang("cardExpired"));
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
      return;
    }

    /**
     * Detect if it is a vanilla item or not
     * And give the player items
     */
    ItemStack[] giftItem;
    // The item column starts with a three-letter tag and one separator character, which
    // substring(4) skips; the B64 payload is decoded by InventoryUtil into an inventory whose
    // contents are the gifts.
    if (itemInven.substring(0,3).equals("B64")) {
      giftItem = InventoryUtil.fromBase64(itemInven.substring(4)).getContents();

    } else if (itemInven.substring(0,3).equals("MAT")) {
      // The text is split at the last comma, so "MAT:1,5" gives material id "1" and amount 5.
      String materialId = itemInven.substring(4,itemInven.lastIndexOf(','));
      String materialAmount = itemInven.substring(itemInven.lastIndexOf(',')+1);

      // The single stack is put in slot 1 of a 9-slot inventory, so both forms end up as the same
      // kind of content array.
      Inventory gifts = new CraftInventoryCustom(null,9);
      ItemStack item = new ItemStack(Material.getMaterial(Integer.valueOf(materialId)),Integer.parseInt(materialAmount));
      gifts.setItem(1,item);

      giftItem = gifts.getContents();
    } else {
      return;
    }

    // Only null slots count as free; partial stacks that addItem could still merge into are not
    // counted.
    for(ItemStack is: sender.getInventory().getContents()) {
      if(is == null) { emptySlot++; }
    }
    for(ItemStack is: giftItem) {
      if(is != null) { slotNeeded++; }
    }
    /**
     * Gives the items to player, if reched inventory limit then tell the player there are not enough slots.
     */
    if(emptySlot >= slotNeeded){
      // Only indices 0 to 8 of the gift array are handed out.
      for(int i = 0; i < 9; i++) {
        if(giftItem[i] != null) {
          sender.getInventory().addItem(giftItem[i]);
        }
      }
      sender.updateInventory();
      sender.sendMessage(plugin.lang("redeemedItem"));

      if (multiple == null || multiple == 0) {
        plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
      }
      else {
        plugin.sqlQueryDel("UPDATE gc_cards SET multiple=" + String.valueOf(multiple-1) + " WHERE id="+id+";");
      }
    } else {
      // On a shortage the row is left untouched, so the card keeps its uses and the handler
      // returns it to the hand.
      sender.sendMessage(plugin.lang("notEnoughSlot"));
    }
  }

  private void redeemCardCommand(Player sender, int id) throws SQLException {
    // Expiry is checked before the command is fetched, so an expired card deletes its row without
    // running anything.
    expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+id+";", "expired");
    /* Check if card is expired */
    if (expired == null || System.currentTimeMillis() <= Double.parseDouble(expired)) {
    } else {
      sender.sendMessage(plugin.lang("cardExpired"));
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
      return;
    }
    Command = plugin.sqlQueryGetString("SELECT command FROM gc_cards WHERE id="+id+";", "command");
    Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+id+";", "password");
    multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+id+";", "multiple");
    /* Checks if command starts with # for console, if not then player. */
    if (Command.startsWith("#")) {
      // A leading "#" means console: it is stripped, every "@p" becomes the player's name, and the
      // result runs as the console, so "#say @p" runs "say" followed by the player's name.
      Command = Command.substring(1);
      Command = Command.replace("@p", sender.getName());
      Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Command);
      sender.sendMessage(plugin.lang("redeemedConsole").replace("{command}",ChatColor.BLUE+Command));
    } else {
      // Without "#" the player sends the text through chat; a text starting with "/" then runs as
      // a command with the player's own permissions.
      sender.chat(Command);
      sender.sendMessage(plugin.lang("redeemedCommand").replace("{command}",ChatColor.BLUE+Command));
    }
    if (multiple == null || multiple == 0) {
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
    } else {
      plugin.sqlQueryDel("UPDATE gc_cards SET multiple=" + String.valueOf(multiple-1) + " WHERE id="+id+";");
    }
  }

  private void redeemCardPermission(Player sender, int id) throws SQLException {
    expired = plugin.sqlQueryGetString("SELECT expired FROM gc_cards WHERE id="+id+";", "expired");
    /* Check if card is expired */
    if (expired == null || System.currentTimeMillis() <= Double.parseDouble(expired)) {
    } else {
      sender.sendMessage(plugin.lang("cardExpired"));
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
      return;
    }
    Permission = plugin.sqlQueryGetString("SELECT permission FROM gc_cards WHERE id="+id+";", "permission");
    Password = plugin.sqlQueryGetString("SELECT password FROM gc_cards WHERE id="+id+";", "password");
    multiple = plugin.sqlQueryGetInt("SELECT multiple FROM gc_cards WHERE id="+id+";", "multiple");
    // The success message is sent before the permission is added through Main.perms.
    sender.sendMessage(plugin.lang("redeemedPermission").replace("{permission}",ChatColor.BLUE+Permission));
    Main.perms.playerAdd(sender, Permission);

    if (multiple == null || multiple == 0) {
      plugin.sqlQueryDel("DELETE FROM gc_cards WHERE id="+id+";");
    } else {
      plugin.sqlQueryDel("UPDATE gc_cards SET multiple=" + String.valueOf(multiple-1) + " WHERE id="+id+";");
    }
  }
}
