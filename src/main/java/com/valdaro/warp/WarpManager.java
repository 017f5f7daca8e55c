/*
 * Keeps an in-memory warp table keyed by lowercase name, persisted as a JSON object with a single
 * "warps" map, and runs the teleport pipeline. startTeleport enforces the per-player cooldown and
 * a balance check, then either teleports at once or queues a PendingTeleport. tick, driven once
 * per server tick, cancels queued entries for offline or moved players and fires the rest when
 * their countdown reaches zero. finishTeleport rechecks money, moves the player, charges and only
 * then records the cooldown. All state sits in static maps shared by the command handlers and the
 * tick.
 */
package com.valdaro.warp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Holds all warps, pending delayed teleports and per-player cooldowns. Only the warps are written
 * to config/valdaro/warps.json. Pending teleports and cooldowns live in memory and are
 * lost on restart.
 */
public final class WarpManager {

    /**
     * Gson serializes WarpData through its private field names, so renaming a field changes the
     * JSON keys and stops existing files from loading into it.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * The path is relative, so it resolves against the server process's working directory.
     */
    private static final Path WARP_FOLDER = Path.of("config", "valdaro");
    private static final Path WARP_FILE = WARP_FOLDER.resolve("warps.json");

    /**
     * LinkedHashMap keeps the listing order stable and matching the order in the saved file.
     */
    private static final Map<String, WarpData> WARPS = new LinkedHashMap<>();
    private static final Map<UUID, PendingTeleport> PENDING = new HashMap<>();
    /**
     * Values are wall-clock milliseconds from System.currentTimeMillis of each player's last
     * completed warp.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private WarpManager() {
    }

    public static void load() {
        try {
            if (!Files.exists(WARP_FOLDER)) {
                Files.createDirectories(WARP_FOLDER);
            }

            // A missing file is replaced by an empty one, written by save as {"warps": {}}.
            if (!Files.exists(WARP_FILE)) {
                WARPS.clear();
                save();
                ValdaRo.LOGGER.info("Created warp data file at {}", WARP_FILE.toAbsolutePath());
                return;
            }

            String json = Files.readString(WARP_FILE);
            WarpFileData data = GSON.fromJson(json, WarpFileData.class);

            // Entries are cleared only after the file has been read and parsed, so a failed read
            // or parse leaves the previous warps in memory.
            WARPS.clear();

            if (data != null && data.warps != null) {
                // Keys are copied as they appear in the file. Lookups lowercase the requested
                // name, so only lowercase keys can be reached.
                WARPS.putAll(data.warps);
            }

            ValdaRo.LOGGER.info("Loaded {} warps.", WARPS.size());
        } catch (Exception exception) {
            ValdaRo.LOGGER.error("Could not load warps!", exception);
            ValdaRo.keepUnreadable(WARP_FILE);
        }
    }

    public static void save() {
        try {
            if (!Files.exists(WARP_FOLDER)) {
                Files.createDirectories(WARP_FOLDER);
            }

            // The new wrapper produces the top-level "warps" object that load expects to read
            // back.
            WarpFileData data = new WarpFileData();
            data.warps.putAll(WARPS);

            Files.writeString(WARP_FILE, GSON.toJson(data));
        } catch (IOException exception) {
            ValdaRo.LOGGER.error("Could not save warps!", exception);
        }
    }

    public static void setWarp(ServerPlayer player, String name, double cost) {
        String warpName = name.toLowerCase();

        WarpData warp = new WarpData(
                warpName,
                player.serverLevel().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                Math.max(0.0D, cost)
        );

        // put replaces any existing warp with the same name, and the file is rewritten on every
        // change.
        WARPS.put(warpName, warp);
        save();

        ValdaRo.LOGGER.info("Warp '{}' was created by {}.", warpName, player.getName().getString());
    }

    public static boolean deleteWarp(String name) {
        String warpName = name.toLowerCase();
        WarpData removed = WARPS.remove(warpName);

        // The file is rewritten only when an entry was actually removed.
        if (removed == null) {
            return false;
        }

        save();
        ValdaRo.LOGGER.info("Warp '{}' was deleted.", warpName);
        return true;
    }

    public static WarpData getWarp(String name) {
        if (name == null) {
            return null;
        }

        return WARPS.get(name.toLowerCase());
    }

    public static boolean hasWarp(String name) {
        if (name == null) {
            return false;
        }

        return WARPS.containsKey(name.toLowerCase());
    }

    /**
     * Returns the live map, not a copy, so changes made through it skip save.
     */
    public static Map<String, WarpData> getWarps() {
        return WARPS;
    }

