/*
 * Keeps the server's bounties in a static insertion-ordered map from target UUID to BountyData and
 * mirrors it to JSON. load fills the map from disk at startup; addBounty takes the creator's money
 * before creating or raising an entry, claimBounty removes an entry and pays its full amount to
 * the killer, and removeBounty drops one without payment. Each of these changes ends by calling
 * save, which rewrites the whole file from the map. Commands and death events read the same map
 * through getBounty, getBounties and hasBounty.
 */
package com.valdaro.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;
import com.valdaro.economy.EconomyManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds at most one bounty per target UUID. Every change rewrites
 * config/valdaro/bounties.json, resolved against the working directory, straight away.
 */
public final class BountyManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path FOLDER = Path.of("config", "valdaro");
    private static final Path FILE = FOLDER.resolve("bounties.json");

    private static final Map<UUID, BountyData> BOUNTIES = new LinkedHashMap<>();

    private BountyManager() {
    }

    public static void load() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            // A first start writes a file holding an empty bounties object, so later loads have
            // something to parse.
            if (!Files.exists(FILE)) {
                BOUNTIES.clear();
                save();
                ValdaRo.LOGGER.info("Created bounty data file.");
                return;
            }

            String json = Files.readString(FILE);

            BountyFileData data = GSON.fromJson(
                    json,
                    BountyFileData.class
            );

            // Clearing before putAll makes the file replace, not merge with, what the map held.
            BOUNTIES.clear();

            // Gson returns null for an empty file, and a bounties key set to null leaves the field
            // null; both cases end with an empty map.
            if (data != null && data.bounties != null) {
                BOUNTIES.putAll(data.bounties);
            }

            ValdaRo.LOGGER.info("Loaded {} bounties.", BOUNTIES.size());

        } catch (Exception exception) {
            // Every load failure is logged and the file copied aside, so startup continues with
            // whatever the map already held and a later save does not destroy the paid bounties.
            ValdaRo.LOGGER.error(
                    "Could not load bounties!",
                    exception
            );
            ValdaRo.keepUnreadable(FILE);
        }
    }

    public static void save() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            // Copying into the wrapper gives the file the same top-level bounties key that load
            // reads.
            BountyFileData data = new BountyFileData();
            data.bounties.putAll(BOUNTIES);

            // writeString truncates and rewrites the whole file on each call.
            Files.writeString(
                    FILE,
                    GSON.toJson(data)
            );

        } catch (IOException exception) {
            ValdaRo.LOGGER.error(
                    "Could not save bounties!",
                    exception
            );
        }
    }

    public static boolean addBounty(
            ServerPlayer target,
            ServerPlayer creator,
            double amount
    ) {
        if (target == null || creator == null || amount <= 0) {
            return false;
        }

        if (target.getUUID().equals(creator.getUUID())) {
            creator.sendSystemMessage(
                    Component.literal("§cYou cannot place a bounty on yourself.")
            );

            return false;
        }

        // No money moves until all checks pass, in this order: invalid input, self-targeting, then
        // funds.
        if (!EconomyManager.hasMoney(creator, amount)) {
            creator.sendSystemMessage(
                    Component.literal(
                            "§cYou need §f$"
                                    + formatMoney(amount)
                                    + " §cto place this bounty."
                    )
            );

            return false;
        }

        // Money is taken before the entry is created or raised.
        EconomyManager.removeMoney(creator, amount);

        BountyData existing = BOUNTIES.get(target.getUUID());

        if (existing == null) {
            existing = new BountyData(
                    target.getUUID(),
                    target.getName().getString(),
                    amount
            );

            BOUNTIES.put(
                    target.getUUID(),
                    existing
            );

        } else {
            // Raising adds to the total: 100 and then 50 leaves one entry of 150, while the
            // broadcast below names only the 50 just added; the stored name is refreshed to the
            // target's current one.
            existing.amount += amount;
            existing.playerName = target.getName().getString();
        }

        save();

        broadcast(
                target.getServer(),
                "§6§lBOUNTY §f"
                        + creator.getName().getString()
                        + " §7placed a §c$"
                        + formatMoney(amount)
                        + " §7bounty on §f"
                        + target.getName().getString()
                        + "§7!"
        );

        return true;
    }

    public static BountyData getBounty(UUID uuid) {
        return BOUNTIES.get(uuid);
    }

    public static Map<UUID, BountyData> getBounties() {
        // Returns the backing map itself, not a copy; the shown callers only read it, and a change
        // made through it reaches the file only at the next save.
        return BOUNTIES;
    }

    public static boolean hasBounty(UUID uuid) {
        return BOUNTIES.containsKey(uuid);
    }

    public static boolean claimBounty(
            ServerPlayer killer,
            ServerPlayer victim
    ) {
        if (killer == null || victim == null) {
            return false;
        }

        if (killer.getUUID().equals(victim.getUUID())) {
            return false;
        }

        // Removing before paying means a second claim on the same victim finds nothing and returns
        // false; for a 150 bounty the killer gets 150 and the entry is gone.
        BountyData bounty = BOUNTIES.remove(victim.getUUID());

        if (bounty == null) {
            return false;
        }

        double reward = bounty.amount;

        EconomyManager.addMoney(killer, reward);

        save();

        broadcast(
                killer.getServer(),
                "§6§lBOUNTY §f"
                        + killer.getName().getString()
                        + " §ahas claimed the §c$"
                        + formatMoney(reward)
                        + " §abounty on §f"
                        + victim.getName().getString()
                        + "§a!"
        );

        killer.sendSystemMessage(
                Component.literal(
                        "§aYou received §f$"
                                + formatMoney(reward)
                                + " §afor claiming the bounty."
                )
        );

        return true;
    }

    public static boolean removeBounty(UUID uuid) {
        BountyData removed = BOUNTIES.remove(uuid);

        // Nothing is saved when the UUID had no bounty.
        if (removed == null) {
            return false;
        }

        save();
        return true;
    }

    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    private static void broadcast(
            MinecraftServer server,
            String message
    ) {
        // Without a server nobody is told, though the change has already been saved.
        if (server == null) {
            return;
        }

        // Every online player gets the message, creator and target included.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(
                    Component.literal(message)
            );
        }
    }

    public static class BountyData {

        /**
         * Repeats the map key inside each saved entry.
         */
        private UUID playerUUID;
        private String playerName;
        /**
         * BountyManager writes this field directly, since an enclosing class can reach a nested
         * class's private members; other code reads it only through getAmount.
         */
        private double amount;

        /**
         * Gson builds entries through this no-argument constructor and then fills the fields from
         * the JSON.
         */
        public BountyData() {
        }

        public BountyData(
                UUID playerUUID,
                String playerName,
                double amount
        ) {
            this.playerUUID = playerUUID;
            this.playerName = playerName;
            this.amount = amount;
        }

        public UUID getPlayerUUID() {
            return playerUUID;
        }

        public String getPlayerName() {
            return playerName;
        }

        public double getAmount() {
            return amount;
        }
    }

    private static class BountyFileData {
        /**
         * Starts as an empty map, so a file with no bounties key still loads as no bounties.
         */
        private Map<UUID, BountyData> bounties = new LinkedHashMap<>();
    }
}
