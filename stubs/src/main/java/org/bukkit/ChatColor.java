// Stand-in for the Bukkit 1.6.2 API (not served by any reachable registry); see README.md.
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Colour and format codes: each prints as the section sign and its code character. */
public enum ChatColor {
    BLUE('9'), GRAY('7'), GOLD('6'), GREEN('a'), RED('c'), YELLOW('e'), ITALIC('o');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** Turns altColorChar followed by a colour or format code into a real code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])",
                Matcher.quoteReplacement("\u00A7") + "$1");
    }
}
