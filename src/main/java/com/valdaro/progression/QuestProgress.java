/*
 * Stores quest counts and completion flags in two maps keyed first by player UUID and then by
 * quest id, creating a player's inner map on first write. Reads fall back to 0 and false when a
 * player or quest has no entry. The whole maps are exposed for saving and replaced wholesale when
 * loading.
 */
package com.valdaro.progression;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds player quest progress and completion state in memory.
 */
public class QuestProgress {

    private final Map<UUID, Map<String, Integer>> progress = new LinkedHashMap<>();
    private final Map<UUID, Map<String, Boolean>> completed = new LinkedHashMap<>();

    public int getProgress(UUID player, String questId) {
        Map<String, Integer> playerProgress = progress.get(player);

        if (playerProgress == null) {
            return 0;
        }

        return playerProgress.getOrDefault(questId, 0);
    }

    /**
     * Negative amounts are stored as 0.
     */
    public void setProgress(UUID player, String questId, int amount) {
        progress
                .computeIfAbsent(player, key -> new LinkedHashMap<>())
                .put(questId, Math.max(0, amount));
    }

    /**
     * Adds without any upper cap, unlike QuestManager.addProgress. Non-positive amounts change
     * nothing.
     */
    public void addProgress(UUID player, String questId, int amount) {
        if (amount <= 0) return;

        int current = getProgress(player, questId);
        setProgress(player, questId, current + amount);
    }

    public boolean isCompleted(UUID player, String questId) {
        Map<String, Boolean> playerCompleted = completed.get(player);

        if (playerCompleted == null) {
            return false;
        }

        return playerCompleted.getOrDefault(questId, false);
    }

    public void setCompleted(UUID player, String questId, boolean value) {
        completed
                .computeIfAbsent(player, key -> new LinkedHashMap<>())
                .put(questId, value);
    }

    public void removePlayer(UUID player) {
        progress.remove(player);
        completed.remove(player);
    }

    /**
     * Returns the live map, so changes made by the caller reach this store.
     */
    public Map<UUID, Map<String, Integer>> getProgressMap() {
        return progress;
    }

    public Map<UUID, Map<String, Boolean>> getCompletedMap() {
        return completed;
    }

    /**
     * Clears first, so entries absent from data are dropped. The inner maps from data are kept as
     * they are, not copied.
     */
    public void loadProgress(Map<UUID, Map<String, Integer>> data) {
        progress.clear();

        if (data != null) {
            progress.putAll(data);
        }
    }

    public void loadCompleted(Map<UUID, Map<String, Boolean>> data) {
        completed.clear();

        if (data != null) {
            completed.putAll(data);
        }
    }
}
