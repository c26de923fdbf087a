// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;

    /**
     * This lookup is case-sensitive here, unlike in Bukkit.
     */
    public static Player getPlayerExact(String name) {
        return server.players.get(name);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }
}
