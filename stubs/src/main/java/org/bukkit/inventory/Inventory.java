// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }

    /** Puts each item in the first empty slot; what finds none is dropped. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = stack;
                    break;
                }
            }
        }
    }

    /** The title, then a line per filled slot. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) sb.append("\n  ").append(slot).append(": ").append(items[slot]);
        }
        return sb.toString();
    }
}
