/*
 * Hands out configured kits to players and applies a cooldown per player and per kit, kept in
 * memory. giveKit checks, in order, that the kit exists, that a kit with a permission is claimed
 * by a player with permission level 2, and that the cooldown has passed. Only then does it add the
 * items and record the claim time. Each failure sends the player a message and returns false.
 */
package com.valdaro.server;

import com.valdaro.ValdaRo;
import com.valdaro.config.ModConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class KitManager {

    /**
     * Maps a player's UUID to kit keys and the epoch milliseconds of their last claim. Nothing
     * saves this map, so cooldowns start over when the server restarts.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    private KitManager() {
    }

    public static boolean giveKit(ServerPlayer player, String kitName) {
        ModConfig.KitData kit = ModConfig.DATA.kits.get(kitName.toLowerCase());

        if (kit == null) {
            player.sendSystemMessage(Component.literal("§cThat kit does not exist."));
            return false;
        }

        // Kits with any permission set are restricted to operators
        if (kit.permission != null && !kit.permission.isBlank()) {
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal("§cYou don't have permission to use this kit."));
                return false;
            }
        }

        long now = System.currentTimeMillis();
        long cooldownMillis = kit.cooldownSeconds * 1000L;

        Map<String, Long> playerCooldowns = COOLDOWNS.computeIfAbsent(
                player.getUUID(),
                uuid -> new HashMap<>()
        );

        Long lastUsed = playerCooldowns.get(kitName.toLowerCase());

        if (lastUsed != null) {
            // With a 60 second cooldown and a claim made 59,500 ms ago, remaining is 500 ms. The
            // division that rounds up turns this into 1 second, so the wait never shows as 0s.
            long remaining = cooldownMillis - (now - lastUsed);

            if (remaining > 0L) {
                long seconds = (remaining + 999) / 1000;

                player.sendSystemMessage(Component.literal(
                        "§cYou must wait §f" + formatTime(seconds) + " §cbefore using this kit again."
                ));

                return false;
            }
        }

        for (ModConfig.KitItemData kitItem : kit.items) {
            try {
                // A malformed id makes parse throw; the catch logs it and the loop moves on to the
                // next item.
                ResourceLocation id = ResourceLocation.parse(kitItem.item);
                Item item = BuiltInRegistries.ITEM.get(id);

                if (item == null) {
                    continue;
                }

                // Amounts of zero or below become a single item.
                ItemStack stack = new ItemStack(item, Math.max(1, kitItem.amount));
                boolean added = player.getInventory().add(stack);

                // Whatever did not fit into the inventory is dropped at the player.
                if (!added) {
                    player.drop(stack, false);
                }
            } catch (Exception exception) {
                ValdaRo.LOGGER.error("Invalid kit item: {}", kitItem.item, exception);
            }
        }

        // The claim is recorded even when every item was skipped or failed, so the cooldown starts
        // anyway.
        playerCooldowns.put(kitName.toLowerCase(), now);

        player.sendSystemMessage(Component.literal("§aYou received the §f" + kit.name + " §akit!"));
        return true;
    }

    public static Map<String, ModConfig.KitData> getKits() {
        return ModConfig.DATA.kits;
    }

    /**
     * formatTime(3725) gives 1h 2m and formatTime(90061) gives 1d 1h; any units smaller than the
     * second one shown are dropped.
     */
    private static String formatTime(long seconds) {
        if (seconds >= 86400) {
            long days = seconds / 86400;
            long hours = (seconds % 86400) / 3600;
            return days + "d " + hours + "h";
        }

        if (seconds >= 3600) {
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            return hours + "h " + minutes + "m";
        }

        if (seconds >= 60) {
            long minutes = seconds / 60;
            long remaining = seconds % 60;
            return minutes + "m " + remaining + "s";
        }

        return seconds + "s";
    }
}
