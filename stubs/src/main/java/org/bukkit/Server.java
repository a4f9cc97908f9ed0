// Stand-in for a Bukkit 1.6.2 server with Vault, an economy plug-in and a permissions plug-in (none of
// them is served by any reachable registry); see README.md. It loads the plug-in named by plugin.yml on
// the class path and reads console lines from standard input until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private boolean running = true;

    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print(getName(), message);
        }

        public boolean hasPermission(String node) {
            return true;
        }

        public boolean isOp() {
            return true;
        }
    };

    /** The economy plug-in: balances kept in memory by player name. */
    private final Economy economy = new Economy() {
        private final Map<String, Double> balances = new HashMap<String, Double>();

        public double getBalance(String playerName) {
            Double balance = balances.get(playerName);
            return balance == null ? 0 : balance;
        }

        // Withdrawal returns nothing here and takes the amount even when it exceeds the balance,
        // so a balance can go below zero; Vault's withdrawPlayer instead returns an
        // EconomyResponse that tells whether the transaction succeeded.
        public void withdrawPlayer(String playerName, double amount) {
            balances.put(playerName, getBalance(playerName) - amount);
        }

        public void depositPlayer(String playerName, double amount) {
            balances.put(playerName, getBalance(playerName) + amount);
        }

        public String format(double amount) {
            return String.format(Locale.ROOT, "$%.2f", amount);
        }
    };

    public Server() {
        Bukkit.setServer(this);
        servicesManager.register(Economy.class, economy);
        servicesManager.register(Permission.class, new Permission() {
            public void playerAdd(Player player, String permission) {
                player.addPermission(permission);
            }
        });
    }

    /** Prints a message sent to a receiver, on one line, without colour codes. */
    public static void print(String receiver, String message) {
        System.out.println("[" + receiver + "] " + message.replaceAll("\u00A7.", ""));
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        // Matches only the exact name, ignoring case; CraftBukkit's getPlayer also accepts an
        // online player whose name starts with the given text and picks the one whose name is
        // closest in length.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The player of that name, who joins on first mention. */
    public Player join(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            player = new Player(name);
            players.put(name.toLowerCase(Locale.ROOT), player);
            System.out.println(name + " joined the game");
        }
        return player;
    }

    /** Creates the plug-in that plugin.yml names, with its folder under pluginsFolder, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File pluginsFolder) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new Command());
        }
        System.out.println("[" + name + "] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Runs a command line: a plug-in's command, or one of the server's own commands (console and ops). */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        try {
            Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
            if (command != null) {
                return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
            if (!sender.isOp()) {
                sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
                return false;
            }
            return serverCommand(sender, line, words);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command: " + e);
            return false;
        }
    }

    private boolean serverCommand(CommandSender sender, String line, String[] words) {
        String command = words[0].toLowerCase(Locale.ROOT);
        if (command.equals("stop")) {
            stop();
            return true;
        }
        if (!Arrays.asList("as", "click", "hold", "give", "pay", "op", "perm", "status").contains(command)) {
            sender.sendMessage("Unknown command: " + command);
            return false;
        }
        Player player = join(words[1]);
        if (command.equals("as")) {
            String[] said = line.trim().split(" +", 3);
            if (said.length > 2) {
                player.chat(said[2]);
            }
        } else if (command.equals("click")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
        } else if (command.equals("hold")) {
            player.setHeldSlot(Integer.parseInt(words[2]));
        } else if (command.equals("give")) {
            player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1));
        } else if (command.equals("pay")) {
            economy.depositPlayer(player.getName(), Double.parseDouble(words[2]));
        } else if (command.equals("op")) {
            player.setOp(true);
        } else if (command.equals("perm")) {
            player.addPermission(words[2]);
        } else { // status
            sender.sendMessage(player.getName() + ": balance " + economy.format(economy.getBalance(player.getName())) + (player.isOp() ? ", op" : "")
                    + ", permissions " + player.getPermissions());
            ItemStack[] slots = player.getInventory().getContents();
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    ItemMeta meta = slots[i].getItemMeta();
                    sender.sendMessage("slot " + i + ": " + slots[i].getType() + " x" + slots[i].getAmount()
                            + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"") + (meta.getLore() == null ? "" : " " + meta.getLore()));
                }
            }
        }
        return true;
    }

    /** Disables the plug-ins; the console stops reading. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
        running = false;
    }

    /** Starts the server with the plug-in folders under args[0] (default: plugins) and reads the console. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server();
        server.loadPlugin(new File(args.length > 0 ? args[0] : "plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line);
                server.dispatchCommand(server.getConsoleSender(), line);
            }
        }
        server.stop();
    }
}
