// Stand-in for the Bukkit 1.6.2 API (not served by any reachable registry); see README.md.
package org.bukkit.entity;

import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_6_R2.inventory.CraftInventoryCustom;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** An online player: 36 inventory slots, of which 0-8 are the hotbar, and the held one is in hand. */
public class Player implements CommandSender, InventoryHolder {
    private final String name;
    private final Inventory inventory = new CraftInventoryCustom(this, 36);
    private final Set<String> permissions = new TreeSet<String>();
    private boolean op;
    private int heldSlot;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        Server.print(name, message);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    /** Grants a node, as a permissions plug-in does. */
    public void addPermission(String node) {
        permissions.add(node);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setHeldSlot(int slot) {
        heldSlot = slot;
    }

    /** An empty hand holds air. */
    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItem(heldSlot, item);
    }

    /** Text starting with a slash runs as this player's command; other text is said aloud. */
    public void chat(String text) {
        if (text.startsWith("/")) {
            Bukkit.getServer().dispatchCommand(this, text.substring(1));
        } else {
            System.out.println("<" + name + "> " + text);
        }
    }

    public void updateInventory() {
    }
}
