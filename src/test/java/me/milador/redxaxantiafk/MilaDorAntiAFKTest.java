package me.milador.redxaxantiafk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in, loaded from the build's classes and plugin.yml, through the stand-in server's console lines. */
class MilaDorAntiAFKTest {
    private static final String KICK = " was kicked: You have been kicked for being AFK.";
    @TempDir
    File folder;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    /** Runs the lines on a new server, then loads the plug-in. */
    private void start(String... before) throws Exception {
        server = new Server(folder, new PrintStream(printed, true));
        run(before);
        server.load(getClass().getClassLoader());
    }

    /** Runs the lines and returns what the server printed. */
    private String run(String... lines) {
        // Clearing first makes the returned text cover only these lines.
        printed.reset();
        for (String line : lines) server.run(line);
        return printed.toString();
    }

    private void write(String file, String text) throws Exception {
        File path = new File(folder, "plugins/MilaDorAntiAFK/" + file);
        path.getParentFile().mkdirs();
        Files.writeString(path.toPath(), text);
    }

    @Test
    void startWritesDefaultConfigAndWarnsWithoutWebhookUrl() throws Exception {
        start();
        assertTrue(new File(folder, "plugins/MilaDorAntiAFK/config.yml").isFile());
        assertTrue(printed.toString().contains("WARNING: [MilaDorAntiAFK] Webhook URL is not specified"));
    }

    @Test
    void scheduledCheckKicksOnlyPlayersIdleForTenMinutes() throws Exception {
        // Both players have been idle since time 1 ms. Gone never joins, so the check must cope
        // with a stored name that getPlayerExact finds offline.
        write("data.yml", "players:\n  Bob:\n    lastLoginTime: 1\n  Gone:\n    lastLoginTime: 1\n");
        // Bob joins before the plug-in loads, so no join event reaches it and his stored time of 1
        // stays. Ann joins after the load and counts as fresh.
        start("join Bob");
        run("join Ann");
        // The stub runs a timer task at tick zero only if it was scheduled with no delay, so this
        // single tick expects the check to run at once.
        server.tick();
        String out = printed.toString();
        assertTrue(out.contains("Bob" + KICK));
        assertFalse(out.contains("Ann" + KICK));
    }

    @Test
    void onlyHorizontalMovesResetIdleTime() throws Exception {
        // A stored time 300_000 ms in the past is 5 minutes of idleness.
        write("data.yml", "players:\n  Bob:\n    lastLoginTime: " + (System.currentTimeMillis() - 300_000) + "\n");
        start("join Bob");
        // From the stub's start point 0 64 0, a move to 0 70 0 changes only the height, which must
        // keep the 5 minutes.
        assertTrue(run("move Bob 0 70 0", "chat Bob /afklist").contains("AFK Time: 5 minutes"));
        // Moving x from 0 to 1 must reset the idle time, so no minutes are shown.
        assertFalse(run("move Bob 1 70 0", "chat Bob /afklist").contains("minutes"));
    }

    @Test
    void afkListShowsTrackedPlayersToPlayersOnly() throws Exception {
        start();
        String out = run("join Bob", "join Ann", "chat Ann /afklist");
        assertTrue(out.contains("[Ann] opened AFK Player List"));
        // A player with no AFK time yet shows an empty value, 0 kicks and N/A. The text after
        // PLAYER_HEAD is the item's name and lore as the stub prints them.
        assertTrue(out.contains("PLAYER_HEAD Bob [AFK Time: , Kicks: 0, Last Kicked Location: N/A]"));
        assertTrue(out.contains("PLAYER_HEAD Ann"));
        assertTrue(run("click Ann 0").contains("cancelled"));
        // The bare line comes from the console, which is not a player.
        assertEquals("This command can only be used by players.", run("afklist").strip());
    }

    @Test
    void forceAfkKicksTheSenderOrTheNamedPlayer() throws Exception {
        start();
        String out = run("join Bob", "join Ann", "move Ann 12.6 64 -3.4", "chat Bob /forceafk Ann");
        assertTrue(out.contains("[Bob] Player Ann has been marked as AFK.\nAnn" + KICK));
        assertFalse(out.contains("Bob" + KICK));
        // Ann must join again because a kick takes her offline. Her location 12.6 64 -3.4 shows as
        // 13 64 -3, each part rounded to the nearest whole number.
        assertTrue(run("join Ann", "chat Bob /afklist").contains("Ann [AFK Time: , Kicks: 1, Last Kicked Location: 13 64 -3]"));
        assertTrue(run("chat Bob /forceafk").contains("[Bob] You have been marked as AFK.\nBob" + KICK));
        // Bob rejoins after kicking himself; Zed never joined.
        assertTrue(run("join Bob", "chat Bob /forceafk Zed").contains("[Bob] Player not found."));
        assertEquals("/forceafk [player]", run("forceafk").strip());
    }

    @Test
    void afkKicksCountsThePlayersOwnKicks() throws Exception {
        start();
        // Each /forceafk kicks Bob, so he joins again before the next command; two kicks give 2
        // times.
        assertTrue(run("join Bob", "chat Bob /forceafk", "join Bob", "chat Bob /forceafk", "join Bob", "chat Bob /afkkicks")
                .contains("[Bob] You have been kicked for being AFK 2 times."));
        assertEquals("This command can only be used by players.", run("afkkicks").strip());
    }

    @Test
    void kickPostsTheConfiguredMessageToTheWebhook() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back for the webhook URL.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            bodies.add(body);
        });
        listener.start();
        try {
            // The file is written before start, so the default copy, which skips an existing file,
            // keeps this one.
            write("config.yml", "webhook:\n  url: http://127.0.0.1:" + listener.getAddress().getPort()
                    + "/hook\n  message: '\"%player%\" idle at %location%'\n");
            start();
            run("join Bob", "move Bob 12.6 64 -3.4", "chat Bob /forceafk");
            // The quotes in the message come escaped inside the JSON content field, with %player%
            // as Bob and %location% as 13 64 -3. poll waits up to ten seconds for the request.
            assertEquals("{\"content\":\"\\\"Bob\\\" idle at 13 64 -3\"}", bodies.poll(10, TimeUnit.SECONDS));
        } finally {
            listener.stop(0);
        }
    }

    @Test
    void dataOfOnlineAndKickedPlayersSurvivesARestart() throws Exception {
        start();
        // When stop calls onDisable, Bob has been kicked and is offline while Ann is online, so
        // both must be saved.
        run("join Bob", "chat Bob /forceafk", "join Ann", "stop");
        String data = Files.readString(new File(folder, "plugins/MilaDorAntiAFK/data.yml").toPath());
        // Bob never moved, so his kick location is the stub's start point 0 64 0.
        assertTrue(data.contains("lastLoginTime: ") && data.contains("kicks: 1") && data.contains("lastKickedLocation: 0 64 0"));
        // A second start makes a new server over the same folder, which must read data.yml back.
        start();
        assertTrue(run("join Bob", "chat Bob /afkkicks").contains("AFK 1 times."));
    }
}
