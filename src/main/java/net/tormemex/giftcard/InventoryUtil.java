/*
 * Turns an inventory into a base64 string and back. toBase64 writes the fields into memory with a
 * DataOutputStream, and fromBase64 reads the same fields in the same order with a DataInputStream,
 * so a field added to one method must be added to the other at the same place. Only the material
 * name, amount, display name and lore are written.
 */
package net.tormemex.giftcard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps an inventory as base64 text: its size, then each slot, empty or with its material, amount,
 * display name and lore.
 */
public class InventoryUtil {

    public static String toBase64(Inventory inventory) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(inventory.getSize());
            for (ItemStack item : inventory.getContents()) {
                out.writeBoolean(item != null);
                if (item == null) {
                    continue;
                }
                ItemMeta meta = item.getItemMeta();
                out.writeUTF(item.getType().name());
                out.writeInt(item.getAmount());
                // A flag comes before the name so that a null name reads back as unset, not as a
                // string.
                out.writeBoolean(meta.getDisplayName() != null);
                if (meta.getDisplayName() != null) {
                    out.writeUTF(meta.getDisplayName());
                }
                List<String> lore = meta.getLore();
                // -1 marks absent lore and 0 an empty list, so fromBase64 leaves lore unset in the
                // first case and sets an empty list in the second.
                out.writeInt(lore == null ? -1 : lore.size());
                for (String line : lore == null ? new ArrayList<String>() : lore) {
                    out.writeUTF(line);
                }
            }
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw IOException, so the checked exception from the
            // stream API is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Inventory fromBase64(String data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            Inventory inventory = Bukkit.createInventory(null, in.readInt());
            // The slot count comes from the decoded size, so one presence flag is read per slot.
            // Data cut short raises EOFException, which is caught below.
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (!in.readBoolean()) {
                    continue;
                }
                // Material.valueOf throws IllegalArgumentException for a name with no constant,
                // and that is not caught here.
                ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
                ItemMeta meta = item.getItemMeta();
                if (in.readBoolean()) {
                    meta.setDisplayName(in.readUTF());
                }
                int loreLines = in.readInt();
                if (loreLines >= 0) {
                    List<String> lore = new ArrayList<String>();
                    for (int i = 0; i < loreLines; i++) {
                        lore.add(in.readUTF());
                    }
                    meta.setLore(lore);
                }
                item.setItemMeta(meta);
                inventory.setItem(slot, item);
            }
            return inventory;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not an inventory: " + data, e);
        }
    }
}
