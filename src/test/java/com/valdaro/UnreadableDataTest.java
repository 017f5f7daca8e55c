package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Data files cut short, as a crash in the middle of a write leaves them: the next save writes what
 * is in memory, so each file must first be kept beside it.
 */
class UnreadableDataTest {

    /**
     * Keeper's offline-mode UUID, the name of the per-player file that Keeper's sale writes.
     */
    private static final String PLAYER_FILE = "data/players/"
            + UUID.nameUUIDFromBytes("OfflinePlayer:Keeper".getBytes(StandardCharsets.UTF_8)) + ".json";

    private static final Map<String, String> BROKEN = Map.of(
            "bounties.json", "{\"bounties\": {\"x\": {\"amount\": 500.0",
            "quest_progress.json", "{\"progress\": {",
            "seen.json", "{\"players\": {",
            "warps.json", "{\"warps\": {\"market\": {",
            "ignored-players.json", "{\"players\": {",
            PLAYER_FILE, "{\"balance\": 5000.0, \"homes\": {");

    @RegisterExtension
    static final Console console = new Console(BROKEN);

    @Test
    void eachUnreadableFileIsKeptBeforeASaveReplacesIt() throws Exception {
        // Between them, these commands must cause a save of every file in BROKEN, as the loop
        // below requires.
        console.run("join Keeper", "join Other", "op Keeper", "give Keeper diamond 1", "Keeper /sell diamond",
                "Keeper /bounty Other 10", "Keeper /setwarp spawn", "Keeper /ignore Other", "Keeper break diamond_ore");

        for (Map.Entry<String, String> file : BROKEN.entrySet()) {
            Path saved = Console.CONFIG.resolve(file.getKey());
            // Being longer than the truncated text is taken to mean the file was written again.
            assertTrue(Files.readString(saved).length() > file.getValue().length(), file.getKey() + " was not saved again");

            try (Stream<Path> siblings = Files.list(saved.getParent())) {
                // Dots in the name are escaped, then ".<digits>.corrupted" is required, so
                // warps.json matches warps.json.17.corrupted but not warps.json itself.
                List<Path> kept = siblings.filter(path -> path.getFileName().toString()
                        .matches(saved.getFileName().toString().replace(".", "\\.") + "\\.\\d+\\.corrupted")).toList();
                assertEquals(1, kept.size(), file.getKey());
                assertEquals(file.getValue(), Files.readString(kept.get(0)));
            }
        }
    }
}
