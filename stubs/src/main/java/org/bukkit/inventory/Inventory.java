// Stand-in for the Bukkit 1.6.2 API (not served by any reachable registry); see README.md.
package org.bukkit.inventory;

/** Numbered slots, each empty (null) or holding a stack of at most 64. */
public abstract class Inventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots;

    protected Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Whether the similar items add up to at least that amount. */
    public boolean containsAtLeast(ItemStack item, int amount) {
        for (ItemStack slot : slots) {
            if (slot != null && slot.isSimilar(item)) {
                amount -= slot.getAmount();
            }
        }
        return amount <= 0;
    }

    /** Fills similar stacks first, then empty slots; what does not fit is dropped. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    if (pass == 1 && slots[i] == null) {
                        slots[i] = item.clone();
                        slots[i].setAmount(0);
                    }
                    if (slots[i] != null && slots[i].isSimilar(item)) {
                        int moved = Math.min(left, MAX_STACK - slots[i].getAmount());
                        slots[i].setAmount(slots[i].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
        }
    }

    /** Takes similar items away, as many as each given stack holds. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(item)) {
                    int taken = Math.min(left, slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() - taken);
                    left -= taken;
                    if (slots[i].getAmount() == 0) {
                        slots[i] = null;
                    }
                }
            }
        }
    }
}
