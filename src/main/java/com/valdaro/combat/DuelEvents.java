package com.valdaro.combat;

import com.valdaro.config.ModConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DuelEvents {

    private DuelEvents() {
    }

    /**
     * Runs after every server tick. While duels are disabled, pending requests are neither expired
     * nor removed.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {

        if (!ModConfig.DATA.enableDuel) {
            return;
        }

        MinecraftServer server = event.getServer();

        DuelManager.tick(server);
    }

    /**
     * A player in a duel who dies loses it, and the winner is announced.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && DuelManager.isInDuel(player)) {
            DuelManager.finishDuel(player);
        }
    }

    /**
     * A player in a duel who logs out cancels it, and the opponent is told.
     */
    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && DuelManager.isInDuel(player)) {
            DuelManager.cancelDuel(player);
        }
    }
}
