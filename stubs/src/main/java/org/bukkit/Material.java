// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit;

public enum Material { PLAYER_HEAD }
