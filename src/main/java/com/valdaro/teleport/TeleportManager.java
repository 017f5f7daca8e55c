/*
 * Saves, restores and moves server players between recorded positions, keeping the data in the
 * economy module's per-player record and persisting it after each change. A position is captured
 * as the dimension's id string plus coordinates and rotation. teleport turns that string back into
 * a level and reports false when it cannot. Moves to another player or to a home first store the
 * current spot as the last location, which teleportBack later reads.
 */
package com.valdaro.teleport;

import com.valdaro.economy.EconomyManager;
import com.valdaro.economy.PlayerData;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class TeleportManager {

    private TeleportManager() {}

    public static void saveLocation(ServerPlayer player) {
        PlayerData.LocationData location = createLocation(player);
        EconomyManager.getPlayer(player).setLastLocation(location);
        EconomyManager.save(player);
    }

    public static PlayerData.LocationData createLocation(ServerPlayer player) {
        // The dimension is kept as its namespaced id text, such as "minecraft:overworld", so it
        // can be stored and parsed back later.
        String dimension = player.level().dimension().location().toString();
        return new PlayerData.LocationData(
            dimension, player.getX(), player.getY(), player.getZ(),
            player.getYRot(), player.getXRot()
        );
    }

    public static boolean teleport(ServerPlayer player, PlayerData.LocationData location) {
        if (location == null) return false;

        MinecraftServer server = player.getServer();
        if (server == null) return false;

        ResourceLocation dimensionId;
        // Any parse failure of a stored id yields false instead of throwing to the caller.
        try {
            dimensionId = ResourceLocation.parse(location.getDimension());
        } catch (Exception e) {
            return false;
        }

        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        ServerLevel targetLevel = server.getLevel(dimensionKey);

        // A dimension that no longer exists on this server ends the call without moving the
        // player.
        if (targetLevel == null) return false;

        player.teleportTo(
            targetLevel,
            location.getX(), location.getY(), location.getZ(),
            location.getYaw(), location.getPitch()
        );
        return true;
    }

    public static boolean teleportToPlayer(ServerPlayer player, ServerPlayer target) {
        if (player == null || target == null) return false;

        // The current position is recorded before the move, so teleportBack can later return here.
        // Once both players are non-null, this method returns true.
        saveLocation(player);

        player.teleportTo(
            target.serverLevel(),
            target.getX(), target.getY(), target.getZ(),
            target.getYRot(), target.getXRot()
        );
        return true;
    }

    public static void setHome(ServerPlayer player, String name) {
        PlayerData data = EconomyManager.getPlayer(player);
        // The home keeps a snapshot of the player's position at the time of the call.
        data.setHome(name, new PlayerData.HomeData(name, createLocation(player)));
        EconomyManager.save(player);
    }

    public static void deleteHome(ServerPlayer player, String name) {
        PlayerData data = EconomyManager.getPlayer(player);
        data.deleteHome(name);
        EconomyManager.save(player);
    }

    public static boolean teleportHome(ServerPlayer player, String name) {
        PlayerData data = EconomyManager.getPlayer(player);
        PlayerData.HomeData home = data.getHome(name);
        if (home == null) return false;

        // The last location is overwritten before teleport runs, so it changes even when the
        // home's dimension cannot be resolved and false is returned.
        saveLocation(player);
        return teleport(player, home.getLocation());
    }

    public static boolean teleportBack(ServerPlayer player) {
        PlayerData data = EconomyManager.getPlayer(player);
        PlayerData.LocationData location = data.getLastLocation();
        if (location == null) return false;

        // The current position is not saved here, so calling back again returns to the same spot.
        return teleport(player, location);
    }

    public static boolean hasHome(ServerPlayer player, String name) {
        return EconomyManager.getPlayer(player).hasHome(name);
    }

    public static int getHomeCount(ServerPlayer player) {
        return EconomyManager.getPlayer(player).getHomes().size();
    }

}
