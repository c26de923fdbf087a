// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    public Location location = new Location(0, 64, 0);
    public Inventory openInventory;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Location getLocation() { return location; }

    @Override
    public void sendMessage(String message) { server.out.println("[" + name + "] " + message); }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        sendMessage("opened " + inventory);
    }

    public void kickPlayer(String reason) {
        // Unlike Bukkit, no PlayerKickEvent is fired; only the quit event follows the printed
        // line.
        server.out.println(name + " was kicked: " + reason);
        quit();
    }

    /** Takes the player offline. */
    public void quit() {
        server.players.remove(name);
        server.fire(new PlayerQuitEvent(this));
    }
}
