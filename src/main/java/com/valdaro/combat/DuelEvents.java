package com.valdaro.combat;

import com.valdaro.config.ModConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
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
}
