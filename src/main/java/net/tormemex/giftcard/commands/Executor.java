/*
 * Routes each subcommand of the plugin's command to a handler by matching the first argument,
 * case-insensitively, against the commandList constants. Plugin information is shown when there is
 * no argument or it matches no constant, and every other match hands the sender and the full
 * argument array to a passer method on the plugin.
 */
package net.tormemex.giftcard.commands;

import net.tormemex.giftcard.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Executor implements CommandExecutor {
    private Main plugin;
    public Executor(Main plugin) {
        this.plugin = plugin;
    }
    /**
     * Holds the subcommand parsed by the latest call, so it is shared by every call that reaches
     * this executor rather than kept per call.
     */
    commandList commandInput;
    plugininfo plugininfo = new plugininfo();

    public enum commandList {
        PLUGIN,
        INFO,
        HELP,
        CREATE,
        REDEEM,
        LIST,
        MULTIPLY,
        EXPIRE,
        DELETE,
        ADMIN,
        CARD
    }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        try {
            // An empty args array throws ArrayIndexOutOfBoundsException and an unknown word throws
            // IllegalArgumentException; both land in the catch below. For example, "redeem"
            // becomes REDEEM, while "foo" becomes PLUGIN.
            commandInput = commandList.valueOf( args[0].toUpperCase() );
        } catch (Exception e) {
            commandInput = commandList.PLUGIN;
        }
        switch(commandInput) {
            case PLUGIN:
                plugininfo.information(sender);
                break;
            case INFO:
                plugin.passerCheck(sender,args);
                break;
            case HELP:
                plugin.passerHelp(sender,args);
                break;
            case CREATE:
                plugin.passerCreate(sender,args);
                break;
            case REDEEM:
                plugin.passerRedeem(sender,args);
                break;
            case LIST:
                plugin.passerList(sender,args);
                break;
            case MULTIPLY:
                plugin.passerMultiply(sender,args);
                break;
            case EXPIRE:
                plugin.passerExpire(sender,args);
                break;
            case ADMIN:
                plugin.passerAdmin(sender,args);
                break;
            case CARD:
                plugin.passerMakeCard(sender,args);
                break;
        	default:
        		plugininfo.information(sender);
        		break;
        }

    // Returning true in every case tells Bukkit the command was handled, so it never prints the
    // command's usage text itself.
    return true;
}
}
