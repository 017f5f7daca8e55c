// Stand-in for NeoForge 21.1: fired when a player sends a chat message.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class ServerChatEvent extends Event {

    private final ServerPlayer player;

    public ServerChatEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
