// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