    public static boolean startTeleport(ServerPlayer player, WarpData warp) {
        if (player == null || warp == null) {
            return false;
        }

        // Any earlier countdown is discarded first, so a new request replaces it even when this
        // call then fails the cooldown or money check.
        PENDING.remove(player.getUUID());

        long now = System.currentTimeMillis();
        long cooldownMillis = Math.max(0, ModConfig.DATA.warpCooldownSeconds) * 1000L;
        Long lastUse = COOLDOWNS.get(player.getUUID());

        if (lastUse != null && cooldownMillis > 0) {
            // Example: with a 30 s cooldown and the last warp 12,400 ms ago, remaining is 17,600
            // ms, shown as "18s".
            long remaining = cooldownMillis - (now - lastUse);

            if (remaining > 0) {
                // Round the remaining time up to whole seconds
                long seconds = (remaining + 999L) / 1000L;
                player.sendSystemMessage(Component.literal("§cYou must wait §f" + formatTime(seconds) + " §cbefore using a warp again."));
                return false;
            }
        }

        double cost = warp.getCost();

        // Funds are only checked here; the charge happens in finishTeleport, which checks again
        // because the balance may change during the delay.
        if (cost > 0.0D && !EconomyManager.hasMoney(player, cost)) {
            player.sendSystemMessage(Component.literal("§cYou need §f$" + formatMoney(cost) + " §cto use this warp."));
            return false;
        }

        int delaySeconds = Math.max(0, ModConfig.DATA.warpTeleportDelaySeconds);

        if (delaySeconds == 0) {
            return finishTeleport(player, warp);
        }

        // Delay is counted in server ticks (20 per second)
        PENDING.put(
                player.getUUID(),
                new PendingTeleport(
                        warp,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        delaySeconds * 20
                )
        );

        player.sendSystemMessage(Component.literal("§aTeleporting to §f" + warp.getName() + " §ain §f" + delaySeconds + " §aseconds."));
        player.sendSystemMessage(Component.literal("§7Do not move."));

        return true;
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }

        // The explicit iterator allows entries to be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PendingTeleport>> iterator = PENDING.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = iterator.next();
            UUID uuid = entry.getKey();
            PendingTeleport pending = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(uuid);

            // Players who have logged out lose their pending teleport silently.
            if (player == null) {
                iterator.remove();
                continue;
            }

            double dx = player.getX() - pending.startX;
            double dy = player.getY() - pending.startY;
            double dz = player.getZ() - pending.startZ;

            double distanceSquared = dx * dx + dy * dy + dz * dz;

            // 0.01 is the squared distance, so moving more than 0.1 blocks in any direction
            // cancels; turning the head does not, because rotation is not compared.
            if (distanceSquared > 0.01D) {
                player.sendSystemMessage(Component.literal("§cTeleport cancelled because you moved."));
                iterator.remove();
                continue;
            }

            pending.ticksRemaining--;

