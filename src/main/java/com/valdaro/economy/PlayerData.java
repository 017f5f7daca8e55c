/*
 * A mutable per-player record holding money totals, kill and death counts, playtime, two flags,
 * named homes and a last location, with nested types for homes and locations. Instances are
 * serialized whole to JSON, so every field here becomes part of the stored file. The money methods
 * never make the balance negative, and they add each credit or debit to the matching running
 * total.
 */
package com.valdaro.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerData {

    private final UUID uuid;

    private String name;
    /**
     * No method here makes it negative. totalEarned and totalSpent grow only through addBalance
     * and removeBalance.
     */
    private double balance;

    private double totalEarned;
    private double totalSpent;

    private int deaths;
    private int kills;

    private long playtimeSeconds;

    private boolean afk;
    private boolean tpAuto;

    /**
     * Can be null in a record built from JSON, so every home method reads it through getHomes.
     */
    private Map<String, HomeData> homes;

    private LocationData lastLocation;

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;

        this.balance = 0.0D;
        this.totalEarned = 0.0D;
        this.totalSpent = 0.0D;

        this.deaths = 0;
        this.kills = 0;

        this.playtimeSeconds = 0;

        this.afk = false;
        this.tpAuto = false;

        this.homes = new HashMap<>();
        this.lastLocation = null;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Clamps values below zero, so -5 becomes 0. Unlike addBalance and removeBalance, it leaves
     * the earned and spent totals untouched.
     */
    public void setBalance(double balance) {
        this.balance = Math.max(0.0D, balance);
    }

    public void addBalance(double amount) {
        if (amount <= 0) {
            return;
        }

        this.balance += amount;
        this.totalEarned += amount;
    }

    /**
     * All or nothing: a debit larger than the balance fails without changing anything, so 30 from
     * 25 returns false. An exact match such as 25 from 25 succeeds and leaves 0.
     */
    public boolean removeBalance(double amount) {
        if (amount <= 0 || balance < amount) {
            return false;
        }

        this.balance -= amount;
        this.totalSpent += amount;
        return true;
    }

    public double getTotalEarned() {
        return totalEarned;
    }

    public double getTotalSpent() {
        return totalSpent;
    }

    public int getDeaths() {
        return deaths;
    }

    public void addDeath() {
        this.deaths++;
    }

    public int getKills() {
        return kills;
    }

    public void addKill() {
        this.kills++;
    }

    public long getPlaytimeSeconds() {
        return playtimeSeconds;
    }

    /**
     * Zero or negative seconds are ignored, so the total only grows.
     */
    public void addPlaytime(long seconds) {
        if (seconds > 0) {
            this.playtimeSeconds += seconds;
        }
    }

    public boolean isAfk() {
        return afk;
    }

    public void setAfk(boolean afk) {
        this.afk = afk;
    }

    public boolean isTpAuto() {
        return tpAuto;
    }

    public void setTpAuto(boolean tpAuto) {
        this.tpAuto = tpAuto;
    }

    /**
     * Creates the map lazily so callers never receive null, even for a record loaded without
     * homes.
     */
    public Map<String, HomeData> getHomes() {
        if (homes == null) {
            homes = new HashMap<>();
        }

        return homes;
    }

    /**
     * A null argument is replaced by an empty map. Any other map is stored as given.
     */
    public void setHomes(Map<String, HomeData> homes) {
        this.homes = homes != null ? homes : new HashMap<>();
    }

    /**
     * Home names are lower-cased before use, so "Base" and "base" name the same home in all four
     * home methods.
     */
    public boolean hasHome(String name) {
        return getHomes().containsKey(name.toLowerCase());
    }

    public HomeData getHome(String name) {
        return getHomes().get(name.toLowerCase());
    }

    public void setHome(String name, HomeData home) {
        getHomes().put(name.toLowerCase(), home);
    }

    public void deleteHome(String name) {
        getHomes().remove(name.toLowerCase());
    }

    public LocationData getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LocationData location) {
        this.lastLocation = location;
    }

    /**
     * The name stored here is kept apart from the lower-cased map key under which the home is
     * filed.
     */
    public static class HomeData {

        private String name;
        private LocationData location;

        public HomeData(String name, LocationData location) {
            this.name = name;
            this.location = location;
        }

        public String getName() {
            return name;
        }

        public LocationData getLocation() {
            return location;
        }
    }

    /**
     * The dimension is kept as a plain string, so the location serializes directly to JSON
     * together with its coordinates and facing angles.
     */
    public static class LocationData {

        private String dimension;
        private double x;
        private double y;
        private double z;
        private float yaw;
        private float pitch;

        public LocationData(String dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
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
    }
}
