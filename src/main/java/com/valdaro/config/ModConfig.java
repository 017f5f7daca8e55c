/*
 * Holds the mod's settings in one shared, mutable ConfigData object and stores it as
 * pretty-printed JSON under config/valdaro, relative to the server's working directory. load
 * creates the folder and writes a default file on first run. Otherwise it parses the file and
 * repairs any collection that came back null, using the same factory methods that the ConfigData
 * field initializers use. save writes the current object back to disk. Both methods log failures
 * instead of throwing, so a failed load leaves DATA holding whatever it held before.
 */
package com.valdaro.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;
import com.valdaro.progression.QuestData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all configuration loading and saving for ValdaRo.
 * Configuration is stored in: config/valdaro/config.json
 */
public class ModConfig {

    /**
     * Pretty printing keeps the written file readable for hand editing. Gson's default settings
     * leave out fields whose value is null.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FOLDER = Path.of("config", "valdaro");
    private static final Path CONFIG_FILE = CONFIG_FOLDER.resolve("config.json");

    /**
     * load assigns a new object here instead of mutating the old one, so any code that kept a
     * reference to an earlier ConfigData will not see reloaded values.
     */
    public static ConfigData DATA = new ConfigData();

    /**
     * Load config from disk. Creates default config if file does not exist.
     */
    public static void load() {
        try {
            if (!Files.exists(CONFIG_FOLDER)) {
                Files.createDirectories(CONFIG_FOLDER);
            }

            if (!Files.exists(CONFIG_FILE)) {
                // On first run any previously loaded data is replaced by fresh defaults, and save
                // then writes exactly those defaults to the new file.
                DATA = new ConfigData();
                save();
                ValdaRo.LOGGER.info("Created default configuration at {}", CONFIG_FILE.toAbsolutePath());
                return;
            }

            String json = Files.readString(CONFIG_FILE);
            // Gson returns null for an empty file, and DATA then keeps its previous object. Gson
            // builds ConfigData through its no-argument constructor, so keys absent from the file
            // keep their field-initializer defaults.
            ConfigData loaded = GSON.fromJson(json, ConfigData.class);
            if (loaded != null) {
                DATA = loaded;
            }

            // Safety defaults for collections missing in file
            if (DATA.sellPrices == null) {
                DATA.sellPrices = createDefaultSellPrices();
            }
            if (DATA.shopPrices == null) {
                DATA.shopPrices = createDefaultShopPrices();
            }
            if (DATA.kits == null) {
                DATA.kits = createDefaultKits();
            }
            if (DATA.rules == null) {
                DATA.rules = createDefaultRules();
            }

            if (DATA.quests == null) {
                DATA.quests = createDefaultQuests();
            }

            ValdaRo.LOGGER.info("Loaded configuration from {}", CONFIG_FILE.toAbsolutePath());
        } catch (Exception exception) {
            ValdaRo.LOGGER.error("Failed to load configuration!", exception);
        }
    }

