/*
 * Tests the ignore, AFK and seen commands through one Console that JUnit registers for the whole
 * class. The Console starts from a seen.json seeded with one earlier player. Each test joins
 * players with run, then pairs typed lines with the replies it expects through expect. Persistence
 * is checked in two ways: by reading files under Console.CONFIG, and by calling restart and asking
 * again.
 */
package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Ignore, AFK by command and by chat, and seen.
 */
class SocialTest {

    /**
     * Built the way offline-mode players get their UUID, nameUUIDFromBytes over "OfflinePlayer:"
     * plus the name, and used as both the map key and the uuid field of the seeded entry.
     */
    private static final UUID OLDTIMER = UUID.nameUUIDFromBytes("OfflinePlayer:Oldtimer".getBytes(StandardCharsets.UTF_8));

    /**
     * An earlier run saw Oldtimer two days ago.
     */
    @RegisterExtension
    static final Console console = new Console(Map.of("seen.json", "{\"players\": {\"" + OLDTIMER + "\": {\"uuid\": \"" + OLDTIMER
            + "\", \"name\": \"Oldtimer\", \"lastSeen\": " + (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
            + ", \"online\": false}}}"));

    /**
     * /ignore is a toggle. The first call adds the target's UUID to ignored-players.json and the
     * second removes it. The name is matched without regard to case, so "loud" finds Loud.
     */
    @Test
    void ignoreTogglesAndSavesTheEntry() throws Exception {
        console.run("join Quiet", "join Loud");
        Path file = Console.CONFIG.resolve("ignored-players.json");
        // The UUID string is what gets searched for in the saved file, since entries are keyed by
        // UUID rather than by name.
        String loud = console.player("Loud").getUUID().toString();

        console.expect("Quiet /ignore loud", "You are now ignoring Loud.");
        assertTrue(Files.readString(file).contains(loud));

        console.expect("Quiet /ignore Loud", "You are no longer ignoring Loud.");
        assertFalse(Files.readString(file).contains(loud));

        console.expect("Quiet /ignore Quiet", "You cannot ignore yourself.");
        console.expect("Quiet /ignore Nobody", "Player Nobody is not online.");
    }

    @Test
    void afkTogglesWithABroadcastAndChattingClearsIt() throws Exception {
        console.run("join Napper", "join Watcher");

        console.expect("Napper /afk", "[Napper] You are now AFK.", "[Watcher] Napper is now AFK.");
        // Chatting ends AFK. Watcher gets the "no longer AFK" notice together with the chat line
        // itself.
        console.expect("Napper say back now", "[Watcher] Napper is no longer AFK.", "[Watcher] <Napper> back now");
        // Two lines joined by a newline run in order. The first /afk sets the state and the second
        // clears it, so Napper hears "no longer AFK".
        console.expect("Napper /afk\nNapper /afk", "[Watcher] Napper is now AFK.", "[Napper] You are no longer AFK.");
    }

    @Test
    void seenTellsOnlineOrLastSeenAlsoAfterARestart() throws Exception {
        console.run("join Visitor", "join Asker");
        // The seed put lastSeen 2 * 24 * 3600 * 1000 = 172,800,000 ms before now, so the answer
        // ends in "(2 days ago)."
        console.expect("Asker /seen oldtimer", "Oldtimer was last seen ", "(2 days ago).");

        console.expect("Asker /seen visitor", "Visitor is currently online.");
        console.run("leave Visitor");
        // Leaving turns "currently online" into a last-seen time only seconds old.
        console.expect("Asker /seen Visitor", "Visitor was last seen ", "seconds ago");

        // Only Asker rejoins after the restart, so Visitor's last-seen time must come back from
        // seen.json.
        console.restart();
        console.run("join Asker");
        console.expect("Asker /seen Visitor", "Visitor was last seen ", "ago)");
        console.expect("Asker /seen Nobody", "Player Nobody has never been seen on this server.");
        // Saves made during this run still keep the seeded Oldtimer entry.
        assertTrue(Files.readString(Console.CONFIG.resolve("seen.json")).contains("Oldtimer"));
    }
}
