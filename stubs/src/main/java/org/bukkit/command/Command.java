// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command that a plug-in declares in plugin.yml, with its usage line and the plug-in that runs it. */
public class Command {
    private final String name;
    public final String usage;
    public final JavaPlugin owner;

    public Command(String name, String usage, JavaPlugin owner) {
        this.name = name;
        this.usage = usage;
        this.owner = owner;
    }

    public String getName() { return name; }
}
