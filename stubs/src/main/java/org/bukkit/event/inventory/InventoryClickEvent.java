// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

/** A click in the inventory open on a player's screen; that inventory stands for its view. */
public class InventoryClickEvent {
    /**
     * There is no clicked slot, unlike Bukkit.
     */
    private final Inventory view;
    private boolean cancelled;

    public InventoryClickEvent(Inventory view) { this.view = view; }

    public Inventory getView() { return view; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
