// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.event;

public interface Listener {}
