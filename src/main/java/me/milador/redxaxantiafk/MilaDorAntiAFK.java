package me.milador.redxaxantiafk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MilaDorAntiAFK extends JavaPlugin implements Listener {

    private static final long AFK_TIMEOUT_MS = 600000; // Static AFK timeout value in milliseconds (10 minutes)
    /**
     * The value is the last activity time in epoch milliseconds. It is set on join and on
     * horizontal movement, and data.yml stores it as lastLoginTime. Entries exist only for
     * online players after they have joined or moved, and onPlayerQuit removes them.
     */
    private Map<String, Long> playerData; // Player data map (player name -> last activity time)
    private Map<String, Integer> kicksData = new HashMap<>(); // Kicks data map (player name -> kicks count)
    private Map<String, String> lastKickedLocationData = new HashMap<>(); // Last kicked location data map (player name -> last kicked location)
    private String webhookUrl; // Webhook URL
    private String webhookMessage; // Webhook message format
    private boolean configModified = false;

    @Override
    public void onDisable() {
        savePlayerData();
    }

    @Override
    public void onEnable() {
        // Load or create the default configuration file
        createDefaultConfig();

        // Load player data from the file if it exists
        loadPlayerData();

        // Load webhook configuration from the config file
        loadWebhookConfig();

        // Register event listener
        getServer().getPluginManager().registerEvents(this, this);

        // Schedule a repeating task to check for AFK players every minute (20 ticks per second)
        getServer().getScheduler().runTaskTimer(this, this::checkAfkPlayers, 0, 20 * 60);

        // Load player data from the file if it exists
        loadPlayerData();

        // Read the afk-timeout value from the config (the AFK check does not use it)
        getConfig().getLong("afk-timeout", 30000);
    }

    private void createDefaultConfig() {
        File configFile = new File(getDataFolder(), "config.yml");

        if (!configFile.exists()) {
            getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        }
    }

    private void loadPlayerData() {
        // playerData is recreated on every call, but kicksData and lastKickedLocationData are only
        // added to. A second call therefore overwrites matching names and keeps any extra entries.
        playerData = new HashMap<>();
        File dataFile = new File(getDataFolder(), "data.yml");

        if (dataFile.exists()) {
            FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);
            if (dataConfig.contains("players")) {
                ConfigurationSection playerSection = dataConfig.getConfigurationSection("players");

                for (String playerName : playerSection.getKeys(false)) {
                    // A missing lastLoginTime reads as 0, so a player restored this way counts as
                    // AFK far beyond the timeout on the next check if they are online.
                    long lastActivityTime = playerSection.getLong(playerName + ".lastLoginTime");
                    int kicks = playerSection.getInt(playerName + ".kicks");
                    String lastKickedLocation = playerSection.getString(playerName + ".lastKickedLocation");
                    playerData.put(playerName, lastActivityTime);
                    kicksData.put(playerName, kicks);
                    lastKickedLocationData.put(playerName, lastKickedLocation);
                }
            }
        }
    }

    /**
     * The "players" section is cleared first, then rewritten from playerData and kicksData, so
     * players who have quit keep their kick counts and locations, with a lastLoginTime of 0.
     */
    private void savePlayerData() {
        if (configModified) {
            File dataFile = new File(getDataFolder(), "data.yml");
            // The existing file is loaded first so that keys outside "players" survive the
            // rewrite.
            FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);

            // Clear existing data
            dataConfig.set("players", null);

            // Save player data, adding the kick data of players who have quit
            Map<String, Long> players = new HashMap<>(playerData);
            kicksData.keySet().forEach(playerName -> players.putIfAbsent(playerName, 0L));
            for (Map.Entry<String, Long> entry : players.entrySet()) {
                String playerName = entry.getKey();
                long lastActivityTime = entry.getValue();
                dataConfig.set("players." + playerName + ".lastLoginTime", lastActivityTime);
                dataConfig.set("players." + playerName + ".kicks", kicksData.getOrDefault(playerName, 0));
                dataConfig.set("players." + playerName + ".lastKickedLocation", lastKickedLocationData.getOrDefault(playerName, "N/A"));
            }

            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The flag is reset even if the save failed, so a failed write is not retried until
            // the next change.
            configModified = false;
        }
    }


    private void loadWebhookConfig() {
        FileConfiguration config = getConfig();
        webhookUrl = config.getString("webhook.url");
        webhookMessage = config.getString("webhook.message");

        // Notify the server owner if the webhook configuration is not set in the config.yml
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            getLogger().warning("Webhook URL is not specified in the config.yml. Please provide a webhook URL.");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        playerData.put(player.getName(), System.currentTimeMillis());
        configModified = true;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerData.remove(player.getName());
        configModified = true;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Check if the player has moved horizontally (forward/backward or sideways)
        if (event.getFrom().distanceSquared(event.getTo()) > 0 && isMovingHorizontally(event.getFrom(), event.getTo())) {
            playerData.put(player.getName(), System.currentTimeMillis());
            configModified = true;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Check if the clicked inventory is our GUI and cancel the event
        if (event.getView().getTitle().equals("AFK Player List")) {
            event.setCancelled(true);
        }
    }

    /**
     * Any nonzero difference counts, with no threshold. Even a tiny drift in X or Z marks the
     * player as active.
     */
    private boolean isMovingHorizontally(Location from, Location to) {
        double deltaX = Math.abs(from.getX() - to.getX());
        double deltaZ = Math.abs(from.getZ() - to.getZ());
        return deltaX > 0 || deltaZ > 0; // Check if the player has moved horizontally
    }

    private void checkAfkPlayers() {
        long currentTime = System.currentTimeMillis();

        // Iterate over a copy, since kicking a player removes its entry on quit
        for (Map.Entry<String, Long> entry : new HashMap<>(playerData).entrySet()) {
            String playerName = entry.getKey();
            long lastActivityTime = entry.getValue();
            long afkTime = currentTime - lastActivityTime;

            // Check if the player has been AFK for at least AFK_TIMEOUT_MS
            if (afkTime >= AFK_TIMEOUT_MS) {
                Player player = Bukkit.getPlayerExact(playerName);
                if (player != null) {
                    // Increment the player's kick count and store the kick location
                    kicksData.put(playerName, kicksData.getOrDefault(playerName, 0) + 1);
                    // Kick count and location are recorded before kickPlayer, because the Player
                    // object is still online and its location is current at this point.
                    lastKickedLocationData.put(playerName, simplifyCoordinates(player.getLocation()));

                    // Kick the player
                    player.kickPlayer("You have been kicked for being AFK.");

                    // Send webhook notification (if configured)
                    if (webhookUrl != null && !webhookUrl.isEmpty()) {
                        // The location is read again after the kick. It yields the same rounded
                        // coordinates as the stored value only if the location has not changed.
                        // webhookMessage is assumed non-null whenever the URL is set; a missing
                        // "webhook.message" would throw here.
                        String message = webhookMessage.replace("%player%", playerName)
                                .replace("%location%", simplifyCoordinates(player.getLocation())); // Simplify the coordinates
                        sendWebhookNotification(message);
                    }
                }
            }
        }
    }

    /**
     * Each axis is rounded to a whole number with no decimals; for example, 12.6, 64.0, -3.4
     * becomes "13 64 -3".
     */
    private String simplifyCoordinates(Location location) {
        double x = location.getX();
        double y = location.getY();
        double z = location.getZ();
        return String.format("%.0f %.0f %.0f", x, y, z);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("afklist")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                openAfkListGUI(player);
                return true;
            } else {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("forceafk")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // Both the sender and the optional target are backdated to one millisecond past
                // AFK_TIMEOUT_MS, so the afkTime >= AFK_TIMEOUT_MS test in checkAfkPlayers passes
                // at once. A console sender falls through to return false.
                long currentTime = System.currentTimeMillis();

                if (args.length > 0) {
                    // Mark the specified player as AFK
                    Player targetPlayer = Bukkit.getPlayerExact(args[0]);
                    if (targetPlayer != null) {
                        playerData.put(targetPlayer.getName(), currentTime - AFK_TIMEOUT_MS - 1);
                        configModified = true;
                        sender.sendMessage("Player " + targetPlayer.getName() + " has been marked as AFK.");
                        checkAfkPlayers(); // Kick the player
                    } else {
                        sender.sendMessage("Player not found.");
                    }
                } else {
                    // Mark the sender as AFK
                    playerData.put(player.getName(), currentTime - AFK_TIMEOUT_MS - 1);
                    configModified = true;
                    sender.sendMessage("You have been marked as AFK.");
                    checkAfkPlayers(); // Kick the sender
                }
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("afkkicks")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                int kicks = kicksData.getOrDefault(player.getName(), 0);
                sender.sendMessage("You have been kicked for being AFK " + kicks + " times.");
                return true;
            } else {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }
        }
        return false;
    }

    private void openAfkListGUI(Player player) {
        // Create a single-row GUI (9 slots)
        Inventory inventory = Bukkit.createInventory(null, 9, "AFK Player List");

        // Populate the GUI with AFK player items
        for (Map.Entry<String, Long> entry : playerData.entrySet()) {
            String playerName = entry.getKey();
            long lastActivityTime = entry.getValue();
            // Every tracked player is listed, not only those past the timeout. The value shown is
            // the time since their last recorded activity.
            long afkTime = (System.currentTimeMillis() - lastActivityTime);

            ItemStack itemStack = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta itemMeta = itemStack.getItemMeta();
            itemMeta.setDisplayName(playerName);
            List<String> lore = new ArrayList<>();
            lore.add("AFK Time: " + formatAfkTime(afkTime)); // Format AFK time nicely
            lore.add("Kicks: " + kicksData.getOrDefault(playerName, 0)); // Add kick count to lore
            lore.add("Last Kicked Location: " + lastKickedLocationData.getOrDefault(playerName, "N/A")); // Add last kicked location to lore
            itemMeta.setLore(lore);
            itemStack.setItemMeta(itemMeta);

            inventory.addItem(itemStack);
        }

        player.openInventory(inventory);
    }

    /**
     * Each unit is shown only when its running total is above zero. For example, 3,725,000 ms
     * gives "1 hours 2 minutes 5 seconds". Anything under one second returns an empty string.
     */
    private String formatAfkTime(long afkTime) {
        long seconds = afkTime / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(" days ");
        }
        // The condition tests total hours, so a zero remainder still prints. For example, exactly
        // 24 h gives "1 days 0 hours 0 minutes 0 seconds".
        if (hours > 0) {
            sb.append(hours % 24).append(" hours ");
        }
        if (minutes > 0) {
            sb.append(minutes % 60).append(" minutes ");
        }
        if (seconds > 0) {
            sb.append(seconds % 60).append(" seconds");
        }
        return sb.toString();
    }

    private void sendWebhookNotification(String message) {
        if (webhookUrl != null && !webhookUrl.isEmpty()) {
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            // Escape the message so it stays a valid JSON string
            String escapedMessage = message.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
            RequestBody body = RequestBody.create(mediaType, "{\"content\":\"" + escapedMessage + "\"}");

            Request request = new Request.Builder()
                    .url(webhookUrl)
                    .post(body)
                    .build();

            // The request is sent asynchronously, so the server tick does not block on the HTTP
            // call. Closing the response releases its connection.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        }
    }
}
