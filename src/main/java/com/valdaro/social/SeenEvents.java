/*
 * Forwards login and logout events to SeenManager, which stamps the player's record and saves it.
 * Events whose entity is not a server-side player are ignored.
 */
package com.valdaro.social;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class SeenEvents {

    private SeenEvents() {
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();

        // Only ServerPlayer is passed on, since SeenManager's methods take that type.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        SeenManager.playerJoined(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        SeenManager.playerLeft(serverPlayer);
    }
}
