/*
 * Holds an in-memory cache of player economy records keyed by UUID and stores each record as a
 * JSON file in the player data folder. Every lookup goes through getPlayer. It returns the cached
 * record, or loads the record from disk on first use and caches it, and it writes the current
 * player name over the stored one each time. addMoney and removeMoney write their changes to disk
 * at once, while saveAll rewrites every cached record. Nothing in this class removes an entry from
 * the cache, so a record stays in memory once loaded.
 */
package com.valdaro.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps one cached PlayerData per player UUID and stores each one as pretty-printed JSON at
 * config/valdaro/data/players/<uuid>.json.
 */
public final class EconomyManager {

    /**
     * Pretty printing keeps each player file indented and readable by hand. The same instance
     * serves both reading and writing.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Map<UUID, PlayerData> PLAYERS = new HashMap<>();

    private static final Path DATA_FOLDER =
            Path.of("config", "valdaro", "data", "players");

    private EconomyManager() {
    }

    /**
     * Creates the data folder up front. A failure is only logged, and save tries to create the
     * folder again later.
     */
    public static void init() {
        try {
            if (!Files.exists(DATA_FOLDER)) {
                Files.createDirectories(DATA_FOLDER);
            }

            ValdaRo.LOGGER.info("Economy system initialized.");
        } catch (IOException exception) {
            ValdaRo.LOGGER.error("Could not create player data directory!", exception);
        }
    }

    public static PlayerData getPlayer(ServerPlayer player) {
        return getPlayer(player.getUUID(), player.getName().getString());
    }

    /**
     * Only the first lookup for a UUID reads the file. Later calls return the same object, so a
     * change made by any caller is seen by all of them and is written by the next save.
     */
    public static PlayerData getPlayer(UUID uuid, String name) {
        PlayerData data = PLAYERS.get(uuid);

        if (data != null) {
            data.setName(name);
            return data;
        }

        data = load(uuid, name);
        PLAYERS.put(uuid, data);

        return data;
    }

    public static double getBalance(ServerPlayer player) {
        return getPlayer(player).getBalance();
    }

    /**
     * Zero and negative amounts are ignored, so this never lowers a balance. The record is saved
     * straight after the change.
     */
    public static void addMoney(ServerPlayer player, double amount) {
        if (amount <= 0) {
            return;
        }

        PlayerData data = getPlayer(player);
        data.addBalance(amount);
        save(player);
    }

    /**
     * Returns false without saving for a non-positive amount or when the balance is short. For
     * example, removing 30 from 25 leaves 25 untouched.
     */
    public static boolean removeMoney(ServerPlayer player, double amount) {
        if (amount <= 0) {
            return false;
        }

        PlayerData data = getPlayer(player);

        if (!data.removeBalance(amount)) {
            return false;
        }

        save(player);
        return true;
    }

    /**
     * A non-positive amount counts as affordable, so callers must reject such amounts themselves
     * before charging.
     */
    public static boolean hasMoney(ServerPlayer player, double amount) {
        if (amount <= 0) {
            return true;
        }

        return getBalance(player) >= amount;
    }

    public static void save(ServerPlayer player) {
        save(getPlayer(player));
    }

    /**
     * Checks the folder again because it may have been removed after init. The file is overwritten
     * with the whole record, and a write error is logged rather than thrown.
     */
    public static void save(PlayerData data) {
        try {
            if (!Files.exists(DATA_FOLDER)) {
                Files.createDirectories(DATA_FOLDER);
            }

            Path file = DATA_FOLDER.resolve(data.getUuid() + ".json");

            String json = GSON.toJson(data);
            Files.writeString(file, json);
        } catch (IOException exception) {
            ValdaRo.LOGGER.error("Could not save player data for {}", data.getName(), exception);
        }
    }

    /**
     * A missing file, an unreadable file or JSON that parses to null each yield a fresh
     * zero-balance record. An unreadable file is copied aside first, so saving that record does
     * not destroy it.
     */
    private static PlayerData load(UUID uuid, String name) {
        Path file = DATA_FOLDER.resolve(uuid + ".json");

        if (!Files.exists(file)) {
            return new PlayerData(uuid, name);
        }

        try {
            String json = Files.readString(file);
            PlayerData data = GSON.fromJson(json, PlayerData.class);

            // Gson yields null for empty JSON text, which falls through to the fresh record below.
            if (data != null) {
                data.setName(name);
                return data;
            }
        } catch (Exception exception) {
            ValdaRo.LOGGER.error("Could not load player data for {}", name, exception);
            ValdaRo.keepUnreadable(file);
        }

        return new PlayerData(uuid, name);
    }

    public static void saveAll() {
        for (PlayerData data : PLAYERS.values()) {
            save(data);
        }

        // The logged figure is the number of cached records, not the number of writes that
        // succeeded.
        ValdaRo.LOGGER.info("Saved {} player data files.", PLAYERS.size());
    }
}