            // An entry stored with 60 ticks fires on the 60th tick after it was queued.
            if (pending.ticksRemaining <= 0) {
                // The entry is removed before finishTeleport runs, so the pending teleport is gone
                // whatever the outcome.
                iterator.remove();
                finishTeleport(player, pending.warp);
            }
        }
    }

    private static boolean finishTeleport(ServerPlayer player, WarpData warp) {
        if (player == null || warp == null) {
            return false;
        }

        double cost = warp.getCost();

        if (cost > 0.0D && !EconomyManager.hasMoney(player, cost)) {
            player.sendSystemMessage(Component.literal("§cYou no longer have enough money to use this warp."));
            return false;
        }

        // The teleport happens before the charge, so a failed teleport costs nothing. If the
        // charge fails afterwards, the player stays at the warp and no cooldown is recorded.
        boolean success = teleport(player, warp);

        if (!success) {
            player.sendSystemMessage(Component.literal("§cCould not teleport to that warp."));
            return false;
        }

        if (cost > 0.0D) {
            boolean removed = EconomyManager.removeMoney(player, cost);

            if (!removed) {
                player.sendSystemMessage(Component.literal("§cCould not charge you for the warp."));
                return false;
            }
        }

        // The cooldown starts only after a completed, paid teleport, so failed attempts do not
        // trigger it.
        COOLDOWNS.put(player.getUUID(), System.currentTimeMillis());

        if (cost > 0.0D) {
            player.sendSystemMessage(Component.literal("§aTeleported to warp §f" + warp.getName() + " §afor §f$" + formatMoney(cost) + "§a."));
        } else {
            player.sendSystemMessage(Component.literal("§aTeleported to warp §f" + warp.getName() + "§a."));
        }

        return true;
    }

    private static boolean teleport(ServerPlayer player, WarpData warp) {
        MinecraftServer server = player.getServer();

        if (server == null) {
            return false;
        }

        // The stored string is turned back into a dimension key. getLevel returns null for a
        // dimension the server does not have, for example one from a removed mod.
        ResourceLocation dimensionId = ResourceLocation.parse(warp.getDimension());
        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        ServerLevel targetLevel = server.getLevel(dimensionKey);

        if (targetLevel == null) {
            ValdaRo.LOGGER.warn("Could not find dimension {} for warp {}.", warp.getDimension(), warp.getName());
            return false;
        }

        player.teleportTo(
                targetLevel,
                warp.getX(),
                warp.getY(),
                warp.getZ(),
                warp.getYaw(),
                warp.getPitch()
        );

        return true;
    }

    public static class WarpData {
        private String name;
        private String dimension;
        private double x;
        private double y;
        private double z;
        private float yaw;
        private float pitch;
        private double cost;

        /**
         * Gson can use this no-argument constructor when it builds warps from JSON.
         */
        public WarpData() {
        }

        public WarpData(String name, String dimension, double x, double y, double z, float yaw, float pitch, double cost) {
            this.name = name;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.cost = cost;
        }

        public String getName() {
            return name;
        }

        public String getDimension() {
            return dimension;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public double getCost() {
            return cost;
        }
    }

    private static class PendingTeleport {
        private final WarpData warp;
        private final double startX;
        private final double startY;
        private final double startZ;
        /**
         * Not final, because tick decrements it in place on the instance held in PENDING.
         */
        private int ticksRemaining;

        private PendingTeleport(WarpData warp, double startX, double startY, double startZ, int ticksRemaining) {
            this.warp = warp;
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.ticksRemaining = ticksRemaining;
        }
    }

    private static class WarpFileData {
        /**
         * The initializer gives save a map to fill. A file containing "warps": null leaves it
         * null, which load checks for.
         */
        private Map<String, WarpData> warps = new LinkedHashMap<>();
    }

    /**
     * Same formatting as in WarpCommands: 2500 gives "2,500" and 2500.5 gives "2,500.50".
     */
    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    private static String formatTime(long seconds) {
        // Zero parts are dropped only from the end: 3600 gives "1h", 3660 gives "1h 1m", 3605
        // gives "1h 0m 5s" and 3725 gives "1h 2m 5s".
        if (seconds >= 3600) {
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long remaining = seconds % 60;

            if (minutes == 0 && remaining == 0) {
                return hours + "h";
            }

            if (remaining == 0) {
                return hours + "h " + minutes + "m";
            }

            return hours + "h " + minutes + "m " + remaining + "s";
        }

        // For example, 90 gives "1m 30s" and 120 gives "2m".
        if (seconds >= 60) {
            long minutes = seconds / 60;
            long remaining = seconds % 60;

            if (remaining == 0) {
                return minutes + "m";
            }

            return minutes + "m " + remaining + "s";
        }

        return seconds + "s";
    }
}
