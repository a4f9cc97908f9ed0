package net.tormemex.giftcard;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.tormemex.giftcard.commands.Executor;
import net.tormemex.giftcard.commands.admin;
import net.tormemex.giftcard.commands.cardData;
import net.tormemex.giftcard.commands.create;
import net.tormemex.giftcard.commands.createCard;
import net.tormemex.giftcard.commands.expire;
import net.tormemex.giftcard.commands.help;
import net.tormemex.giftcard.commands.info;
import net.tormemex.giftcard.commands.list;
import net.tormemex.giftcard.commands.multiply;
import net.tormemex.giftcard.commands.redeem;
import net.tormemex.giftcard.commands.redeemEvent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: config.yml (fee, feeuser and the messages), the card database (SQLite, table
 * gc_cards in cards.db), Vault's economy and permissions, the /giftcard command and the paper card
 * listener. Each command runs on a new handler object.
 */
public class Main extends JavaPlugin {
    public static Economy econ = null;
    public static Permission perms = null;
    /** The plug-in whose config.yml holds the fee. */
    public final JavaPlugin config = this;
    /** The account that receives creation fees; "server" for none. */
    public String feeuser;
    private Connection db;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        feeuser = getConfig().getString("feeuser");
        try {
            db = DriverManager.getConnection("jdbc:sqlite:" + new File(getDataFolder(), "cards.db"));
            sqlQueryDel("CREATE TABLE IF NOT EXISTS gc_cards (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, type TEXT, amount INTEGER,"
                    + " item TEXT, command TEXT, permission TEXT, multiple INTEGER, expired TEXT, password TEXT, serial TEXT);");
        } catch (SQLException e) {
            getLogger().severe("Cannot open the card database: " + e.getMessage());
        }
        econ = getServer().getServicesManager().getRegistration(Economy.class).getProvider();
        perms = getServer().getServicesManager().getRegistration(Permission.class).getProvider();
        getCommand("giftcard").setExecutor(new Executor(this));
        getServer().getPluginManager().registerEvents(new redeemEvent(this), this);
    }

    @Override
    public void onDisable() {
        try {
            db.close();
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
        }
    }

    /** The message of that key in config.yml, with its &-colour codes. */
    public String lang(String key) {
        return ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages." + key));
    }

    public void passerCheck(CommandSender sender, String[] args) {
        new info(this).getCardInfo(sender, args);
    }

    public void passerHelp(CommandSender sender, String[] args) {
        new help(this).helpContent(sender, args);
    }

    public void passerCreate(CommandSender sender, String[] args) {
        new create(this).createCard(sender, args);
    }

    public void passerRedeem(CommandSender sender, String[] args) {
        new redeem(this).redeemCard(sender, args);
    }

    public void passerList(CommandSender sender, String[] args) {
        new list(this).giftList(sender, args);
    }

    public void passerMultiply(CommandSender sender, String[] args) {
        new multiply(this).multiplyCard(sender, args);
    }

    public void passerExpire(CommandSender sender, String[] args) {
        new expire(this).expireCard(sender, args);
    }

    public void passerAdmin(CommandSender sender, String[] args) {
        new admin(this).adminCommand(sender, args);
    }

    public void passerMakeCard(CommandSender sender, String[] args) {
        new createCard(this).makeCard(sender, args);
    }

    /** Runs an INSERT and gives the new row's id, or 0 when the database refuses it. */
    public int sqlQuery(String query) {
        try (Statement statement = db.createStatement()) {
            statement.executeUpdate(query);
            ResultSet rs = statement.executeQuery("SELECT last_insert_rowid();");
            return rs.getInt(1);
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
            return 0;
        }
    }

    /** Runs an UPDATE, DELETE or CREATE; each ? takes the next value. */
    public void sqlQueryDel(String query, Object... values) {
        try (PreparedStatement statement = prepare(query, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
        }
    }

    /** The rows a SELECT * gives; none when the database refuses it. */
    public List<cardData> sqlQueryList(String query) {
        List<cardData> cards = new ArrayList<cardData>();
        try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                Integer multiple = rs.getInt("multiple");
                if (rs.wasNull()) {
                    multiple = null;
                }
                cards.add(new cardData(rs.getInt("id"), rs.getString("type"), rs.getInt("amount"), rs.getString("item"), rs.getString("command"),
                        rs.getString("permission"), multiple, rs.getString("expired"), rs.getString("password"), rs.getString("owner"), rs.getString("serial")));
            }
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
        }
        return cards;
    }

    /**
     * The column of the first row; null when there is none or the database refuses the query. Each ?
     * takes the next value.
     */
    public String sqlQueryGetString(String query, String column, Object... values) {
        try (PreparedStatement statement = prepare(query, values); ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getString(column) : null;
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
            return null;
        }
    }

    /**
     * The column of the first row; 0 when there is none or the database refuses the query (as for
     * a serial put in the id's place), null only where the column is NULL.
     */
    public Integer sqlQueryGetInt(String query, String column) {
        try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery(query)) {
            if (!rs.next()) {
                return 0;
            }
            int value = rs.getInt(column);
            return rs.wasNull() ? null : value;
        } catch (SQLException e) {
            getLogger().warning(e.getMessage());
            return 0;
        }
    }

    private PreparedStatement prepare(String query, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(query);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
