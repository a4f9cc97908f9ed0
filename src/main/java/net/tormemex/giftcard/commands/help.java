/*
 * Prints a help page made of language strings. With no topic it shows the index page. The topics
 * general, create, redeem and admin are matched in any letter case. Any other topic sends nothing.
 */
package net.tormemex.giftcard.commands;

import net.tormemex.giftcard.Main;

import org.bukkit.command.CommandSender;

public class help {
    private Main plugin;

    public help(Main plugin){
        this.plugin = plugin;
    }

    public void helpContent(CommandSender sender, String[] args){
        // Only the subcommand word is present, so the index page is shown.
        if(args.length == 1){
            sender.sendMessage(plugin.lang("helpHeader"));
            sender.sendMessage(plugin.lang("help1_1"));
            sender.sendMessage(plugin.lang("help1_2"));
            sender.sendMessage(plugin.lang("help1_3"));
            sender.sendMessage(plugin.lang("help1_4"));
        }else if(args[1].equalsIgnoreCase("general")){
            sender.sendMessage(plugin.lang("helpHeader"));
            sender.sendMessage(plugin.lang("help2_1"));
            sender.sendMessage(plugin.lang("help2_2"));
            sender.sendMessage(plugin.lang("help2_3"));
            sender.sendMessage(plugin.lang("help2_4"));
        }else if(args[1].equalsIgnoreCase("create")){
            sender.sendMessage(plugin.lang("helpHeader"));
            sender.sendMessage(plugin.lang("help3_1"));
            sender.sendMessage(plugin.lang("help3_2"));
            sender.sendMessage(plugin.lang("help3_3"));
            sender.sendMessage(plugin.lang("help3_4"));
        }else if(args[1].equalsIgnoreCase("redeem")){
            sender.sendMessage(plugin.lang("helpHeader"));
            sender.sendMessage(plugin.lang("help4_1"));
        }else if(args[1].equalsIgnoreCase("admin")){
            sender.sendMessage(plugin.lang("helpHeader"));
            sender.sendMessage(plugin.lang("help5_1"));
            sender.sendMessage(plugin.lang("help5_2"));
            sender.sendMessage(plugin.lang("help5_3"));
        }

    }
}
