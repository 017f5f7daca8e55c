/*
 * Keeps per-player quest progress and completion in one shared QuestProgress and persists it as
 * pretty-printed JSON at config/valdaro/quest_progress.json. Quest definitions are read from
 * ModConfig.DATA.quests. load replaces the in-memory state from the file, or writes the current
 * state out when no file exists. addProgress raises a player's count, capped at the quest's
 * amount, and on reaching the cap completes the quest and pays its money reward through
 * EconomyManager. It then saves, and the reset methods save as well.
 */
package com.valdaro.progression;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Saves quest progress while reading active quests from the mod config.
 */
public final class QuestManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path FOLDER = Path.of("config", "valdaro");
    private static final Path FILE = FOLDER.resolve("quest_progress.json");

    /**
     * The single in-memory store that every method here reads and writes. The file only changes
     * when save runs.
     */
    private static final QuestProgress PROGRESS = new QuestProgress();

    private QuestManager() {
    }

    public static void load() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            // With no file yet, save writes the current state, which is empty unless something was
            // recorded first, so later loads find a file.
            if (!Files.exists(FILE)) {
                save();
                ValdaRo.LOGGER.info("Created quest progress file.");
                return;
            }

            String json = Files.readString(FILE);
            QuestFileData data = GSON.fromJson(json, QuestFileData.class);

            // A null result from Gson, or a null section, leaves the matching map as it was.
            if (data != null) {
                if (data.progress != null) {
                    PROGRESS.loadProgress(data.progress);
                }

                if (data.completed != null) {
                    PROGRESS.loadCompleted(data.completed);
                }
            }

            ValdaRo.LOGGER.info("Loaded quest progress.");

        } catch (Exception e) {
            ValdaRo.LOGGER.error("Could not load quest progress!", e);
            ValdaRo.keepUnreadable(FILE);
        }
    }

    public static void save() {
        try {
            if (!Files.exists(FOLDER)) {
                Files.createDirectories(FOLDER);
            }

            // A fresh QuestFileData gives Gson a plain object with the two maps as its fields. The
            // entries are copied in from the store just before writing.
            QuestFileData data = new QuestFileData();
            data.progress.putAll(PROGRESS.getProgressMap());
            data.completed.putAll(PROGRESS.getCompletedMap());

            Files.writeString(FILE, GSON.toJson(data));

        } catch (IOException e) {
            ValdaRo.LOGGER.error("Could not save quest progress!", e);
        }
    }

    public static QuestData getQuest(String id) {
        if (id == null) return null;
        if (ModConfig.DATA.quests == null) return null;

        // The id is lower-cased before the lookup, so only keys stored in lower case can be found.
        return ModConfig.DATA.quests.get(id.toLowerCase());
    }

    public static Map<String, QuestData> getQuests() {
        if (ModConfig.DATA.quests == null) {
            return Collections.emptyMap();
        }

        return ModConfig.DATA.quests;
    }

    public static Set<String> getQuestIds() {
        if (ModConfig.DATA.quests == null) {
            return Collections.emptySet();
        }

        return ModConfig.DATA.quests.keySet();
    }

    public static int getProgress(UUID player, String questId) {
        return PROGRESS.getProgress(player, questId);
    }

    public static boolean isCompleted(UUID player, String questId) {
        return PROGRESS.isCompleted(player, questId);
    }

    public static void addProgress(
            ServerPlayer player,
            String questId,
            int amount
    ) {
        // Nothing is counted while quests are switched off. Non-positive amounts, null arguments,
        // unknown quests and quests already completed are ignored.
        if (!ModConfig.DATA.enableQuests) return;

        if (player == null || questId == null || amount <= 0) {
            return;
        }

        QuestData quest = getQuest(questId);

        if (quest == null) {
            return;
        }

        UUID uuid = player.getUUID();

        if (PROGRESS.isCompleted(uuid, questId)) {
            return;
        }

        int current = PROGRESS.getProgress(uuid, questId);
        // The count is capped at the quest's amount. With amount 5, current 4 and an increase of
        // 3, min(5, 7) stores 5 and completes the quest.
        int newProgress = Math.min(quest.getAmount(), current + amount);

        PROGRESS.setProgress(uuid, questId, newProgress);

        if (newProgress >= quest.getAmount()) {
            completeQuest(player, questId, quest);
        }

        // One save covers both the new count and, when completeQuest ran, its completion flag.
        save();
    }

    private static void completeQuest(
            ServerPlayer player,
            String questId,
            QuestData quest
    ) {
        UUID uuid = player.getUUID();

        // The repeat check keeps the reward from being paid twice for the same quest.
        if (PROGRESS.isCompleted(uuid, questId)) {
            return;
        }

        PROGRESS.setCompleted(uuid, questId, true);

        double reward = quest.getMoneyReward();

        if (reward > 0) {
            EconomyManager.addMoney(player, reward);
        }

        player.sendSystemMessage(
                Component.literal("§6§lQUEST COMPLETE!")
        );

        player.sendSystemMessage(
                Component.literal(
                        "§a" + quest.getName() + " §7has been completed!"
                )
        );

        if (reward > 0) {
            player.sendSystemMessage(
                    Component.literal(
                            "§aReward: §f$" + formatMoney(reward)
                    )
            );
        }
    }

    /**
     * Returns false for ids not in the config. Otherwise it zeroes the count, clears the flag and
     * saves, so the quest can be done and paid again.
     */
    public static boolean resetQuest(UUID player, String questId) {
        QuestData quest = getQuest(questId);

        if (quest == null) {
            return false;
        }

        PROGRESS.setProgress(player, questId, 0);
        PROGRESS.setCompleted(player, questId, false);

        save();
        return true;
    }

    public static void resetAll(UUID player) {
        if (ModConfig.DATA.quests == null) {
            return;
        }

        // Resets every configured quest for this player, writing zero and false entries rather
        // than removing them.
        for (String questId : ModConfig.DATA.quests.keySet()) {
            if (questId == null) continue;

            PROGRESS.setProgress(player, questId, 0);
            PROGRESS.setCompleted(player, questId, false);
        }

        save();
    }

    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    /**
     * Shape of the JSON file: player UUID to quest id to count, and the same for the completion
     * flags.
     */
    private static class QuestFileData {
        private Map<UUID, Map<String, Integer>> progress = new LinkedHashMap<>();
        private Map<UUID, Map<String, Boolean>> completed = new LinkedHashMap<>();
    }
}
