/*
 * Keeps, in memory and in a JSON file, the players each player ignores, keyed by UUID. load
 * replaces the map with the file's contents, or writes an empty file when none exists. A full save
 * follows every change made through toggleIgnore or removeIgnoredPlayer. isIgnoring and canMessage
 * only read the map, so queries never touch disk.
 */
package com.valdaro.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Maps each player's UUID to the UUIDs they ignore. Every change is written to
 * config/valdaro/ignored-players.json. Empty lists are removed, so the map and the file
 * hold no empty entries.
 */
public final class IgnoreManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path FOLDER = Path.of("config", "valdaro");
    private static final Path FILE = FOLDER.resolve("ignored-players.json");

    private static final Map<UUID, List<UUID>> IGNORED = new HashMap<>();

    private IgnoreManager() {
    }

    public static void load() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            // With no file yet, the map is emptied and save writes an empty players object, so
            // later loads find a file.
            if (!Files.exists(FILE)) {
                IGNORED.clear();
                save();
                ValdaRo.LOGGER.info("Created ignored players file.");
                return;
            }

            // Reading and parsing come before IGNORED.clear(). If either throws, the catch below
            // runs and the previous in-memory entries stay in place.
            String json = Files.readString(FILE);
            IgnoreFileData data = GSON.fromJson(json, IgnoreFileData.class);

            IGNORED.clear();

            if (data != null && data.players != null) {
                for (Map.Entry<String, List<String>> entry : data.players.entrySet()) {
                    try {
                        // An unparsable player key skips the whole entry, while an unparsable
                        // value inside a list skips only that value. A list with one bad and one
                        // good UUID therefore loads with one.
                        UUID playerUUID = UUID.fromString(entry.getKey());
                        List<UUID> ignoredPlayers = new ArrayList<>();

                        if (entry.getValue() != null) {
                            for (String uuidString : entry.getValue()) {
                                try {
                                    ignoredPlayers.add(UUID.fromString(uuidString));
                                } catch (IllegalArgumentException ignored) {
                                    // Skip invalid saved ignored UUID.
                                }
                            }
                        }

                        IGNORED.put(playerUUID, ignoredPlayers);
                    } catch (IllegalArgumentException ignored) {
                        // Skip invalid saved player UUID.
                    }
                }
            }

            ValdaRo.LOGGER.info("Loaded ignored player data.");
        } catch (Exception e) {
            ValdaRo.LOGGER.error("Could not load ignored players!", e);
            ValdaRo.keepUnreadable(FILE);
        }
    }

    public static void save() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            IgnoreFileData data = new IgnoreFileData();

            // Rebuilds the whole file from the map on each call, turning UUIDs into strings, and
            // overwrites the previous file.
            for (Map.Entry<UUID, List<UUID>> entry : IGNORED.entrySet()) {
                List<String> ignored = new ArrayList<>();

                for (UUID uuid : entry.getValue()) {
                    ignored.add(uuid.toString());
                }

                data.players.put(entry.getKey().toString(), ignored);
            }

            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException e) {
            ValdaRo.LOGGER.error("Could not save ignored players!", e);
        }
    }

    public static boolean toggleIgnore(ServerPlayer player, ServerPlayer target) {
        UUID playerUUID = player.getUUID();
        UUID targetUUID = target.getUUID();

        // computeIfAbsent creates the list on first use. The remove branch then calls cleanup, so
        // a list emptied here does not stay in the map.
        List<UUID> ignored = IGNORED.computeIfAbsent(playerUUID, key -> new ArrayList<>());

        if (ignored.contains(targetUUID)) {
            // Removes by value: because UUID is an object, List.remove(Object) is chosen, not
            // removal by index.
            ignored.remove(targetUUID);
            cleanup(playerUUID);
            save();
            return false;
        }

        ignored.add(targetUUID);
        save();
        return true;
    }

    public static boolean isIgnoring(ServerPlayer player, ServerPlayer target) {
        return isIgnoring(player.getUUID(), target.getUUID());
    }

    public static boolean isIgnoring(UUID player, UUID target) {
        List<UUID> ignored = IGNORED.get(player);

        if (ignored == null) {
            return false;
        }

        return ignored.contains(target);
    }

    public static boolean canMessage(ServerPlayer sender, ServerPlayer receiver) {
        // Direction matters: the receiver's list is checked for the sender. If B ignores A,
        // canMessage(A, B) is false while canMessage(B, A) stays true.
        return !isIgnoring(receiver, sender);
    }

    public static void removeIgnoredPlayer(ServerPlayer player, ServerPlayer target) {
        List<UUID> ignored = IGNORED.get(player.getUUID());

        if (ignored == null) {
            return;
        }

        // A target that is not in the list leaves it unchanged, but the file is still saved.
        ignored.remove(target.getUUID());
        cleanup(player.getUUID());
        save();
    }

    public static List<UUID> getIgnoredPlayers(ServerPlayer player) {
        // Returns a copy, so callers can change the result without altering stored state. An
        // unknown player gets an empty list.
        return new ArrayList<>(IGNORED.getOrDefault(player.getUUID(), List.of()));
    }

    private static void cleanup(UUID playerUUID) {
        List<UUID> ignored = IGNORED.get(playerUUID);

        if (ignored != null && ignored.isEmpty()) {
            IGNORED.remove(playerUUID);
        }
    }

    /**
     * Gson shape of the file: a player UUID string mapped to a list of ignored UUID strings. The
     * field starts as an empty map so save can fill it. load still checks for null because the
     * JSON can set it to null.
     */
    private static class IgnoreFileData {
        private Map<String, List<String>> players = new HashMap<>();
    }
}
