/*
 * Drives the whole plug-in end to end. Each test gets a new server and data folder, loads Main,
 * and sends console lines such as "as <player> /giftcard ...", "pay", "give" and "click",
 * capturing System.out. It then checks the printed text, the gc_cards rows through Main's SQL
 * helpers, the balances through Main.econ and the players' inventories. Alice is an op and creates
 * most cards, while the other players hold only the nodes each test grants them.
 */
package net.tormemex.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.tormemex.giftcard.commands.cardData;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in as the stand-in server does: console lines, players' commands and right-clicks. */
public class GiftCardTest {
    /**
     * A new empty folder for each test means config.yml is written fresh and cards.db starts
     * empty, which is why a first card is expected to have id 1.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects everything printed to System.out. run clears it before each line, so a result holds
     * only that line's output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Server server;
    private Main plugin;
    private Player alice;

    @Before
    public void start() throws Exception {
        // Kept so that stop can restore the real stream after the test.
        stdout = System.out;
        // Autoflush makes each print reach the buffer at once, and UTF-8 matches the decoding in
        // run so the § colour codes compare equal.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        server = new Server();
        // The plug-in is loaded with the temporary root as its base. The returned plug-in is Main,
        // whose SQL helpers the tests call directly.
        plugin = (Main) server.loadPlugin(folder.getRoot());
        alice = server.join("Alice");
        // As an op, Alice may use every subcommand without extra nodes, so the helpers below
        // create cards as her.
        alice.setOp(true);
    }

    @After
    public void stop() {
        server.stop();
        System.setOut(stdout);
    }

    /** Runs a console line; gives what was printed. */
    private String run(String line) throws Exception {
        printed.reset();
        server.dispatchCommand(server.getConsoleSender(), line);
        return printed.toString("UTF-8");
    }

    private String as(Player player, String args) throws Exception {
        // Wraps a /giftcard command as a console line run for a player. For example, as(bob,
        // "list") sends "as Bob /giftcard list".
        return run("as " + player.getName() + " /giftcard " + args);
    }

    /**
     * Joins a player who holds only the given nodes. With none, every guarded subcommand is
     * refused.
     */
    private Player player(String name, String... nodes) {
        Player player = server.join(name);
        for (String node : nodes) {
            player.addPermission(node);
        }
        return player;
    }

    /** Alice, an op, creates a card; gives its id. */
    private int create(String args) throws Exception {
        as(alice, "create " + args);
        // max(id) is the newest row's id. With an empty table it is NULL, so sqlQueryGetInt gives
        // null and unboxing it to int throws. A failed creation after earlier cards gives the
        // older id.
        return plugin.sqlQueryGetInt("SELECT max(id) AS id FROM gc_cards;", "id");
    }

