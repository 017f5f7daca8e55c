/*
 * Tracks, per player UUID, the time of last counted activity and whether the player is AFK, and
 * announces each change of AFK state to everyone online. Chat (through activity) and leaving AFK
 * with the /afk toggle reset the clock. tick runs every server tick and marks a player AFK once
 * that clock is older than the configured timeout. initialize fills both maps at login and remove
 * empties them at logout; tick also fills a missing timestamp on its own.
 */
package com.valdaro.social;

import com.valdaro.config.ModConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AfkManager {

    /**
     * Epoch milliseconds of each player's last counted activity.
     */
    private static final Map<UUID, Long> LAST_ACTIVITY = new HashMap<>();
    private static final Map<UUID, Boolean> AFK_PLAYERS = new HashMap<>();

    private AfkManager() {
    }

    public static void initialize(ServerPlayer player) {
        LAST_ACTIVITY.put(player.getUUID(), System.currentTimeMillis());
        AFK_PLAYERS.put(player.getUUID(), false);
    }

    public static void remove(ServerPlayer player) {
        UUID uuid = player.getUUID();
        LAST_ACTIVITY.remove(uuid);
        AFK_PLAYERS.remove(uuid);
    }

    public static void activity(ServerPlayer player) {
        UUID uuid = player.getUUID();

        LAST_ACTIVITY.put(uuid, System.currentTimeMillis());

        if (isAfk(player)) {
            setAfk(player, false);
        }
    }

    public static void setAfk(ServerPlayer player, boolean afk) {
        UUID uuid = player.getUUID();
        boolean previous = AFK_PLAYERS.getOrDefault(uuid, false);

        // A call that repeats the current state neither stores nor broadcasts anything.
        if (previous == afk) {
            return;
        }

        AFK_PLAYERS.put(uuid, afk);

        if (afk) {
            broadcast(player.getServer(), "§e" + player.getName().getString() + " §7is now AFK.");
        } else {
            broadcast(player.getServer(), "§e" + player.getName().getString() + " §7is no longer AFK.");
        }
    }

    public static boolean toggle(ServerPlayer player) {
        boolean newValue = !isAfk(player);

        if (!newValue) {
            // Leaving AFK resets the clock. With the old timestamp, the next tick would still find
            // it past the timeout and mark the player AFK again at once.
            LAST_ACTIVITY.put(player.getUUID(), System.currentTimeMillis());
        }

        setAfk(player, newValue);
        return newValue;
    }

    public static boolean isAfk(ServerPlayer player) {
        return AFK_PLAYERS.getOrDefault(player.getUUID(), false);
    }

    public static boolean isAfk(UUID uuid) {
        return AFK_PLAYERS.getOrDefault(uuid, false);
    }

    public static void tick(MinecraftServer server) {
        if (!ModConfig.DATA.enableAfk) {
            return;
        }

        int timeoutMinutes = ModConfig.DATA.afkTimeoutMinutes;

        if (timeoutMinutes <= 0) {
            return;
        }

        // The long literal makes the product long, so a large timeout cannot overflow int; 5
        // minutes gives 300000 ms.
        long timeoutMillis = timeoutMinutes * 60_000L;
        long now = System.currentTimeMillis();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();

            // A player without a timestamp starts counting from now. They are not marked AFK at
            // once, and the get below never unboxes null.
            LAST_ACTIVITY.putIfAbsent(uuid, now);

            if (isAfk(player)) {
                continue;
            }

            long lastActivity = LAST_ACTIVITY.get(uuid);

            if (now - lastActivity >= timeoutMillis) {
                setAfk(player, true);
            }
        }
    }

    public static long getLastActivity(ServerPlayer player) {
        // An unknown player reads as active just now, that is, zero idle time.
        return LAST_ACTIVITY.getOrDefault(player.getUUID(), System.currentTimeMillis());
    }

    private static void broadcast(MinecraftServer server, String message) {
        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.literal(message));
        }
    }
}
