// Stand-in for Vault's API (not served by any reachable registry); see README.md.
package net.milkbowl.vault.economy;

/** Player balances, by player name. */
public interface Economy {
    double getBalance(String playerName);

    void withdrawPlayer(String playerName, double amount);

    void depositPlayer(String playerName, double amount);

    String format(double amount);
}