    private cardData card(int id) {
        // The id is pasted into the SQL, and the first row or null is returned. Tests assert null
        // to prove a card was deleted.
        List<cardData> rows = plugin.sqlQueryList("SELECT * FROM gc_cards WHERE id=" + id + ";");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String redeem(Player player, int id) throws Exception {
        // Reads the password from the row first, so the card must still exist; if card(id) is
        // null, getPassword throws.
        return as(player, "redeem " + id + " " + card(id).getPassword());
    }

    /** Alice makes the paper card, which the player right-clicks. */
    private String click(Player player, int id) throws Exception {
        // Alice turns the card into a paper that lands in her slot 0, which must be empty
        // beforehand for this helper to pick it up.
        as(alice, "card " + id);
        player.setItemInHand(alice.getInventory().getItem(0));
        alice.getInventory().setItem(0, null);
        return run("click " + player.getName());
    }

    /**
     * Carries a display name and two lore lines so that a round trip through an item card can be
     * checked field by field.
     */
    private static ItemStack namedPaper() {
        ItemStack paper = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName("Note");
        meta.setLore(Arrays.asList("for Bob", "with love"));
        paper.setItemMeta(meta);
        return paper;
    }

    @Test
    public void startSavesConfigCreatesTableAndTakesVault() {
        // The data folder is GiftCard under the temporary root, and the default config.yml is
        // copied there on start.
        assertTrue(new File(folder.getRoot(), "GiftCard/config.yml").isFile());
        assertEquals("gc_cards", plugin.sqlQueryGetString("SELECT name FROM sqlite_master WHERE name='gc_cards';", "name"));
        assertEquals("server", plugin.feeuser);
        // The same object, not just an equal one: Main takes the provider registered with the
        // server.
        assertSame(server.getServicesManager().getRegistration(Economy.class).getProvider(), Main.econ);
        // lang turned the message's leading colour code into the section-sign form, here red.
        assertTrue(plugin.lang("noPermission").startsWith("\u00A7c"));
    }

    @Test
    public void bannerForNoOrUnknownWord() throws Exception {
        // An empty argument list and an unknown word such as delete both fall back to the version
        // banner.
        assertTrue(as(alice, "").contains("Version : 2.0 r2"));
        assertTrue(as(alice, "delete 1").contains("Version : 2.0 r2"));
    }

    @Test
    public void helpPages() throws Exception {
        assertTrue(as(alice, "help").contains("/giftcard help general"));
        assertTrue(as(alice, "help general").contains("/giftcard list [page]"));
        assertTrue(as(alice, "help create").contains("/giftcard create money <amount> [-c]"));
        assertTrue(as(alice, "help redeem").contains("/giftcard redeem <serial>"));
        String admin = as(alice, "help admin");
        assertTrue(admin.contains("GiftCard Help") && admin.contains("/giftcard admin remove <id>"));
    }

    @Test
    public void createMoneyTakesFeeAndAmountAndUsesAPaper() throws Exception {
        // Fees now go to a Bank account instead of the server, so the fee can be seen arriving.
        plugin.feeuser = "Bank";
        Player bob = player("Bob", "giftcard.create.money", "giftcard.card");
        run("pay Bob 100");
        run("give Bob PAPER 1");
        String shown = as(bob, "create money 10 -c");
        cardData card = card(1);
        assertEquals("money", card.getType());
        assertEquals(10, card.getAmount());
        assertTrue(shown.contains("ID: 1") && shown.contains("Amount: $10.00") && shown.contains("Password: " + card.getPassword())
                && shown.contains("Serial: " + card.getSerial()));
        // 100 paid, minus the 10 on the card, minus a fee of 5, leaves 85, and the 5 appears on
        // Bank.
        assertEquals(85, Main.econ.getBalance("Bob"), 0.001);
        assertEquals(5, Main.econ.getBalance("Bank"), 0.001);
        // The paper card's lore names the id, the type and the amount as formatted by the economy,
        // $10.00.
        assertEquals(Arrays.asList("\u00A7aCard \u00A76#1", "\u00A7aType: \u00A76money", "\u00A7aAmount: \u00A76$10.00"),
                bob.getInventory().getItem(0).getItemMeta().getLore());
        // Bob was given exactly one paper, so an empty slot 1 shows that -c used that paper up as
        // the card.
        assertNull(bob.getInventory().getItem(1));
    }

    @Test
    public void createItemStoresAndEmptiesTheHotbar() throws Exception {
        Player bob = player("Bob", "giftcard.create.item");
        run("pay Bob 5");
        run("give Bob DIAMOND 3");
        // The named paper sits in hotbar slot 4, so the card takes more than one stack and more
        // than the first slot.
        bob.getInventory().setItem(4, namedPaper());
        // The listing follows slot order: slot 0's diamonds, then slot 4's paper.
        assertTrue(as(bob, "create item").contains("DIAMOND(3),PAPER(1)"));
        // New item cards store their items with a B64: prefix, unlike the legacy MAT: form read in
        // the info test.
        assertTrue(card(1).getItem().startsWith("B64:"));
        assertNull(bob.getInventory().getItem(0));
        assertNull(bob.getInventory().getItem(4));
        // The 5 paid covers exactly the fee, so an item card costs nothing beyond it.
        assertEquals(0, Main.econ.getBalance("Bob"), 0.001);
    }

    @Test
    public void createCommandStoresTheJoinedWords() throws Exception {
        Player bob = player("Bob", "giftcard.create.command", "giftcard.card");
        run("pay Bob 5");
        run("give Bob PAPER 1");
        // The words after command are joined with spaces, and the trailing -c is taken as the
        // paper flag, not as part of the command.
        as(bob, "create command #give @p DIAMOND 2 -c");
        assertEquals("#give @p DIAMOND 2", card(1).getCommand());
        assertEquals("\u00A7aCard \u00A76#1", bob.getInventory().getItem(0).getItemMeta().getLore().get(0));
        assertEquals(0, Main.econ.getBalance("Bob"), 0.001);
    }

    @Test
    public void createPermissionWithPaperCard() throws Exception {
        int id = create("permission fly.use -c");
        assertEquals("fly.use", card(id).getPermission());
        assertEquals("\u00A7aCard \u00A76#" + id, alice.getInventory().getItem(0).getItemMeta().getLore().get(0));
    }

    @Test
    public void infoForOwnerAndWithPasswordIncludingLegacyItems() throws Exception {
        Player bob = player("Bob", "giftcard.check");
        // Inserts a raw row directly, bypassing the create command, with the legacy MAT:id,amount
        // item form, multiple 2, and a fixed password and serial.
        int id = plugin.sqlQuery("INSERT INTO gc_cards (owner,type,item,multiple,password,serial) VALUES('Alice','item','MAT:264,5',2,'pw','s-1');");
        String own = as(alice, "info " + id);
        // The legacy 264 is shown as DIAMOND(5), and multiple 2 shows as 3 uses because the stored
        // value counts the uses left after the next one.
        assertTrue(own.contains("Items: DIAMOND(5)") && own.contains("Uses: 3 time(s)") && own.contains("Expires: never")
                && own.contains("Password: pw") && own.contains("Serial: s-1"));
        // Once Bob gives the password, he sees exactly Alice's text; only the [name] prefix on the
        // printed lines differs.
        assertEquals(own.replace("[Alice]", "[Bob]"), as(bob, "info " + id + " pw"));
    }

    @Test
    public void listSevenCardsAPage() throws Exception {
        // Eight cards at seven a page make two pages, with the eighth alone on page 2 and still
        // numbered 8.
        for (int i = 0; i < 8; i++) {
            plugin.sqlQuery("INSERT INTO gc_cards (owner,type) VALUES('Alice','money');");
        }
        String first = as(alice, "list");
        assertTrue(first.contains("Page 1/2") && first.contains("7. money") && !first.contains("8. money"));
        String second = as(alice, "list 2");
        assertTrue(second.contains("Page 2/2") && second.contains("8. money") && !second.contains("7. money"));
    }

    @Test
    public void redeemByIdAndPasswordEachKind() throws Exception {
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        alice.getInventory().setItem(1, namedPaper());
        int items = create("item");
        int money = create("money 10");
        int console = create("command #give @p DIAMOND 2");
        // A command card without # runs as the redeemer's chat command, unlike the #give card,
        // which the console runs.
        int chat = create("command /giftcard help redeem");
        int permission = create("permission fly.use");
        Player bob = player("Bob", "giftcard.redeem.money", "giftcard.redeem.item", "giftcard.redeem.command", "giftcard.redeem.permission");
        redeem(bob, money);
        assertEquals(10, Main.econ.getBalance("Bob"), 0.001);
        redeem(bob, items);
        ItemStack note = bob.getInventory().getItem(1);
        assertEquals(Material.PAPER, note.getType());
        assertEquals("Note", note.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("for Bob", "with love"), note.getItemMeta().getLore());
        redeem(bob, console);
        // #give @p DIAMOND 2 added 2 diamonds to the 3 already in slot 0 from the item card: 3 + 2
        // = 5.
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        // The chat command ran as Bob, so the redeem help page is printed under his name.
        assertTrue(redeem(bob, chat).contains("[Bob] /giftcard redeem <id> <password>"));
        redeem(bob, permission);
        assertTrue(bob.hasPermission("fly.use"));
        // No card had a multiple, so each single redeem deleted its row.
        assertTrue(plugin.sqlQueryList("SELECT * FROM gc_cards;").isEmpty());
    }

    @Test
    public void redeemBySerial() throws Exception {
        int id = create("money 10");
        Player bob = player("Bob", "giftcard.redeem.money");
        // Only the serial is given, with no password, so the serial alone identifies and unlocks
        // the card.
        as(bob, "redeem " + card(id).getSerial());
        assertEquals(10, Main.econ.getBalance("Bob"), 0.001);
        assertNull(card(id));
    }

    @Test
    public void multipliedCardIsCountedDownThenDeleted() throws Exception {
        int id = create("money 10");
        // 0 is refused and leaves multiple NULL.
        assertTrue(as(alice, "multiply " + id + " 0").contains("The number of times must be a whole number of 1 or more!"));
        assertNull(card(id).getMultiple());
        as(alice, "multiply " + id + " 2");
        // multiply 2 stores 1, the uses left after the next one, and info turns it back into 2.
        assertEquals(Integer.valueOf(1), card(id).getMultiple());
        assertTrue(as(alice, "info " + id).contains("Uses: 2 time(s)"));
        Player bob = player("Bob", "giftcard.redeem.money");
        redeem(bob, id);
        // The first redeem counts 1 down to 0 and keeps the row. The second, at 0, deletes it,
        // having paid 10 each time.
        assertEquals(Integer.valueOf(0), card(id).getMultiple());
        redeem(bob, id);
        assertNull(card(id));
        assertEquals(20, Main.econ.getBalance("Bob"), 0.001);
    }

    @Test
    public void expiredCardIsRefusedAndDeleted() throws Exception {
        int id = create("money 10");
        as(alice, "expire " + id + " 2");
        // expire 2 stores now plus 2 × 86 400 000 ms as text; the 60 000 ms tolerance absorbs the
        // time the command takes.
        assertEquals(System.currentTimeMillis() + 2 * 86400000L, Long.parseLong(card(id).getExpired()), 60000);
        assertFalse(as(alice, "info " + id).contains("Expires: never"));
        // expired=1 is one millisecond after the epoch, so the card counts as long expired.
        plugin.sqlQueryDel("UPDATE gc_cards SET expired=1 WHERE id=" + id + ";");
        Player bob = player("Bob", "giftcard.redeem.money");
        // The refusal also deletes the card, on the id path here and on the serial path below, and
        // Bob is paid nothing.
        assertTrue(redeem(bob, id).contains("This gift card has expired!"));
        assertNull(card(id));
        id = create("money 10");
        plugin.sqlQueryDel("UPDATE gc_cards SET expired=1 WHERE id=" + id + ";");
        assertTrue(as(bob, "redeem " + card(id).getSerial()).contains("This gift card has expired!"));
        assertNull(card(id));
        assertEquals(0, Main.econ.getBalance("Bob"), 0.001);
    }

    @Test
    public void paperCardUsesAPlainPaper() throws Exception {
        int id = create("money 10");
        Player bob = player("Bob", "giftcard.card");
        // Bob becomes the owner in the database so that he may make the card's paper.
        plugin.sqlQueryDel("UPDATE gc_cards SET owner='Bob' WHERE id=" + id + ";");
        run("give Bob PAPER 1");
        as(bob, "card " + id);
        ItemMeta meta = bob.getInventory().getItem(0).getItemMeta();
        assertEquals("\u00A7r\u00A7bGift Card", meta.getDisplayName());
        assertEquals("\u00A7aCard \u00A76#" + id, meta.getLore().get(0));
        // An empty slot 1 shows the one plain paper became the card, rather than a card appearing
        // beside it.
        assertNull(bob.getInventory().getItem(1));
    }

    @Test
    public void rightClickPaperCardRedeemsEachKind() throws Exception {
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        int items = create("item");
        alice.getInventory().setItem(0, null);
        Player bob = player("Bob", "giftcard.redeem", "giftcard.redeem.money", "giftcard.redeem.item", "giftcard.redeem.command", "giftcard.redeem.permission");
        click(bob, create("money 10"));
        assertEquals(10, Main.econ.getBalance("Bob"), 0.001);
        assertEquals(Material.AIR, bob.getItemInHand().getType());
        click(bob, items);
        // The 3 diamonds went into slot 0, which was freed when the paper was used up.
        assertEquals(3, bob.getInventory().getItem(0).getAmount());
        // Holding slot 1 keeps the next paper off the diamonds, so the console give can stack onto
        // them: 3 + 2 = 5.
        bob.setHeldSlot(1);
        // The console ran the card's command with @p replaced by the redeemer's name.
        assertTrue(click(bob, create("command #give @p DIAMOND 2")).contains("The server ran give Bob DIAMOND 2"));
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        int permission = create("permission fly.use");
        // This extra card call gives Alice a paper before click makes another for the same card.
        // The assertion expects one paper left in Bob's hand after the click takes one.
        as(alice, "card " + permission);
        click(bob, permission);
        assertTrue(bob.hasPermission("fly.use"));
        assertEquals(1, bob.getItemInHand().getAmount());
        assertTrue(plugin.sqlQueryList("SELECT * FROM gc_cards;").isEmpty());
    }

    @Test
    public void adminInfoShowsAnyCard() throws Exception {
        int id = create("money 10");
        // Runs straight from the console, not as a player, and shows another owner's card with its
        // password.
        String shown = run("giftcard admin info " + id);
        assertTrue(shown.contains("Owner: Alice") && shown.contains("Amount: $10.00") && shown.contains("Password: " + card(id).getPassword()));
    }

    @Test
    public void adminListPages() throws Exception {
        for (int i = 0; i < 8; i++) {
            create("money 1");
        }
        // admin list takes the owner's name and shows seven rows a page, like the player list.
        String first = run("giftcard admin list Alice");
        assertTrue(first.contains("Page 1/2") && first.contains("7. money") && !first.contains("8. money"));
        assertTrue(run("giftcard admin list Alice 2").contains("8. money"));
        assertTrue(run("giftcard admin list Bob").contains("Bob has no gift cards."));
    }

    @Test
    public void adminRemove() throws Exception {
        int id = create("money 10");
        assertTrue(run("giftcard admin remove " + id).contains("Removed gift card #" + id));
        assertNull(card(id));
    }

    @Test
    public void commandsNeedTheirPermission() throws Exception {
        int id = create("money 10");
        Player bob = player("Bob");
        // Every guarded subcommand, admin ones included, gives Bob the same refusal, and the args
        // string labels any failing case.
        for (String args : new String[] {"info 1", "list", "create money 10", "create item", "create command x", "create permission x",
                "multiply 1 2", "expire 1 2", "card 1", "admin info 1", "admin list Alice", "admin remove 1", "redeem 1 x"}) {
            assertTrue(args, as(bob, args).contains("You do not have permission to do that!"));
        }
        assertTrue(click(bob, id).contains("You do not have permission to redeem gift cards!"));
        bob.addPermission("giftcard.redeem");
        // With giftcard.redeem but not giftcard.redeem.money, the general refusal appears, the
        // paper stays in hand and the card stays in the table.
        assertTrue(run("click Bob").contains("You do not have permission to do that!"));
        assertEquals(Material.PAPER, bob.getItemInHand().getType());
        assertNotNull(card(id));
    }

    @Test
    public void idsThatAreNoNumberOrNoCard() throws Exception {
        // For these ids the number check comes first, while expire x 2 below reports the card as
        // not found instead.
        for (String args : new String[] {"info x", "multiply x 2", "admin info x", "admin remove x"}) {
            assertTrue(args, as(alice, args).contains("The card id must be a number!"));
        }
        for (String args : new String[] {"expire x 2", "info 9", "multiply 9 2", "expire 9 2", "admin info 9", "redeem 9 x"}) {
            assertTrue(args, as(alice, args).contains("Gift card not found!"));
        }
        // The card subcommand gives one message whether the id is no number or has no card.
        assertTrue(as(alice, "card x").contains("You have no gift card with that id!"));
        assertTrue(as(alice, "card 9").contains("You have no gift card with that id!"));
        int id = create("money 10");
        // The paper outlives its row: once admin removes the card, right-clicking the paper says
        // it is no longer valid.
        as(alice, "card " + id);
        run("giftcard admin remove " + id);
        assertTrue(run("click Alice").contains("This gift card is no longer valid!"));
    }

    @Test
    public void wrongOrMissingPasswordAndWrongSerial() throws Exception {
        int id = create("money 10");
        Player bob = player("Bob", "giftcard.check", "giftcard.redeem.money");
        // A non-owner who omits the password is asked for it.
        assertTrue(as(bob, "info " + id).contains("give its password too!"));
        assertTrue(as(bob, "info " + id + " x").contains("Wrong password!"));
        assertTrue(as(bob, "redeem " + id + " x").contains("Wrong password!"));
        // A serial-shaped word with no matching card is not found, so nothing is paid and the card
        // is untouched.
        assertTrue(as(bob, "redeem ab1c-mxyz-a12").contains("Gift card not found!"));
        assertEquals(0, Main.econ.getBalance("Bob"), 0.001);
        assertNotNull(card(id));
    }

    @Test
    public void moneyCardNeedsFeeAmountAndANumber() throws Exception {
        Player bob = player("Bob", "giftcard.create.money");
        // Fee trace: 4 is below the fee of 5. Then 8 covers the fee but not 10 + 5, and the
        // refused creations leave the balance at 8.
        run("pay Bob 4");
        assertTrue(as(bob, "create money 1").contains("You do not have enough money for the fee!"));
        run("pay Bob 4");
        assertTrue(as(bob, "create money 10").contains("You do not have that much money!"));
        assertEquals(8, Main.econ.getBalance("Bob"), 0.001);
        // A word that is no number and an amount of 0 are both refused, so no row is ever written.
        assertTrue(as(bob, "create money ten").contains("The amount must be a number!"));
        assertTrue(as(bob, "create money 0").contains("The amount must be at least 1!"));
        assertTrue(plugin.sqlQueryList("SELECT * FROM gc_cards;").isEmpty());
    }

    @Test
    public void emptyHotbarAndNoPaper() throws Exception {
        Player bob = player("Bob", "giftcard.create.item", "giftcard.create.money", "giftcard.card");
        run("pay Bob 100");
        // An empty hotbar gives no item card, and both -c and card with no paper name the missing
        // paper.
        assertTrue(as(bob, "create item").contains("Put the items for the card in your hotbar first!"));
        assertTrue(as(bob, "create money 10 -c").contains("You need a paper to make a gift card!"));
        assertTrue(as(bob, "card 1").contains("You need a paper to make a gift card!"));
    }

    @Test
    public void onlyTheOwnerMultipliesOrExpires() throws Exception {
        int id = create("money 10");
        Player bob = player("Bob", "giftcard.multiply", "giftcard.expire");
        // Bob holds the nodes but not the card, so multiply and expire each refuse with their own
        // message and change no column.
        assertTrue(as(bob, "multiply " + id + " 2").contains("You can only change your own gift cards!"));
        assertTrue(as(bob, "expire " + id + " 2").contains("You can only set the expiry of your own gift cards!"));
        assertNull(card(id).getMultiple());
        assertNull(card(id).getExpired());
    }

    @Test
    public void itemsNeedFreeSlots() throws Exception {
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        alice.getInventory().setItem(1, new ItemStack(Material.APPLE, 2));
        // Slot 20 is outside the hotbar, so only the diamonds and apples, two stacks, go into the
        // card.
        alice.getInventory().setItem(20, new ItemStack(Material.STONE, 1));
        int id = create("item");
        alice.getInventory().setItem(0, null);
        alice.getInventory().setItem(1, null);
        Player bob = player("Bob", "giftcard.redeem", "giftcard.redeem.item");
        // Dirt fills slots 1 to 35, and slot 0 will hold the paper from click, leaving no free
        // slot.
        for (int i = 1; i < 36; i++) {
            bob.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        }
        assertTrue(click(bob, id).contains("You do not have enough free inventory slots!"));
        // The refused click keeps the paper in hand, so the id redeem below meets the same full
        // inventory.
        assertEquals(Material.PAPER, bob.getItemInHand().getType());
        assertTrue(redeem(bob, id).contains("You do not have enough free inventory slots!"));
        assertNotNull(card(id));
        // Two freed slots fit the two stacks, and the redeem succeeds.
        bob.getInventory().setItem(34, null);
        bob.getInventory().setItem(35, null);
        assertTrue(redeem(bob, id).contains("You redeemed the gift card's items!"));
    }
}
