// Stand-in for Vault's API (not served by any reachable registry); see README.md.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** Grants permission nodes to players. */
public abstract class Permission {
    public abstract void playerAdd(Player player, String permission);
}