    /**
     * Save config to disk. Creates config folder if needed.
     */
    public static void save() {
        try {
            if (!Files.exists(CONFIG_FOLDER)) {
                Files.createDirectories(CONFIG_FOLDER);
            }
            // The whole current DATA is serialized, and the file is replaced with it, so any hand
            // edits not yet loaded are lost.
            String json = GSON.toJson(DATA);
            Files.writeString(CONFIG_FILE, json);
            ValdaRo.LOGGER.info("Configuration saved.");
        } catch (IOException exception) {
            ValdaRo.LOGGER.error("Failed to save configuration!", exception);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the prices appear in the JSON in the order listed.
     * Each key is a namespaced item id and each value is the price per item.
     */
    public static Map<String, Double> createDefaultSellPrices() {
        Map<String, Double> prices = new LinkedHashMap<>();
        // Sell prices sit well below the matching shop prices, so buying and reselling loses
        // money. For example, a diamond sells for 100 but costs 500, and an oak log sells for 2
        // but costs 10.
        prices.put("minecraft:diamond", 100.0);
        prices.put("minecraft:emerald", 75.0);
        prices.put("minecraft:gold_ingot", 25.0);
        prices.put("minecraft:iron_ingot", 10.0);
        prices.put("minecraft:copper_ingot", 5.0);
        prices.put("minecraft:coal", 3.0);
        prices.put("minecraft:wheat", 2.0);
        prices.put("minecraft:carrot", 2.0);
        prices.put("minecraft:potato", 2.0);
        prices.put("minecraft:beetroot", 2.0);
        prices.put("minecraft:rotten_flesh", 1.0);
        prices.put("minecraft:bone", 2.0);
        prices.put("minecraft:string", 2.0);
        prices.put("minecraft:spider_eye", 3.0);
        prices.put("minecraft:gunpowder", 5.0);
        prices.put("minecraft:oak_log", 2.0);
        prices.put("minecraft:spruce_log", 2.0);
        prices.put("minecraft:birch_log", 2.0);
        prices.put("minecraft:jungle_log", 2.0);
        prices.put("minecraft:acacia_log", 2.0);
        prices.put("minecraft:dark_oak_log", 2.0);
        prices.put("minecraft:mangrove_log", 2.0);
        prices.put("minecraft:cherry_log", 2.0);
        return prices;
    }

    /**
     * These are buy prices for the shop, keyed by item id in the same format as the sell prices.
     * Only items listed in both maps can be both bought and sold.
     */
    public static Map<String, Double> createDefaultShopPrices() {
        Map<String, Double> prices = new LinkedHashMap<>();
        prices.put("minecraft:dirt", 2.0);
        prices.put("minecraft:cobblestone", 3.0);
        prices.put("minecraft:stone", 5.0);
        prices.put("minecraft:oak_log", 10.0);
        prices.put("minecraft:spruce_log", 10.0);
        prices.put("minecraft:birch_log", 10.0);
        prices.put("minecraft:jungle_log", 10.0);
        prices.put("minecraft:acacia_log", 10.0);
        prices.put("minecraft:dark_oak_log", 10.0);
        prices.put("minecraft:mangrove_log", 10.0);
        prices.put("minecraft:cherry_log", 10.0);
        prices.put("minecraft:bread", 8.0);
        prices.put("minecraft:apple", 10.0);
        prices.put("minecraft:cooked_beef", 15.0);
        prices.put("minecraft:cooked_porkchop", 15.0);
        prices.put("minecraft:cooked_chicken", 12.0);
        prices.put("minecraft:cooked_mutton", 12.0);
        prices.put("minecraft:wheat_seeds", 2.0);
        prices.put("minecraft:carrot", 5.0);
        prices.put("minecraft:potato", 5.0);
        prices.put("minecraft:beetroot_seeds", 2.0);
        prices.put("minecraft:torch", 5.0);
        prices.put("minecraft:bucket", 50.0);
        prices.put("minecraft:water_bucket", 75.0);
        prices.put("minecraft:lava_bucket", 100.0);
        prices.put("minecraft:coal", 15.0);
        prices.put("minecraft:iron_ingot", 50.0);
        prices.put("minecraft:copper_ingot", 25.0);
        prices.put("minecraft:gold_ingot", 100.0);
        prices.put("minecraft:diamond", 500.0);
        prices.put("minecraft:emerald", 400.0);
        return prices;
    }

    public static Map<String, KitData> createDefaultKits() {
        Map<String, KitData> kits = new LinkedHashMap<>();
        KitData starter = new KitData();
        starter.id = "starter";
        starter.name = "Starter";
        starter.permission = "";
        // 86400 seconds is 24 hours.
        starter.cooldownSeconds = 86400L;
        starter.items = new ArrayList<>();
        starter.items.add(new KitItemData("minecraft:bread", 16));
        starter.items.add(new KitItemData("minecraft:stone_sword", 1));
        starter.items.add(new KitItemData("minecraft:stone_pickaxe", 1));
        // The map key is copied from the kit's own id, so the key and the id match for the default
        // kit.
        kits.put(starter.id, starter);
        return kits;
    }

    public static List<String> createDefaultRules() {
        List<String> rules = new ArrayList<>();
        rules.add("Be respectful to other players.");
        rules.add("No cheating, hacking or exploiting bugs.");
        rules.add("Do not intentionally grief other players.");
        rules.add("Do not spam or advertise.");
        rules.add("Have fun!");
        return rules;
    }

    public static Map<String, QuestData> createDefaultQuests() {
        Map<String, QuestData> quests = new LinkedHashMap<>();
        // Each quest is keyed by the same string that is passed as the first constructor argument,
        // so the key and the quest id stay equal.
        quests.put("first_diamond", new QuestData("first_diamond", "First Diamond", "Mine your first diamond.", "mine", "minecraft:diamond", 1, 100.0));
        quests.put("wood_collector", new QuestData("wood_collector", "Wood Collector", "Collect 32 oak logs.", "collect", "minecraft:oak_log", 32, 50.0));
        quests.put("monster_hunter", new QuestData("monster_hunter", "Monster Hunter", "Kill 10 monsters.", "kill", "monster", 10, 150.0));
        return quests;
    }

    /**
     * Main data object for the config file.
     */
    public static class ConfigData {

        // Global module enable/disable
        public boolean modEnabled = true;

        // Teleport settings
        public boolean enableTpa = true;
        /**
         * Each enable flag defaults to true, so a missing key leaves that feature switched on.
         */
        public boolean enableTpauto = true;
        public boolean enableHome = true;
        public boolean enableBack = true;
        public boolean enableWarp = true;
        public boolean enableRtp = true;
        public boolean enableTop = true;

        // /back cost
        public double backCost = 100.0;

        // /back cooldown in seconds
        public int backCooldownSeconds = 300;

        // Maximum number of homes per player
        public int maximumHomes = 3;

        // Default warp cost
        public double defaultWarpCost = 0.0;

        // Warp teleport delay in seconds
        public int warpTeleportDelaySeconds = 3;

        // Warp cooldown in seconds
        public int warpCooldownSeconds = 30;

        // RTP distance range in blocks
        public int rtpMinDistance = 500;
        /**
         * Together with rtpMinDistance this gives a default random-teleport range of 500 to 5000
         * blocks.
         */
        public int rtpMaxDistance = 5000;

        // RTP cost
        public double rtpCost = 100.0;

        // RTP cooldown in seconds
        public int rtpCooldownSeconds = 300;

        // Economy settings
        public boolean enableEconomy = true;
        public boolean enableBalance = true;
        public boolean enablePay = true;
        public boolean enableWithdraw = true;
        public boolean enableDeposit = true;
        public boolean enableSell = true;
        public boolean enableShop = true;

        /**
         * These initializers run every time a ConfigData is created, whether as a default or by
         * Gson. A file that lacks the key therefore still gets the full default price list.
         */
        public Map<String, Double> sellPrices = createDefaultSellPrices();
        public Map<String, Double> shopPrices = createDefaultShopPrices();

        // Trade
        public boolean enableTrade = true;

        // AFK
        public boolean enableAfk = true;
        public int afkTimeoutMinutes = 10;

        // Seen, messaging, ignore, duel
        public boolean enableSeen = true;
        public boolean enableMsg = true;
        public boolean enableIgnore = true;
        public boolean enableDuel = true;

        // Bounty
        public boolean enableBounty = true;

        // Progression
        public boolean enableQuests = true;
        public boolean enableAchievements = true;
        public boolean enableStats = true;
        public boolean enablePlaytime = true;
        /**
         * Quest definitions are kept in the config itself, keyed by quest id, and are restored
         * from createDefaultQuests when null after loading.
         */
        public Map<String, QuestData> quests = createDefaultQuests();

        // Protection / claims
        public boolean enableClaims = true;
        public boolean enableTrust = true;
        /**
         * The daily claim cost is a double, like the other money settings in this class.
         */
        public double claimDailyCost = 100.0;

        // Player features
        public boolean enableKits = true;
        public boolean enableEnderchest = true;
        public boolean enableEvents = true;
        public boolean enableRules = true;

        /**
         * Kits and rules share the initializer-plus-repair pattern used for the price maps.
         */
        public Map<String, KitData> kits = createDefaultKits();
        public List<String> rules = createDefaultRules();

        // Utility / staff / moderation
        public boolean enableVanish = true;
        public boolean enableFreeze = true;
        public boolean enableWarn = true;
        public boolean enableInvsee = true;
        public boolean enableEndersee = true;
        public boolean enableHelp = true;
    }

    /**
     * One kit definition as stored in JSON. The defaults here apply to any field a kit entry in
     * the file leaves out, so an entry without a cooldown gets one day.
     */
    public static class KitData {
        public String id = "";
        public String name = "";
        public String permission = "";
        public long cooldownSeconds = 86400L;
        public List<KitItemData> items = new ArrayList<>();
    }

    public static class KitItemData {
        public String item = "";
        public int amount = 1;

        /**
         * Gson uses this constructor when reading a kit item, so an item entry without an amount
         * gets 1.
         */
        public KitItemData() {
        }

        /**
         * Used by createDefaultKits to build the starter items in one line each.
         */
        public KitItemData(String item, int amount) {
            this.item = item;
            this.amount = amount;
        }
    }
}
