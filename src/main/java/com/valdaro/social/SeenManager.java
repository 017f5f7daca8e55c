/*
 * Holds one record per player UUID, with the last known name, a time stamp and an online flag,
 * mirrored to a JSON file. SeenEvents calls playerJoined and playerLeft, and each updates the
 * record and rewrites the whole file. load replaces the map from the file. Lookups by UUID or name
 * read only the in-memory map, while isOnline asks the live server instead of the stored flag.
 */
package com.valdaro.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-UUID name, last-seen time and online flag, written to config/valdaro/seen.json
 * after every join and leave.
 */
public final class SeenManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path DATA_FOLDER = Path.of("config", "valdaro");
    private static final Path SEEN_FILE = DATA_FOLDER.resolve("seen.json");

    private static final Map<UUID, SeenData> PLAYERS = new HashMap<>();

    private SeenManager() {
    }

    public static void load() {
        try {
            if (!Files.exists(DATA_FOLDER)) {
                Files.createDirectories(DATA_FOLDER);
            }

            // With no file yet, an empty one is written, so the next load reads it instead of
            // creating it again.
            if (!Files.exists(SEEN_FILE)) {
                PLAYERS.clear();
                save();
                ValdaRo.LOGGER.info("Created seen data file.");
                return;
            }

            // Parsing happens before PLAYERS.clear(), so a read or parse failure keeps whatever
            // was already loaded.
            String json = Files.readString(SEEN_FILE);
            SeenFileData data = GSON.fromJson(json, SeenFileData.class);

            PLAYERS.clear();

            if (data != null && data.players != null) {
                PLAYERS.putAll(data.players);
            }

            ValdaRo.LOGGER.info("Loaded {} seen player records.", PLAYERS.size());
        } catch (Exception e) {
            ValdaRo.LOGGER.error("Could not load seen data!", e);
            ValdaRo.keepUnreadable(SEEN_FILE);
        }
    }

    public static void save() {
        try {
            if (!Files.exists(DATA_FOLDER)) {
                Files.createDirectories(DATA_FOLDER);
            }

            SeenFileData data = new SeenFileData();
            data.players.putAll(PLAYERS);

            Files.writeString(SEEN_FILE, GSON.toJson(data));
        } catch (IOException e) {
            ValdaRo.LOGGER.error("Could not save seen data!", e);
        }
    }

    public static void playerJoined(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A returning player keeps their record, and the name is refreshed so name lookups follow
        // renames.
        SeenData data = PLAYERS.get(uuid);

        if (data == null) {
            data = new SeenData();
            data.uuid = uuid.toString();
            data.name = player.getName().getString();
            PLAYERS.put(uuid, data);
        } else {
            data.name = player.getName().getString();
        }

        data.online = true;
        // While the player is online, lastSeen holds the join time; playerLeft later overwrites it
        // with the leave time.
        data.lastSeen = System.currentTimeMillis();

        save();
    }

    public static void playerLeft(ServerPlayer player) {
        UUID uuid = player.getUUID();
        SeenData data = PLAYERS.get(uuid);

        // A logout with no stored record still creates one, so the leave time is kept.
        if (data == null) {
            data = new SeenData();
            data.uuid = uuid.toString();
            PLAYERS.put(uuid, data);
        }

        data.name = player.getName().getString();
        data.online = false;
        data.lastSeen = System.currentTimeMillis();

        save();
    }

    public static SeenData get(UUID uuid) {
        return PLAYERS.get(uuid);
    }

    /**
     * Linear scan ignoring case. If two UUIDs hold the same name, HashMap order decides which
     * record is returned; records with a null name never match.
     */
    public static SeenData findByName(String name) {
        for (SeenData data : PLAYERS.values()) {
            if (data.name != null && data.name.equalsIgnoreCase(name)) {
                return data;
            }
        }

        return null;
    }

    /**
     * Reads the server's player list, not the stored online flag, and answers false when no server
     * is given.
     */
    public static boolean isOnline(MinecraftServer server, UUID uuid) {
        if (server == null) {
            return false;
        }

        return server.getPlayerList().getPlayer(uuid) != null;
    }

    public static long getLastSeen(UUID uuid) {
        SeenData data = PLAYERS.get(uuid);

        if (data == null) {
            // Zero stands for no record, the same value SeenCommands treats as having no last-seen
            // information.
            return 0;
        }

        return data.lastSeen;
    }

    public static String getName(UUID uuid) {
        SeenData data = PLAYERS.get(uuid);

        if (data == null || data.name == null) {
            return null;
        }

        return data.name;
    }

    /**
     * SeenManager writes these fields directly and Gson fills them from the file; other classes
     * get only getters. get returns the stored instance, so its values change as the player joins
     * and leaves.
     */
    public static class SeenData {
        private String uuid;
        private String name;
        private long lastSeen;
        private boolean online;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public long getLastSeen() {
            return lastSeen;
        }

        public boolean isOnline() {
            return online;
        }
    }

    private static class SeenFileData {
        private Map<UUID, SeenData> players = new HashMap<>();
    }
}
