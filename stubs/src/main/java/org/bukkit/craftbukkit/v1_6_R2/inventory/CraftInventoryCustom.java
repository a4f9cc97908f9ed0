// Stand-in for CraftBukkit 1.6.2 (not served by any reachable registry); see README.md.
package org.bukkit.craftbukkit.v1_6_R2.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** An inventory of the given size; the server's own inventories are of this kind too. */
public class CraftInventoryCustom extends Inventory {
    public CraftInventoryCustom(InventoryHolder owner, int size) {
        super(size);
    }
}
